package com.fenrivo.omega;

/**
 * 
 * Version constants.
 */
public class ReleaseGS {
	/** amazon version */
	public static final boolean AMAZON = false;
	/** show splash screen and promo window */
	public static final boolean SHOW_PROMO_SCREEN = true;
	/** splash screen display time */
	public static final long SPLASH_SCREEN_TIME = 4000;
	/** market version with some restrictions */
	public static final boolean MARKET_WITH_RESTRICTIONS = false;
}
