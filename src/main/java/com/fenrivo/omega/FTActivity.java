package com.fenrivo.omega;

import android.app.Activity;

/**
 * Base activity of the menu screens (main menu, login, register, credits, settings).
 */
public class FTActivity extends Activity {
}
