package com.solsadex.game;

/**
 * Game types; config.properties names one in GAME_TYPE (read with valueOf). See GS for which
 * game each type is.
 */
public enum GAME {
	OMEGA, MMO, RPG
}
