/*
 * Default reactions to a check's result, which a subclass can override: a newer version starts the
 * dialog activity from the given intent, and an up-to-date answer shows a short toast.
 */
package com.cyvatro.update;

import android.app.Activity;
import android.content.Intent;

import com.cyvatro.R;
import com.cyvatro.utils.ToastUtils;

/**
 * What AppUpdater shows for the result of a check.
 */
public class UpdateCallback {

    /**
     * A newer version: the dialog intent carries its extras (see AppUpdater).
     */
    public void onNewVersion(Activity activity, Intent dialogIntent) {
        activity.startActivity(dialogIntent);
    }

    /**
     * Only a manual check reports that the app is up to date.
     */
    public void onUpToDate(Activity activity) {
        ToastUtils.show(activity, R.string.update_no_new_version);
    }
}
