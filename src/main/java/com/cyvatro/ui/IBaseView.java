/*
 * A contract that host screens implement so that list helpers and fragments can drive the loading
 * and error overlays without knowing the screen class. The overloads differ by an optional
 * message, a background view, clickability and animation. ListRequest relies on isAlive,
 * hideDefaultLoading, hideDefaultError, showEmptyError, showErrorFor and getHostActivity.
 */
package com.cyvatro.ui;

import android.app.Activity;
import android.view.View;

/**
 * A screen with the loading and error overlay: what list helpers and fragments call on their host.
 */
public interface IBaseView {
    Activity getHostActivity();

    /**
     * ListRequest's callbacks check this first, so answers that arrive after the screen is gone
     * change nothing.
     */
    boolean isAlive();

    LoadingView getLoadingView();

    void showDefaultLoading();

    void showLoadingView(View background);

    void showLoadingMessage(String message, View background);

    void showLoadingMessage(String message, boolean forceUpdate, View background);

    void hideDefaultLoading();

    void hideLoadingView(View background);

    void hideLoading(boolean animation, View background);

    ErrorView getErrorView();

    void showError(CharSequence message, ErrorView.ErrorType errorType);

    void showError(CharSequence message, View background, ErrorView.ErrorType errorType);

    void showError(CharSequence message, boolean clickable, View background, ErrorView.ErrorType errorType);

    void hideDefaultError();

    void hideErrorView(View background);

    void hideError(boolean animation, View background);

    void showEmptyError();

    void showNetworkError();

    void showErrorFor(Throwable e);
}
