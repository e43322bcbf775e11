/*
 * An activity shown as an update prompt, filled from intent extras that carry the version, release
 * notes, APK size, a download key or URL, an APK path and a forced flag. Accepting clears the
 * declined preference and stamps the time. It then starts the download of the DownloadInfo stored
 * in AppUpdater.DOWNLOAD_INFOS, or opens the system installer on an APK that is already on disk,
 * or both, and then closes. Dismissing closes the activity, and it records a decline only when the
 * update is forced.
 */
package com.cyvatro.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class UpdateDialog extends AbsAppCompatActivity {
    private static final String TAG = UpdateDialog.class.getSimpleName();

    @Override
    protected String getTagName() {
        return TAG;
    }

    TextView titleText, apkSizeText, contentText;
    Button positiveButton, negativeButton;
    UpdatePrefs settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_dialog);
        Intent intent = getIntent();
        String downloadKey = intent.getStringExtra(AppUpdater.EXTRA_DOWNLOAD_KEY);
        String content = intent.getStringExtra(AppUpdater.EXTRA_CONTENT);
        String version = intent.getStringExtra(AppUpdater.EXTRA_VERSION);
        // A missing extra gives 0, which hides the size line below.
        double apkSize = intent.getDoubleExtra(AppUpdater.EXTRA_APK_SIZE, 0);
        final String downloadUrl = intent.getStringExtra(AppUpdater.EXTRA_DOWNLOAD_URL);
        final String apkFilePath = intent.getStringExtra(AppUpdater.EXTRA_APK_PATH);
        final boolean forced = intent.getBooleanExtra(AppUpdater.EXTRA_FORCED, false);

        settings = UpdatePrefs.getInstance();
        Logger.debug(TAG, "update content----" + ">" + content + "");
        titleText = findViewById(R.id.update_title);
        String title = String.format(Locale.US, getString(R.string.update_dialogTitle), version);
        titleText.setText(title);
        String s = "";
        // Sizes below 0.001, including the 0 default, leave the size text empty. A size of 12.5,
        // for example, is formatted through the update_tip_apk_size string.
        if (apkSize >= .001) {
            s = String.format(getString(R.string.update_tip_apk_size), apkSize);
        }
        apkSizeText = findViewById(R.id.update_tip_apk_size_tv);
        apkSizeText.setText(StringUtils.isEmpty(s) ? "" : s);
        contentText = findViewById(R.id.update_content);
        // The content extra must be present, since a null value throws here. Each <br> becomes a
        // line break, so "a<br>b" shows as two lines.
        contentText.setText(content.replaceAll("<br>", "\n"));
        positiveButton = findViewById(R.id.update_positive_bt);
        negativeButton = findViewById(R.id.update_negative_bt);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settings.setUpdateDeclined(false);
                settings.setLastUpdateTime(new Date());
                if (!TextUtils.isEmpty(downloadUrl)) {
                    // The DownloadInfo has to be stored under downloadKey before this activity
                    // starts. A missing entry yields null and the next line fails.
                    DownloadInfo downloadInfo = AppUpdater.DOWNLOAD_INFOS.get(downloadKey);
                    downloadInfo.setDownloadType(DownloadInfo.DownloadType.UPDATE);
                    DownloadManager.instance().directDownloadAPK(downloadInfo);
                }
                // This check is separate from the download branch, so when both extras are set the
                // download starts and the installer opens as well.
                if (!TextUtils.isEmpty(apkFilePath)) {
                    // The authority getPackageName() + ".fileprovider" must match a FileProvider
                    // declared in the manifest, otherwise getUriForFile throws.
                    File file = new File(apkFilePath);
                    // From Android 7 a file:// URI may not leave the app, so the installer gets a
                    // content URI.
                    Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(UpdateDialog.this, getPackageName() + ".fileprovider", file)
                            : Uri.fromFile(file);
                    // 安装
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK starts the installer in its own task. The read grant lets it open
                    // the content URI built above.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    startActivity(installIntent);
                }
                finish();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-forced dismissal leaves the preferences unchanged.
                if (forced) {
                    UpdatePrefs.getInstance().setUpdateDeclined(true);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each ACTION_DOWN is consumed here instead of going to Activity.onTouchEvent. For
        // dialog-style windows, that default handler can finish the activity on an outside touch.
        // Other actions still reach the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
