/*
 * Hosts a single in-app WebView page that is opened through static launch helpers which pack the
 * target URL, HTTP method, title, an optional title-bar action and a query string into an Intent.
 * In onCreate the fields are read back from that Intent, the views and WebView settings are set
 * up, and the page is loaded either as a POST whose body is the query string or as a GET whose URL
 * already carries it. The WebViewClient and chrome client share the activity's state, progress
 * bar, title bar and page history. URLs the WebView cannot open are handed to other apps through
 * VIEW intents. Back navigation walks the WebView history before the activity closes.
 */
package com.cyvatro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvatro.R;
import com.cyvatro.app.AppInfo;
import com.cyvatro.log.Logger;
import com.cyvatro.share.ShareHelper;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.show.AddConsultationActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.web.WebAppInterface;
import com.cyvatro.web.WebHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 通用webview
 */
public class CommonBrowserActivity extends SwipeBackActivity {

	public static final String LOG_TAG = "CommonBrowserActivity";
	/**
	 * Intent extra keys written by buildIntent and read back by readIntent; both sides must use
	 * the same keys.
	 */
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_PARAMS = "params";
	private static final String EXTRA_METHOD = "method";
	private static final String EXTRA_ACTION = "action";
	private static final String EXTRA_SUPPORT_CLOSE_BTN = "support_close_btn";
	private String url;
	private String title;
	private HttpMethod method;
	private WebView webView;
	private String params;
	/**
	 * Chooses the title-bar right action; -1 means none, and REQUEST_ADD_CONSULTATION also serves
	 * as the request code for the screen that action opens.
	 */
	private int action;
	private boolean supportCloseBtn;
	private static final int REQUEST_ADD_CONSULTATION = 1;
	private ImageView progressBar;

	/**
	 * Only IDLE and PAGESTARTED are ever assigned; the state keeps the progress bar from being
	 * shown again on nested page starts until onPageFinished resets it.
	 */
	private enum LoadState {
		IDLE, PAGESTARTED, ERRORRECEIVED, PAGEFINISHED
	}

	private LoadState state = LoadState.IDLE;
	private TitleBar titleBar;
    private WebAppInterface webAppInterface;

	/**
	 * Resolves to the String-title overload with a null title, so the page is POSTed with only the
	 * version parameter.
	 */
	public static void launch(Context context, String url) {
		launch(context, url, null);
	}

	public static void launch(Context context, String url, boolean supportCloseBtn) {
		// Passes no title, so the page's own title fills the title bar.
		context.startActivity(buildIntent(context, HttpMethod.POST, url, null, -1, supportCloseBtn, null));
	}

	/**
	 * @param url    required
	 * @param title  optional
	 * @param params optional
	 */
	public static void launch(Context context, String url, String title, Map<String, String> params) {
		context.startActivity(buildIntent(context, HttpMethod.POST, url, title, -1, false, params));
	}

	/**
	 * @param title  optional
	 * @param params optional
	 */
	public static void launch(Context context, String url, String title, int action, Map<String, String> params) {
		context.startActivity(buildIntent(context, HttpMethod.POST, url, title, action, false, params));
	}

	/**
	 * @param url    required
	 * @param title  optional
	 * @param params optional
	 */
	public static void launch(Context context, HttpMethod method, String url, String title, Map<String, String> params) {
		context.startActivity(buildIntent(context, method, url, title, -1, false, params));
	}

