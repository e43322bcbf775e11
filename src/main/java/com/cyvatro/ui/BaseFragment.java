/*
 * Base for fragments that wraps a subclass's rootView in a FrameLayout, onto which the loading,
 * error and empty overlays are added on first use as siblings above the content. The wrapper and
 * rootView live in fields, so when the pager destroys and rebuilds the view, the same tree is
 * detached from its old parent and returned again. Lazy loading is checked from both
 * onActivityCreated and setUserVisibleHint, because either may come last, and the lazyLoaded flag
 * limits onLazyLoad to once per instance. showError picks its message from connectivity and the
 * exception before showing the error overlay.
 */
package com.cyvatro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvatro.R;
import com.cyvatro.net.NetworkUtils;
import com.raldano.kit.api.APIException;

/**
 * Fragment base: a subclass inflates its layout into rootView in onCreateView and returns
 * super.onCreateView, which wraps it with the loading and error overlays (kept across view
 * re-creation, like rootView). onLazyLoad runs once, when the page is first both shown and built.
 */
public abstract class BaseFragment extends Fragment {
    /** Set during construction, so getTagName must not read subclass fields. */
    protected final String tag = getTagName();
    protected ViewGroup rootView;

    /**
     * The FrameLayout returned as the fragment's view; rootView is its first child, and the
     * overlays stack above it.
     */
    private FrameLayout contentView;
    private LoadingView loadingView;
    private ErrorView errorView;
    /**
     * Top margin in pixels, read only when an overlay is first created and added.
     */
    private int overlayTop;
    /**
     * Never reset, so rebuilding the view does not run onLazyLoad a second time.
     */
    private boolean lazyLoaded;

    protected abstract String getTagName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper is built once; if the subclass has not set rootView before calling super,
        // null is returned, and the overlays and lazy loading stay off.
        if (contentView == null && rootView != null) {
            contentView = new FrameLayout(inflater.getContext());
            contentView.addView(rootView);
        }
        // On re-creation the cached wrapper is still attached to the previous container, and
        // adding a view that already has a parent throws.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkLazyLoad();
    }

    private void checkLazyLoad() {
        // Needs visibility, a built view and an attached activity; setUserVisibleHint may arrive
        // before onCreateView while contentView is still null, so the same check runs again in
        // onActivityCreated.
        if (!lazyLoaded && getUserVisibleHint() && contentView != null && getActivity() != null) {
            lazyLoaded = true;
            onLazyLoad(rootView);
        }
    }

    /** The first load of a page that loads only once it is shown. */
    protected void onLazyLoad(View rootView) {
    }

    /** MainActivity offers Back to the shown page first; true when the page used it. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isValid() {
        Activity activity = getActivity();
        // Check before touching views from asynchronous callbacks: it is false once the fragment
        // is detached or its activity is finishing.
        return isAdded() && activity != null && !activity.isFinishing();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public View getContentView() {
        return contentView;
    }

    /** The overlays cover the page from offsetTop pixels down (the whole page for -1 or 0). */
    protected void initStateView(int offsetTop) {
        // Only overlays created after this call use the value, because overlayParams is read when
        // each overlay is first added.
        overlayTop = Math.max(0, offsetTop);
    }

    private FrameLayout.LayoutParams overlayParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = overlayTop;
        return params;
    }

    protected void showLoading() {
        if (contentView == null) {
            return;
        }
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity());
            // Starts hidden so that show() controls how it first appears.
            loadingView.setVisibility(View.GONE);
            contentView.addView(loadingView, overlayParams());
        }
        // The loading and error overlays are exclusive: showing either one hides the other.
        hideErrorView();
        loadingView.show();
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    private void showErrorMessage(CharSequence message, ErrorView.ErrorType type) {
        if (contentView == null) {
            return;
        }
        if (errorView == null) {
            errorView = new ErrorView(getActivity());
            errorView.setVisibility(View.GONE);
            contentView.addView(errorView, overlayParams());
            // The listener is installed once, together with the view, so an override of
            // onRetryClick handles every later error and empty state.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClick(v);
                }
            });
        }
        hideLoading();
        errorView.show(message, type);
    }

    /** The page's load failed: offline or server error, or the server's own message. */
    protected void showError(Throwable t) {
        String message = getString(R.string.network_error_click_reload);
        // Offline always gives the reload message whatever t is; online, a non-empty APIException
        // message takes precedence over the generic server error.
        if (NetworkUtils.isConnected()) {
            message = t instanceof APIException && !TextUtils.isEmpty(((APIException) t).getMsg())
                    ? ((APIException) t).getMsg() : getString(R.string.server_error);
        }
        showErrorMessage(message, ErrorView.ErrorType.ERROR_NETWOR);
    }

    protected void showEmptyView() {
        showErrorMessage(getString(R.string.empty_content), ErrorView.ErrorType.EMPTY);
    }

    protected void hideErrorView() {
        if (errorView != null) {
            errorView.hide();
        }
    }

    /** A tap on the error or empty view. */
    protected void onRetryClick(View view) {
    }
}
