package com.solsadex.game;

/**
 * Gets the text the user entered after GameListener.showTextInput.
 */
public interface TextInputListener {

	void onTextEntered(String text);
}
