/*
 * Callback that ItemView uses to report clicks to its owner.
 */
package com.solsadex.game.gui;

public interface ItemsContainer {

	void itemClicked(ItemView itemView);

}
