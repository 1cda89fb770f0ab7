/*
 * Restarts the expansion-file download service when an alarm broadcast arrives, passing the
 * received intent to the downloader library so it decides whether a download still has to run.
 */
package com.mitato.war.conqueror.napoleon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            Log.d("OBB AlarmReceiver", "AlarmReceiver startDownloadServiceIfRequired");

            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloadService.class);

        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed, so this broadcast then starts nothing.
            e.printStackTrace();
        }
    }
}
