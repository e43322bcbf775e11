/*
 * Base activity that reports each lifecycle step to ActivityStack, colours the status bar once
 * creation is done, and keeps activity launch exceptions from reaching callers. It also owns two
 * overlays, a loading view and an error view, each created on its first show and added to one
 * shared view group. Layout params set before that are stored and applied at creation; those set
 * afterwards are applied at once. Subclasses provide getTagName, may call setViewGroup before the
 * first overlay appears, and override onRetry to react to taps on the error view. showErrorFor
 * picks the error message from connectivity and the exception type.
 */
package com.cyvatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldano.kit.api.APIException;
import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.net.NetworkUtils;
import com.cyvatro.push.PushHelper;
import com.cyvatro.statusbar.StatusBarHelper;
import com.cyvatro.utils.DelayedHandler;
import com.cyvatro.utils.HandlerCallback;
import com.cyvatro.utils.StringUtils;

/**
 * Activity基类
 */
public abstract class AbsAppCompatActivity extends AppCompatActivity implements IBaseView, HandlerCallback {
    /**
     * Initialised while the object is constructed, before subclass fields are set, so getTagName
     * must not rely on subclass instance fields.
     */
    protected final String logTag = getTagName();
    /**
     * Set only in onDestroy; isAlive reads it together with isFinishing.
     */
    private boolean destroyed = false;
    /**
     * Built with this activity as its callback; handleMessage below is the hook and does nothing
     * unless a subclass overrides it.
     */
    protected DelayedHandler delayedHandler = new DelayedHandler(this);

    // Loading
    private LoadingView loadingView;
    /**
     * Kept so a loading view created later still gets params set earlier; while null, the view
     * keeps the defaults addView gives it.
     */
    private ViewGroup.LayoutParams loadingLayoutParams;
    /**
     * Filled by setViewGroup or on first use by getViewGroup; both overlays are added to this one
     * group.
     */
    private ViewGroup mViewGroup;

    // Error
    private ErrorView errorView;
    /**
     * Plays the same role as loadingLayoutParams, for the error view.
     */
    private ViewGroup.LayoutParams errorLayoutParams;

    @Override
    public Activity getHostActivity() {
        // getFragmentActivity returns this activity, so callers of either getter get the activity
        // itself.
        return getFragmentActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle callback reports to ActivityStack after the super call, so the stack sees
        // steps in the order the framework runs them.
        ActivityStack.getInstance().onActivityCreated(this);
        PushHelper.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has completed, so a content view set there already exists when the
        // status bar is coloured.
        setupStatusBar();
    }

    protected void setupStatusBar() {
        Logger.e("onPost Create setStatusBar setColorNoTranslucent");
        // The colour comes from getStatusBarColor, which defaults to colorPrimary; a subclass can
        // override either method.
        StatusBarHelper.setColorNoTranslucent(this, getStatusBarColor());
    }

    protected int getStatusBarColor() {
        return getPrimaryColor();
    }

    public int getBackgroundColor() {
        return getResources().getColor(R.color.black);
    }

    protected int getPrimaryColor() {
        return getResources().getColor(com.cyvatro.R.color.colorPrimary);
    }

    public FragmentActivity getFragmentActivity() {
        return this;
    }

