/*
 * An ItemView built on an EMPTY item with id 0 and one empty parameter map shared by all
 * instances, with its playables list cleared after construction.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.solsadex.game.GameContext;

import java.util.HashMap;

public class EmptyItem extends ItemView {
    private static final HashMap<ItemParam, Integer> params = new HashMap<>();

    public EmptyItem(GameContext gc) {
        super(gc, new Item(0,0,ItemType.EMPTY, "", params, "", null, null), true);
        playables.clear();
    }

    public ItemType getType() {
        return ItemType.EMPTY;
    }
}
