package com.solsadex.game.model.ui;

/**
 * A widget showing a text that can be replaced.
 */
public interface TextWidget {

	void setText(String text);
}