    /**
     * Called from the logTag field initialiser during construction.
     */
    protected abstract String getTagName();

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStack.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStack.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.getInstance().onActivityStopped(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // If the launch throws, the same intent is retried with startActivityIfNeeded and request
        // code -1, meaning no result is expected; a second failure is only printed, so the caller
        // never sees the exception.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            Logger.warn(logTag, "startActivity.error=" + e.toString());
            e.printStackTrace();
            try {
                startActivityIfNeeded(intent, -1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The fallback passes the same requestCode, so the result is still delivered.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.warn(logTag, "startActivity.error=" + e.toString());
            e.printStackTrace();
            try {
                startActivityIfNeeded(intent, requestCode);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().onActivityDestroyed(this);
        // Set after super.onDestroy and the ActivityStack report, so while those run isAlive still
        // depends only on isFinishing.
        destroyed = true;
    }

    @Override
    public boolean isAlive() {
        // False once destroyed or once the activity is finishing.
        return !destroyed && !isFinishing();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * The group both overlays are added to; set it before the first one shows (see getViewGroup).
     */
    public void setViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    /**
     * The group the overlays go into: the one set, else (a screen that set none) the layout's root
     * when it is a RelativeLayout, so the BELOW rules work, else the content frame.
     */
    private ViewGroup getViewGroup() {
        if (mViewGroup == null) {
            ViewGroup content = findViewById(android.R.id.content);
            View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
            mViewGroup = root instanceof RelativeLayout ? (ViewGroup) root : content;
        }
        return mViewGroup;
    }

    /**
     * Read only when the loading view is created, so it has to be set before the first show to
     * take effect.
     */
    private boolean loadingClickable;

    public void setLoadingClickable(boolean clickable) {
        this.loadingClickable = clickable;
    }

    /**
     * Creates the loading view once; every later call returns at once.
     */
    protected void ensureLoadingView() {
        if (loadingView != null) {
            return;
        }
        loadingView = new LoadingView(this);
        loadingView.setVisibility(View.GONE);
        if (loadingClickable) {
            // A clickable overlay takes taps itself instead of letting them reach the views
            // beneath it.
            loadingView.setClickable(true);
        }
        // A newly made view has no parent, so this reduces to adding it; the getViewGroup call in
        // the test is also what fills mViewGroup before addView uses it.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != getViewGroup()) {
            if (parent != null) {
                parent.removeView(loadingView);
            }
            mViewGroup.addView(loadingView);
        }
        // Stored params replace the defaults that addView gave the view.
        if (loadingLayoutParams != null) {
            loadingView.setLayoutParams(loadingLayoutParams);
        }
    }

    protected RelativeLayout.LayoutParams getDefaultLayoutParams() {
        return createLayoutParams(0);
    }

    protected RelativeLayout.LayoutParams createLayoutParams(int viewId) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // viewId 0 means below the title bar: createLayoutParams(0) gives a full-size area under
        // R.id.titlebar, while a non-zero id places it under that view instead.
        layoutParams.addRule(RelativeLayout.BELOW, viewId != 0 ? viewId : R.id.titlebar);
        return layoutParams;
    }

    protected void applyDefaultLayoutParams() {
        applyLayoutParams(0);
    }

    /**
     * The same params object goes to both overlays, so the loading and error views cover the same
     * area.
     */
    protected void applyLayoutParams(int viewId) {
        RelativeLayout.LayoutParams layoutParams = createLayoutParams(viewId);
        setLoadingLayoutParams(layoutParams);
        setErrorLayoutParams(layoutParams);
    }

    /**
     * Stored for a view not yet made and applied at once to one that exists, so it works before or
     * after the first show.
     */
    protected void setLoadingLayoutParams(ViewGroup.LayoutParams layoutParams) {
        loadingLayoutParams = layoutParams;
        if (loadingView != null) {
            loadingView.setLayoutParams(loadingLayoutParams);
        }
    }

    @Override
    public LoadingView getLoadingView() {
        return loadingView;
    }

    @Override
    public void showDefaultLoading() {
        // Every show overload ends in the three-argument form; the shorter ones pass forceUpdate
        // true and null for a message or background they lack.
        showLoadingMessage(null, true, null);
    }

    @Override
    public void showLoadingView(View background) {
        showLoadingMessage(null, true, background);
    }

    @Override
    public void showLoadingMessage(String message, View background) {
        showLoadingMessage(message, true, background);
    }

    @Override
    public void showLoadingMessage(String message, boolean forceUpdate, View background) {
        // After this call the view exists, so the show below never meets null.
        ensureLoadingView();
        loadingView.show(message, forceUpdate, background);
    }

    @Override
    public void hideDefaultLoading() {
        hideLoading(true, null);
    }

    @Override
    public void hideLoadingView(View background) {
        hideLoading(true, background);
    }

    @Override
    public void hideLoading(boolean animation, View background) {
        // Hiding before anything was ever shown does nothing.
        if (loadingView != null) {
            loadingView.hide(animation, background);
        }
    }

    /*----------------------------错误视图处理--------------------------------*/
    protected void setErrorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        errorLayoutParams = layoutParams;
        if (errorView != null) {
            errorView.setLayoutParams(errorLayoutParams);
        }
    }

    private void ensureErrorView() {
        Logger.debug(logTag, "addErrorView: " + errorView);
        if (errorView != null) {
            return;
        }
        // Built like the loading view, but loadingClickable does not apply here; the view gets its
        // own click listener below.
        errorView = new ErrorView(this);
        errorView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) errorView.getParent();
        // As in ensureLoadingView, this getViewGroup call is what sets mViewGroup before addView
        // uses it.
        if (parent != getViewGroup()) {
            if (parent != null) {
                parent.removeView(errorView);
            }
            Logger.debug(logTag, "mViewGroup.addView...");
            mViewGroup.addView(errorView);
        }
        if (errorLayoutParams != null) {
            errorView.setLayoutParams(errorLayoutParams);
        }
        // Every tap on the error view goes to onRetry with the tapped view.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry(v);
            }
        });
    }

    /**
     * On retry
     *
     * @param v Target view
     */
    protected void onRetry(View v) {
    }

    @Override
    public ErrorView getErrorView() {
        return errorView;
    }

    @Override
    public void showError(CharSequence message, ErrorView.ErrorType errorType) {
        // The shorter overloads pass clickable true, and a null background when none is given.
        showError(message, true, null, errorType);
    }

    @Override
    public void showError(CharSequence message, View background, ErrorView.ErrorType errorType) {
        showError(message, true, background, errorType);
    }

    @Override
    public void showError(CharSequence message, boolean clickable, View background, ErrorView.ErrorType errorType) {
        ensureErrorView();
        errorView.show(message, clickable, background, errorType);
    }

    @Override
    public void hideDefaultError() {
        // Both shorter hide methods animate, and pass a null background when none is given.
        hideErrorView(null);
    }

    @Override
    public void hideErrorView(View background) {
        hideError(true, background);
    }

    @Override
    public void hideError(boolean animation, View background) {
        // Hiding an error view that was never created does nothing.
        if (errorView != null) {
            errorView.hide(animation, background);
        }
    }

    @Override
    public void showEmptyError() {
        showError(getString(R.string.empty_content), ErrorView.ErrorType.EMPTY);
    }

    @Override
    public void showNetworkError() {
        showError(getString(R.string.network_error_click_reload), ErrorView.ErrorType.ERROR_NETWOR);
    }

    @Override
    public void showErrorFor(Throwable e) {
        // Offline gives the reload message; online gives the server error, replaced by the
        // APIException's own message when that is non-empty, so a connected APIException with
        // message "Not found" shows "Not found".
        String error = getString(R.string.network_error_click_reload);
        if (NetworkUtils.isConnected()) {
            error = getString(R.string.server_error);
            if (e instanceof APIException) {
                APIException exception = (APIException) e;
                if (!StringUtils.isEmpty(exception.getMsg())) {
                    error = exception.getMsg();
                }
            }
        }
        // The error type is ERROR_NETWOR in every branch, including server and API errors.
        showError(error, ErrorView.ErrorType.ERROR_NETWOR);
    }
}
