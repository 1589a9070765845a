package com.solsadex.game;

/**
 * Global game settings. gameType is set by ClientGS.init from config.properties before any other
 * game class reads it; until then every isX() returns false.
 * OMEGA is the Omega game, MMO the Alpha game (the MMORTS one) and RPG the FT game.
 */
public class GS {
	public static GAME gameType;
	/**
	 * How long a dead entity stays on the graves layer, in ms. Scenario sets 15 s for Alpha and
	 * Omega.
	 */
	public static int DEATH_TIME = 5 * 1000;
	/**
	 * Set only in the map editor build.
	 */
	public static boolean EDITOR = false;

	public static boolean isOmega() {
		return gameType == GAME.OMEGA;
	}

	public static boolean isAlpha() {
		return gameType == GAME.MMO;
	}

	public static boolean isAlphaOrOmega() {
		return isAlpha() || isOmega();
	}

	public static boolean isFT() {
		return gameType == GAME.RPG;
	}

	public static boolean isMMORTS() {
		return gameType == GAME.MMO;
	}
}
