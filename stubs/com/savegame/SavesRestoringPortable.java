package com.savegame;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Replaces com.savegame's save restorer: at the first launch it copies the saves that the app
 * ships in assets/saves/ into the app's files directory.
 */
public class SavesRestoringPortable {
    public static void DoSmth(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SavesRestoringPortable", Context.MODE_PRIVATE);
        if (preferences.getBoolean("restored", false)) {
            return;
        }
        try {
            for (String name : context.getAssets().list("saves")) {
                try (InputStream in = context.getAssets().open("saves/" + name)) {
                    Files.copy(in, new File(context.getFilesDir(), name).toPath());
                }
            }
            preferences.edit().putBoolean("restored", true).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
