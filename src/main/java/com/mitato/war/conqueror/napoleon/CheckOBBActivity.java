/*
 * Lets the user into the game only once the main expansion (OBB) file exists in the app's OBB
 * directory. If the file is present, a logo layout shows for one second and MainActivity is
 * started. Otherwise a dialog offers to download it or quit. Download asks the expansion library
 * to start ObbDownloadService, and a client stub links this activity to it so progress and state
 * callbacks drive the progress bar and texts. The stub is connected in onResume and disconnected
 * in onStop. Completion with the file present opens the game, while failure states hide the
 * progress layout and ask again.
 */
package com.mitato.war.conqueror.napoleon;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.savegame.SavesRestoringPortable;

import java.io.File;

/**
 * Implementing IDownloaderClient lets the library deliver onServiceConnected, onDownloadProgress
 * and onDownloadStateChanged here.
 */
public class CheckOBBActivity extends AppCompatActivity implements IDownloaderClient {

    /**
     * Only permission results carrying this code are acted on; others just reach the superclass.
     */
    private static final int RC_PERMISSION = 1000;

    /**
     * Created only when the library reports a download is needed; while null, onResume, onStop and
     * onServiceConnected skip all downloader work.
     */
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the download service, built from the messenger handed to onServiceConnected.
     */
    private IDownloaderService mRemoteService;

    private static final String TAG = "Obb";