	@NonNull
	public static Intent buildIntent(Context context, HttpMethod method, String url, String title, int action, boolean supportCloseBtn, Map<String, String> params) {
		Logger.verbose(LOG_TAG, "url=>" + url);
		Intent intent = new Intent(context, CommonBrowserActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		StringBuilder builder = new StringBuilder();
		builder.append("version=").append(AppInfo.getVersionName());
		String paramString = builder.toString();
		if (params != null) {
			Iterator<Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				builder.append("&");
				builder.append(entry.getKey());
				builder.append("=");
				builder.append(entry.getValue());
			}
			paramString = builder.toString();
			if (method == HttpMethod.GET) {
				// Picks "?" when the URL has none, nothing when it already ends with "?",
				// otherwise "&".
				url += url.indexOf("?") < 0 ? "?" : url.endsWith("?") ? "" : "&";
				url += paramString;
			}
		}

		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_METHOD, method);
		Logger.verbose(LOG_TAG, "params=>" + paramString);
		intent.putExtra(EXTRA_PARAMS, paramString);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_SUPPORT_CLOSE_BTN, supportCloseBtn);
		return intent;
	}

	public static void launch(Context context, String url, String title) {
		launch(context, url, title, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must exist before initViews finds views, fields must be
		// read before initViews uses title and action, and the WebView must be configured before
		// loadUrl.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.common_browser_layout);

        readIntent(getIntent());

		initHeaders();

        initViews();

		initWebView();

		loadUrl();
	}

    /**
     * Leaves action at -1 and supportCloseBtn false when those extras are absent.
     */
    private void readIntent(Intent intent) {
        url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        params = intent.getStringExtra(EXTRA_PARAMS);
        method = (HttpMethod) intent.getSerializableExtra(EXTRA_METHOD);
        action = intent.getIntExtra(EXTRA_ACTION, -1);
        supportCloseBtn = intent.getBooleanExtra(EXTRA_SUPPORT_CLOSE_BTN, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readIntent(intent);
    }

    /**
     * Extra headers sent only with GET loads; POST loads go through postUrl, which takes no
     * headers.
     */
    private Map<String, String> headers = new HashMap<>();

	private void initHeaders() {
		headers.put("x-requested-with", "");
	}

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.browser_titlebar);
        // A null or empty title leaves the bar blank until BrowserChromeClient supplies the page
        // title.
        if (!TextUtils.isEmpty(title))
            titleBar.getTitleText().setText(title);
        else
            titleBar.getTitleText().setText("");

        setupRightAction(true);

        // The close listener is set only when requested, and it finishes the activity even when
        // the WebView has history.
        if (supportCloseBtn)
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                // Title-bar back passes false, so with no WebView history the activity finishes
                // directly instead of taking the system back path.
                goBack(false);
            }

            @Override
            public void onRightClick(View v, TitleBar.RightAction action) {
                if (action == TitleBar.RightAction.rightTv) {
                    setupRightAction(false);
                }
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ImageView) findViewById(R.id.browser_progressbar);
    }

    /**
     * With setup true, shows the add icon in the title bar; with false, which comes from a
     * right-text click, opens AddConsultationActivity for a result. Any action other than
     * REQUEST_ADD_CONSULTATION does nothing in either case.
     */
    private void setupRightAction(boolean setup) {
        switch (action) {
            case REQUEST_ADD_CONSULTATION:
                if (setup) {
                    titleBar.getRightImage().setVisibility(View.VISIBLE);
                    titleBar.getRightImage().setImageResource(R.drawable.titlebar_add);
                } else {
                    AddConsultationActivity.start(this, REQUEST_ADD_CONSULTATION);
                }
                break;
            default:
                break;
        }
    }

	@SuppressLint("NewApi")
	private void initWebView() {
		Logger.info(LOG_TAG, "initWebView:");
		WebHelper.getInstance().init(this);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		// Disable unsafe javascript feature to prevent js can open new window
		// without user's allowance
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		// Content access is enabled on Honeycomb and later; mixed HTTP content on HTTPS pages is
		// refused on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setAllowContentAccess(true);
		}
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// Pages are always fetched from the network, not from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webAppInterface = new WebAppInterface(this);
        // Page scripts reach webAppInterface under the name "App"; it is released in onDestroy.
        webView.addJavascriptInterface(webAppInterface, "App");

		// Downloads are never done in the WebView; the URL is handed to whichever app handles a
		// VIEW intent for it.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(LOG_TAG, "shouldOverrideUrlLoading-->" + url);

					if (!TextUtils.isEmpty(url) && !url.equals("about:blank")) {
						if (handleExternalUrl(url))
							return true;
						return super.shouldOverrideUrlLoading(view, url);
					}

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.debug(LOG_TAG, "onPageStarted@@" + url);
				// Shows the progress bar only on the first start after idle, and records each new
				// URL once in history.
				if (state == LoadState.IDLE) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.bringToFront();
					state = LoadState.PAGESTARTED;
				}

				if (url != null && !history.contains(url)) {
					history.addLast(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.debug(LOG_TAG, "onPageFinished@@" + url);
				// Hides the bar and resets its width to 0 so the next load starts from an empty
				// bar.
				progressBar.setVisibility(View.GONE);
				updateProgressWidth(0);
				state = LoadState.IDLE;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so pages with certificate problems never
				// display.
				handler.cancel();
			}
		};

		webView.setWebChromeClient(new BrowserChromeClient());
		webView.setWebViewClient(webViewClient);
	}

    /**
     * URLs seen in onPageStarted, without duplicates; goBack drops the last entry when the WebView
     * steps back.
     */
    private LinkedList<String> history = new LinkedList<>();

    private void loadUrl() {
		Logger.info(LOG_TAG, "Load url = " + url + "?" + params);
		// POST sends the params bytes in the platform default charset as the body. GET loads the
		// URL, which already holds the query, with the extra headers.
		if (method == HttpMethod.POST) {
			webView.postUrl(url, params.getBytes());
		} else {
			webView.loadUrl(url, headers);
		}
	}

	public class BrowserChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Logger.debug(LOG_TAG, "onReceivedTitle " + title);
			super.onReceivedTitle(view, title);
			// The page title is applied only when no title extra was given (null); an empty title
			// extra still blocks it.
			if (CommonBrowserActivity.this.title == null && !TextUtils.isEmpty(title))
				titleBar.getTitleText().setText(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Logger.debug(LOG_TAG, "onProgressChanged : " + newProgress);
			super.onProgressChanged(view, newProgress);
			// Progress runs 0 to 100 and is turned into the bar's pixel width.
			updateProgressWidth(newProgress);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to ShareHelper first; only a successful add-consultation result
		// reloads the page with the original method and parameters.
		ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);

        if (requestCode == REQUEST_ADD_CONSULTATION && resultCode == RESULT_OK) {
            loadUrl();
        }
	}

	@Override
	public void onBackPressed() {
        goBack(true);
	}

    /**
     * With WebView history it steps back and trims the last history entry. Without it, system back
     * takes the default back path and title-bar back calls finish.
     */
    private void goBack(boolean finishIfNoHistory) {
        if (webView.canGoBack()) {
            if (!history.isEmpty())
                history.removeLast();
            webView.goBack();
        } else {
            if (finishIfNoHistory)
                super.onBackPressed();
            else
                finish();
        }
    }

    private WebViewClient webViewClient;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before destroy; any exception during this is
		// logged and ignored so onDestroy can continue.
		destroyWebView();
        webAppInterface.onDestory();
	}

	public synchronized void destroyWebView() {
		try {
			if (webView != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "destroyWebView catch error :" + (e != null ? e.getMessage() : "e=null"));
		}
	}

	public enum HttpMethod {
		POST, GET;
	}

	/*
	 * 处理需要用外部浏览器或外部activity打开的url handle外部下载 return:
	 * 是否是外部url,是外部url返回true,否则返回false
	 */
	public boolean handleExternalUrl(String url) {
		boolean handle = false;
		String path = "";
		try {
			path = new URL(url).getPath();
		} catch (MalformedURLException e) {
			handle=true;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (path.contains(".apk")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return true;
		} else {
			if (handle && url != null) {
				Uri uri = Uri.parse(url);
				Logger.debug(LOG_TAG, "unsupported url,post android.intent.action.VIEW intent!!");
				// Use intent to handle the scheme that unsupported by webview
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				// Checking resolution first avoids starting an intent that no activity can
				// receive.
				if (activities.size() > 0) {
					startActivity(intent);
					return true;
				} else
					Logger.warn(LOG_TAG, "no activity can handle the intent....");
			}
		}
		return false;
	}

    private void updateProgressWidth(int newProgress) {
        // Width is screen width times progress over 100, multiplied first so integer division
        // keeps precision: 1080 px at 33 gives 35640 / 100 = 356 px.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.width = screenWidth * newProgress / 100;
        progressBar.setLayoutParams(params);
    }

	@Override
	protected String getTagName() {
		return LOG_TAG;
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}
}
