/*
 * Builds gravepack entries from item ids. The item manager turns each id into an item, which is
 * wrapped in a view with frame 7 of the RPG frames sheet as its border and passed to the base
 * class.
 */
package com.solsadex.game.omega;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.ClientGravepack;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.view.texture.TextureInfo;

public class OmegaGravepack extends ClientGravepack {
    public OmegaGravepack(GameContext ctx, ItemManager itemManager, Backpack backpack, EntityViewListener entityViewListener) {
        super(ctx, itemManager, backpack, entityViewListener);
    }

    @Override
    public void addItem(int itemId) {
        Item item = itemManager.createItemById(itemId);
        ItemView view = new ItemView(ctx,item,false);
        view.addBorder(new TextureInfo(RpgPack.FRAMES,7));
        // Calls the base class overload that takes a view rather than an id.
        addItem(view);
    }
}
