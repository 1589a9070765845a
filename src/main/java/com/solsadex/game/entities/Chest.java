/*
 * Shows a chest by shifting the sprite's texture number. setOpened moves it forward one frame and
 * plays the open sound, and changeLife moves it by the given delta.
 */
package com.solsadex.game.entities;

import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.GameContext;

public class Chest extends Building {

    public Chest(GameContext ctx) {
        super(ctx);
    }

    public void setOpened() {
        spriteModel.setTextureNumber(spriteModel.getTextureNumber() + 1);
        ctx.getEffectsManager().playSound(SoundDefinitions.OPEN.getName());
    }

    @Override
    public void changeLife(int dt) {
        // The delta is added straight to the frame number, so a negative dt moves back frames,
        // with no range check here.
        spriteModel.setTextureNumber(spriteModel.getTextureNumber() + dt);
    }

}
