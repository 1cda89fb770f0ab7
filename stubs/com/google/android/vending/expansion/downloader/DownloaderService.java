/*
 * Never downloads, unlike the library's service: each client message re-registers the reply target
 * and reruns the licence check, and every outcome maps to a failure state.
 */
package com.google.android.vending.expansion.downloader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/** Replaces the expansion downloader library's service: its licence check and restart alarm. */
public abstract class DownloaderService extends Service implements LicenseCheckerCallback {
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        client = message.replyTo;
        APKExpansionPolicy policy = new APKExpansionPolicy(this, new AESObfuscator(getSALT(), getPackageName(),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        policy.resetPolicy();
        new LicenseChecker(this, policy, getPublicKey()).checkAccess(this);
        return true;
    }));

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start only sets an alarm 30 seconds ahead carrying the start extras, where the
        // library's service processes the request.
        Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName()).putExtras(intent);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000,
                PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
        return START_NOT_STICKY;
    }

    @Override
    public void allow(int reason) {
        // The licence stand-in never allows, so this replacement holds no downloader.
        sendState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
    }

    @Override
    public void dontAllow(int reason) {
        sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    @Override
    public void applicationError(int errorCode) {
        sendState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
    }

    public void sendState(int state) {
        send(Message.obtain(null, state));
    }

    public void sendProgress(DownloadProgressInfo progress) {
        send(Message.obtain(null, 0, progress));
    }

    private void send(Message message) {
        try {
            client.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
