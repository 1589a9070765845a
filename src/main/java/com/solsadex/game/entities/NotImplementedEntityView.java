/*
 * Draws an entity with the RpgPack.NULL texture whatever its state. getTextureInfo builds that
 * texture info the first time it is asked for and reuses it after. init only places the sprite,
 * giving it its own separate NULL texture info.
 */
package com.solsadex.game.entities;

import com.solsadex.game.GameContext;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

public class NotImplementedEntityView extends EntityView {

    public NotImplementedEntityView(GameContext ctx) {
        super(ctx);
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        if (textureInfo == null) {
            textureInfo = new TextureInfo(RpgPack.NULL);
        }
        return textureInfo;
    }

    @Override
    public void init() {
        // super.init is not called, so init only converts the position and builds the sprite
        // model.
        viewPosition = SpriteModel.toSpriteModelPosition(position);
        spriteModel = new SpriteModel(new TextureInfo(RpgPack.NULL), viewPosition);
    }

}
