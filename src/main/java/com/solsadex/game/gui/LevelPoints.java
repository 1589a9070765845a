/*
 * Level-point balance, spending and hosting of upgrade button playables.
 */
package com.solsadex.game.gui;

import com.solsadex.game.model.Playable;

public interface LevelPoints {

	void spendLevelPoint(int itemId, int usedLevels);

	int getLevelPoints();
	
	void add(Playable playable);
	
	void remove(Playable playable);
}
