/*
 * Runs an in-app update. Setters collect the server's version name and code, the download URL and
 * a description; checkUpdate compares them with the installed package and, when an update is due,
 * shows a ConfirmDialog that can't be dismissed with the back key. Confirming installs an APK
 * already in the public Downloads folder when its version code and signatures match, and otherwise
 * downloads it there through DownloadManager while a Handler feeds progress into the dialog every
 * 500 ms. When not on Wi-Fi, a second dialog asks before downloading. Installing needs the
 * unknown-sources permission on Android O and later.
 */
package com.app.mixpay.receiver;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.app.mixpay.R;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import listener.OnDialogClickListener;

public class UpdateAppUtils {

    private final String TAG = "UpdateAppUtils";
    /**
     * MANUAL prompts whenever the version names differ; AUTO prompts only for a higher version
     * code.
     */
    public static final int TYPE_MANUAL_CHECK = 1001;
    public static final int TYPE_AUTO_CHECK = 1002;
    /**
     * With TYPE_DOWNLOAD_IN_APP a confirm downloads through DownloadManager and polls its
     * progress.
     */
    public static final int TYPE_DOWNLOAD_IN_APP = 1003;
    public static final int TYPE_DOWNLOAD_BROWSER = 1004;
    private Activity activity;
    private int updateType = TYPE_AUTO_CHECK;
    private int downloadType = TYPE_DOWNLOAD_IN_APP;
    private int newVersionCode = 0;
    public static boolean checkWifi = true;
    private String downloadUrl = "";
    private String newVersionName = "";
    /**
     * Static and shared by every instance; each new instance sets it again to MIX.apk in the
     * public Downloads folder.
     */
    public static String apkPath;
    public static String APK_FILE_NAME = "MIX.apk";
    private boolean cancelable = true;
    private int localVersionCode = 0;
    private String localVersionName = "";
    private String description = "";
    public ConfirmDialog confirmDialog;
    public ConfirmDialog wifiDialog;
    /**
     * Id of the latest enqueued download, static so it outlives this instance; -1 until one is
     * enqueued.
     */
    public static long downloadId = -1;
    /**
     * Counts polls that read 0% since the last download was enqueued; progress above 0 does not
     * reset it.
     */
    private int pollCount;

    /**
     * Message 1 is a progress poll: each poll reads the percent, shows it in the dialog's bar and
     * schedules the next one 500 ms later until 100 is reached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int progress = getDownloadProgress();
                if (progress == 0) {
                    pollCount++;
                    // 90 polls at 500 ms is about 45 s with no progress, after which the user is
                    // sent to the app details page of com.android.providers.downloads.ui; the
                    // count then moves past 90, so this happens once per download.
                    if (pollCount == 90) {
                        ToastUtils.showShortSafe(R.string.open_downloading_manager);
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", "com.android.providers.downloads.ui",null));
                            activity.startActivity(intent);
                        } catch (Exception e1) {

                        }
                    }
                }
                // confirmDialog must exist here; polling is only started from its callbacks.
                confirmDialog.progressBar.setProgress(progress);
                if (progress < 100) {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    };

    public boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static UpdateAppUtils create(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
        initLocalVersion(activity);
    }

    private void showUpdateDialog() {
        // ConfirmDialog disables its confirm button before this callback runs, so a confirm
        // refused for lack of permission leaves that button disabled.
        confirmDialog = new ConfirmDialog(activity, new OnDialogClickListener() {
            @Override
            public void onDialogClick(int position) {
                // Every press, cancel included, needs WRITE_EXTERNAL_STORAGE; without it only a
                // toast is shown.
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                    ToastUtils.showShortSafe(R.string.Open_permision_detail);
                    return;
                }

                switch (position) {
                    case 0:
                        // ConfirmDialog has already dismissed itself on cancel, so when not
                        // cancelable the dialog closes and the activity stays.
                        if (cancelable) {
                            activity.finish();
                        }
                        break;
                    case 1:
                        if (downloadType == TYPE_DOWNLOAD_IN_APP) {
                            if (isWifiConnected(activity)) {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    // An APK already at apkPath with the expected version code and
                                    // matching signatures is installed without downloading.
                                    if (isSameVersion(apkPath)) {
                                        installApk();
                                    } else {
                                        startDownload(activity, downloadUrl, APK_FILE_NAME, newVersionName);
                                        confirmDialog.progressBar.setVisibility(View.VISIBLE);
                                        handler.sendEmptyMessageDelayed(1, 500);
                                    }
                                } else {
                                    // Without mounted external storage the download is still
                                    // enqueued, but no progress bar is shown and no polling
                                    // starts.
                                    startDownload(activity, downloadUrl, APK_FILE_NAME, newVersionName);
                                }
                            } else {
                               wifiDialog=new ConfirmDialog(activity, new OnDialogClickListener() {
                                   @Override
                                   public void onDialogClick(int position) {
                                    // The Wi-Fi dialog is closed first whichever button was
                                    // pressed.
                                    wifiDialog.cancel();
                                       switch (position) {
                                           case 0:
                                               // Cancel closes the update dialog and finishes the
                                               // activity only when cancelable; otherwise only the
                                               // Wi-Fi dialog closes.
                                               if (cancelable) {
                                                   confirmDialog.dismiss();
                                                   activity.finish();
                                               }
                                               break;
                                           case 1:
                                               confirmDialog.progressBar.setVisibility(View.VISIBLE);
                                               handler.sendEmptyMessageDelayed(1, 500);
                                               startDownload(activity, downloadUrl, APK_FILE_NAME, newVersionName);
                                               break;
                                       }
                                   }
                               });
                               wifiDialog.setTitle(activity.getString(R.string.Not_wifi_state));
                               wifiDialog.show();
                            }
                        } else if (downloadType == TYPE_DOWNLOAD_BROWSER) {
                        }
                        break;
                }
            }
        });
        // The description replaces the default "new version available: name" title when it is not
        // empty.
        String text = !TextUtils.isEmpty(description) ? description : activity.getString(R.string.New_version_available) + ":" + newVersionName;
        confirmDialog.setTitle(text);
        // Not cancelable, so the back key doesn't close it; the user must press a button.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void promptUpdate() {
        showUpdateDialog();
    }

    public UpdateAppUtils setDownloadType(int type) {
        this.downloadType = type;
        return this;
    }

    public UpdateAppUtils setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
        return this;
    }

    public UpdateAppUtils setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Percent of bytes done for downloadId, from 0 to 100. A missing row, as with -1 before any
     * enqueue, gives 0; the product is taken in long, so large files don't overflow before the
     * division.
     */
    private int getDownloadProgress() {
        long totalLen;
        long currentLen;
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = dm.query(query);
        if (c != null && c.moveToFirst()) {
            int columnIndexCurrent = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int columnIndexTotalLen = c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            totalLen = c.getLong(columnIndexTotalLen);
            currentLen = c.getLong(columnIndexCurrent);
            // DownloadManager reports -1 (or 0) while the size is unknown, which counts as no
            // progress yet. Example: 3 MB of 12 MB gives 25.
            return totalLen > 0 ? (int) (currentLen * 100 / totalLen) : 0;
        }
        return 0;
    }

