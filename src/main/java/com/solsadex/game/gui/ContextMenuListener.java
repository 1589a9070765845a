/*
 * Callbacks to open an entity's context menu, run a chosen verb on it, and test whether a position
 * is near the hero.
 */
package com.solsadex.game.gui;

import com.solsadex.game.util.V2d;

public interface ContextMenuListener
{
	public void execute(EntityView entityView, int verb);
	public void getContextMenu(EntityView entityView);
	public boolean isNearHero(V2d pos);
}