    /**
     * Written by isObbFileExists and dealObbTask, then read again when STATE_COMPLETED arrives.
     */
    private String obbFilePath;
    private TextView mDownloadText;
    private TextView mDownloadSpeedText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SavesRestoringPortable.DoSmth(this);
        super.onCreate(savedInstanceState);
        if (isObbFileExists()) {
            setContentView(R.layout.logolayout);
            // The one-second delay keeps the logo layout on screen; the Handler posts to the
            // looper of the thread running onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToGame();
                }
            },1000);
        } else {
            setContentView(R.layout.activity_check_obb);
            showAskDialog();
        }
    }

    private void ToGame() {
        startActivity(new Intent(this,MainActivity.class));
        // Finishing removes this activity from the back stack, so Back from the game does not
        // return to the check screen.
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The API check guards checkSelfPermission, which exists from API 23. grantResults is not
        // read; the permission is queried afresh, and anything but granted exits the process.
        if (requestCode == RC_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ToGame();
            } else {
                quitGame(null);
            }
        }
    }

    /**
     * Builds "main.<versionCode>.<packageName>.obb" under getObbDir(). For example, version code 5
     * and package com.mitato.war.conqueror.napoleon give
     * main.5.com.mitato.war.conqueror.napoleon.obb. A version code of 0 or less is left out,
     * leaving two dots in a row. As a side effect it stores obbFilePath.
     */
    private boolean isObbFileExists() {
        StringBuilder fileName = new StringBuilder();
        fileName.append("main.");
        int versionCode = getVersionCode(this);
        if (versionCode > 0) {
            fileName.append(versionCode);
        }
        fileName.append('.');
        String packageName = getPackageName(this);
        if (packageName.length() > 0) {
            fileName.append(packageName);
        }
        fileName.append(".obb");
        String obbPath = this.getApplicationContext().getObbDir().getAbsolutePath();
        obbFilePath = obbPath + "/" + fileName.toString();
        if (fileIsExists(obbFilePath)) {
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Quit, which exits the process, or
     * Download. downloadFailed shows it again.
     */
    private void showAskDialog() {
        new AlertDialog.Builder(this).setTitle("title").setMessage("The resource file need download," +
                "would you download now?").setCancelable(false)
                .setNegativeButton("Quit", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        quitGame(null);
                    }
                }).setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownLoad(null);
            }}).create().show();
    }

    /**
     * Returns the package name from PackageInfo, or null after printing any exception.
     */
    public static synchronized String getPackageName(Context pContext) {
        try {
            return pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 on any exception, and both name builders then omit the version part.
     */
    public static synchronized int getVersionCode(Context pContext) {
        try {
            return pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Swaps the prompt for the progress layout and binds the three views that onDownloadProgress
     * writes to. This binding must happen before any progress callback arrives.
     */
    public void startDownLoad(View view) {
        findViewById(R.id.askDownload).setVisibility(View.GONE);
        findViewById(R.id.downLayout).setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progressBar);
        mDownloadText = findViewById(R.id.downSpd);
        mDownloadSpeedText = findViewById(R.id.downnum);
        dealObbTask();
    }

    public void quitGame(View view) {
        // System.exit ends the whole process, not just this activity.
        System.exit(0);
    }

    /**
     * Also returns false if constructing the File or calling exists() throws; for example, a null
     * path makes new File throw.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * 处理Obb文件下载事件
     */
    private void dealObbTask() {
        // Repeats the name building from isObbFileExists, so the file is checked once more right
        // before a download starts.
        StringBuilder fileName = new StringBuilder();
        fileName.append("main.");
        int versionCode = getVersionCode(this);
        if (versionCode > 0) {
            fileName.append(versionCode);
        }
        fileName.append('.');
        String packageName = getPackageName(this);
        if (packageName.length() > 0) {
            fileName.append(packageName);
        }
        fileName.append(".obb");
        String obbPath = this.getApplicationContext().getObbDir().getAbsolutePath();
        obbFilePath = obbPath + "/" + fileName.toString();
        if (fileIsExists(obbFilePath)) {
            ToGame();
        } else {
            // The PendingIntent reopens this activity from the download notification. CLEAR_TOP
            // reuses an instance already in the task instead of stacking another.
            Intent notifierIntent = new Intent(this, CheckOBBActivity.class);
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                // NO_DOWNLOAD_REQUIRED means the library has nothing to fetch, so the game starts
                // at once. Any other result creates and connects the stub, which later leads to
                // onServiceConnected.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent, ObbDownloadService.class);
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                            ObbDownloadService.class);
                    if (mDownloaderClientStub != null) {
                        mDownloaderClientStub.connect(this.getApplicationContext());
                    }
                } else {
                    ToGame();
                    Log.i("TASK_ERROR", "没有下载任务");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On this failure a toast shows the error and the progress layout stays visible
                // with no download running.
                e.printStackTrace();
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void getObbUrl(Context context, String base64PublicKey) {
        final APKExpansionPolicy policy = new APKExpansionPolicy(context,
                new AESObfuscator(ObbDownloadService.SALT, context.getPackageName(),
                        Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID)));
        policy.resetPolicy();

        LicenseChecker licenseChecker = new LicenseChecker(
                context, policy,
                base64PublicKey
        );
        LicenseCheckerCallback licenseCheckerCallback = new LicenseCheckerCallback()
        {
            @Override
            public void allow(int reason) {
                Log.i(TAG,"allow:"+reason);
                if (policy.getExpansionURLCount() > 0) {
                    Log.i("obbUrl:", policy.getExpansionURL(0));
                }
            }

            @Override
            public void dontAllow(int reason) {
                Log.i(TAG,"dontAllow:"+reason);
            }

            @Override
            public void applicationError(int errorCode) {
                Log.i(TAG,"applicationError:"+errorCode);
            }
        };
        licenseChecker.checkAccess(licenseCheckerCallback);
    }

    /**
     * 显示文件下载失败提示内容
     */
    private void downloadFailed(String message) {
        // Hides the progress layout and reopens the dialog, so Download can be tried again.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        findViewById(R.id.downLayout).setVisibility(View.GONE);
        showAskDialog();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Connections that arrive without a stub are ignored.
        if (mDownloaderClientStub == null) {
            return;
        }
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Gives the service this stub's messenger so progress and state messages come back here.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Casting to float before dividing keeps the fraction. For example, 30 of 120 gives 0.25 ×
        // 100 = 25, which sets the bar to 25.
        float p = ((float) progress.mOverallProgress / progress.mOverallTotal) * 100F;
        progressBar.setProgress(Math.round(p));
        mDownloadText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress,
                progress.mOverallTotal));
        // The speed value is shown as received with a "KB/S" suffix.
        mDownloadSpeedText.setText(progress.mCurrentSpeed + "KB/S");
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // The state text is looked up for every state, though only failure states use it.
        String stateText = getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        if (newState == IDownloaderClient.STATE_COMPLETED) {
            // The game starts only if the file is really at obbFilePath; otherwise the screen
            // stays as it is.
            if (fileIsExists(obbFilePath)) {
                ToGame();
            }
        } else {
            // These five failure states all go to downloadFailed; any other state leaves the
            // screen unchanged.
            if (newState == IDownloaderClient.STATE_FAILED_CANCELED) {
                downloadFailed(stateText);
            } else if (newState == IDownloaderClient.STATE_FAILED_FETCHING_URL) {
                downloadFailed(stateText);
            } else if (newState == IDownloaderClient.STATE_FAILED_SDCARD_FULL) {
                downloadFailed(stateText);
            } else if (newState == IDownloaderClient.STATE_FAILED_UNLICENSED) {
                downloadFailed(stateText);
            } else if (newState == IDownloaderClient.STATE_FAILED) {
                downloadFailed(stateText);
            }
        }
    }

    @Override
    public void onResume() {
        // Reconnecting lets callbacks resume after the activity comes back into view.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this.getApplicationContext());
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (null != mDownloaderClientStub) {
            // Only the client link is dropped here; nothing in this method stops the service.
            mDownloaderClientStub.disconnect(this.getApplicationContext());
        }
        super.onStop();
    }
}