    public UpdateAppUtils setUpdateType(int type) {
        this.updateType = type;
        return this;
    }

    public UpdateAppUtils setCheckWifi(boolean isCheckWifi) {
        UpdateAppUtils.checkWifi = isCheckWifi;
        return this;
    }

    public UpdateAppUtils setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
        return this;
    }

    public UpdateAppUtils setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public void installApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From Android O an app needs the per-app unknown-sources permission to install.
            // Without it the settings page opens and the method returns, so the user must confirm
            // again after granting.
            boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();

            if (!haveInstallPermission) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));

                activity.startActivityForResult(intent, 1);
                return;

            }
        }
        // Refuses an APK with a different package name or signing certificates before handing it
        // to the installer.
        if (!hasMatchingSignature(apkPath)) {
            ToastUtils.showShort(activity.getString(R.string.Install_failed));
            return;
        }
        File file = new File(apkPath);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N, file URIs can't be shared with other apps, so the APK goes out as a
            // FileProvider content URI with a read grant; the authority must match the app's
            // provider declaration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.app.mixpay.fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(activity.getString(R.string.Install_failed));
        }
    }

    /**
     * MANUAL compares names as strings, so any difference prompts even for an older server build.
     * Example: installed 1.2.0/12, server 1.1.0/11: MANUAL prompts and AUTO only logs. Other
     * updateType values do nothing.
     */
    public void checkUpdate() {
        switch (updateType) {
            case TYPE_MANUAL_CHECK:
                if (!newVersionName.equals(localVersionName)) {
                    promptUpdate();
                } else {
                    LogUtils.logInfo(TAG, "当前版本是最新版本" + newVersionCode + "/" + newVersionName);
                }
                break;

            case TYPE_AUTO_CHECK:
                if (newVersionCode > localVersionCode) {
                    promptUpdate();
                } else {
                    LogUtils.logDebug(TAG, "当前版本是最新版本" + newVersionCode + "/" + newVersionName);
                }
                break;
        }
    }

    public UpdateAppUtils setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        return this;
    }

    private void initLocalVersion(Context context) {
        // Reset on every new instance; the download destination, the same-version check and the
        // installer all use this one path.
        apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + APK_FILE_NAME;
        LogUtils.logDebug("MyUpdateApkUtil", "destPath=" + apkPath);

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            localVersionName = packageInfo.versionName;
            localVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes a file, ignoring any failure.
     */
    private static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {

        }
    }

    public ConfirmDialog getConfirmDialog() {
        return confirmDialog;
    }

    /**
     * Starts a system download into the public Downloads folder; an empty URL is ignored.
     */
    public void startDownload(Context context, String url, String filename, String title) {
        if (TextUtils.isEmpty(url))
            return;
        try {
            Uri uri = Uri.parse(url);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(title);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The old APK is removed first so the new download lands on the same apkPath that
            // isSameVersion and installApk read, instead of DownloadManager picking another file
            // name.
            deleteFile(apkPath);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME);

            // A new id restarts polling against this download, and the stall counter starts again
            // from 0.
            downloadId = downloadManager.enqueue(request);
            pollCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug("MyUpdateApp Exception",e.getMessage());

        } finally {

        }
    }

    /**
     * True only when the active network is Wi-Fi; no active network counts as false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when an archive parses at filePath, its version code equals newVersionCode and its
     * signatures match; a missing or broken file gives false.
     */
    public boolean isSameVersion(String filePath) {
        boolean same = false;
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing the source paths at the archive lets PackageManager load the label and icon
            // from a file that is not installed.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            pm.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName;  //得到安装包名称
            String version = info.versionName;       //得到版本信息
            int versionCode = info.versionCode;
            Drawable icon = pm.getApplicationIcon(appInfo);//得到图标信息
            LogUtils.logDebug("MyUpdateApp version", newVersionCode + "----" + versionCode);
            if (newVersionCode == versionCode && hasMatchingSignature(filePath)) {
                same = true;
            }

        } else {
            LogUtils.logDebug("MyUpdateApp info", filePath + "    " + info);
        }
        return same;
    }

    /**
     * Compares the signature sets of the archive and the installed app, so their order doesn't
     * matter; a different package name, or no signatures on either side, gives false.
     */
    private boolean hasMatchingSignature(String filePath) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
