/*
 * Decides on a download only by looking for a file named main.N.<package>.obb of any version and
 * size, unlike the library, which checks its download records and the expected files' names and
 * sizes.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.regex.Pattern;

/** Replaces the expansion downloader library's client side: starts the service, links a client to it. */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int DOWNLOAD_REQUIRED = 2;
    static final String EXTRA_PENDING_INTENT = "EPI";

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        for (String name : context.getObbDir().list()) {
            if (name.matches("main\\.\\d+\\." + Pattern.quote(context.getPackageName()) + "\\.obb")) {
                return NO_DOWNLOAD_REQUIRED;
            }
        }
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        return DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent alarm, Class<?> serviceClass)
            throws NameNotFoundException {
        return startDownloadServiceIfRequired(context,
                alarm.<PendingIntent>getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            // A state comes as the message's what, progress as its object.
            if (message.obj == null) {
                client.onDownloadStateChanged(message.what);
            } else {
                client.onDownloadProgress((DownloadProgressInfo) message.obj);
            }
            return true;
        }));
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                c.unbindService(connection);
            }
        };
    }
}
