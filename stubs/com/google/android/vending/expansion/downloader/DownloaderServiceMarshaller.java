package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Replaces the expansion downloader library's proxy through which a client talks to the service. */
public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(final Messenger service) {
        return clientMessenger -> {
            // No request code, unlike the library.
            Message message = Message.obtain();
            message.replyTo = clientMessenger;
            try {
                service.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        };
    }
}
