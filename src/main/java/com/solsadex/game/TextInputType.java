package com.solsadex.game;

/**
 * Kind of text input GameListener.showTextInput asks for.
 */
public enum TextInputType {
	NUMBER, TEXT, UNLIMITED_TEXT
}
