/*
 * Pairs a text string with a list of item views.
 */
package com.solsadex.game.gui;

import java.util.ArrayList;

public class ItemViewsAndTxt {
	public String txt;
	public ArrayList<ItemView> itemViews;
}
