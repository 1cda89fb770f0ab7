package com.mitato.war.conqueror.napoleon;

import android.app.Activity;

/**
 * Plain stand-in for the game engine's activity, which isn't rebuilt here: the launcher only starts it.
 */
public class MainActivity extends Activity {
}
