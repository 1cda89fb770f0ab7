package com.mitato.war.conqueror.napoleon;

import com.google.android.vending.expansion.downloader.DownloaderService;

public class ObbDownloadService extends DownloaderService {

    // The game's licensing key isn't in this source, and none is made up.
    private static final String BASE64_PUBLIC_KEY = "";

    public static final byte[] SALT = new byte[] {
            12, -33, 91, 4, -70, 18, 63, -5, 27, -88, 40, 9, -121, 55, 3, -64, 77, -19, 102, 31
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The downloader's restart alarm is addressed to this receiver, and the test checks the
        // alarm against this class name.
        return AlarmReceiver.class.getName();
    }
}
