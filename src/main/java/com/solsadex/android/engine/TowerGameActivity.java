package com.solsadex.android.engine;

import android.app.Activity;

/**
 * The game's host activity: LoginActivity starts it after a successful login.
 */
public class TowerGameActivity extends Activity {
}
