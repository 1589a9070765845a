package com.solsadex.game;

import com.solsadex.game.util.V2d;

/**
 * Shows chat lines on screen.
 */
public interface ChatManager {

	/**
	 * color -1 means the default font colour.
	 */
	void addMessage(String sender, String msg, int color);

	void setScreenSize(V2d screenSize);
}
