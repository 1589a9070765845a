package com.solsadex.game.model.ui;

/**
 * Click (or long click) callback of a Button.
 */
public interface OnClickListener {

	/**
	 * Returns true when the click was handled.
	 */
	boolean onClick();
}
