/*
 * Shows a fixed-texture structure that fires missiles at a target and plays an attack sound when
 * it does. getTextureInfo returns the same textureInfo whatever the unit state. setTarget can also
 * change the stored missile type, and that type decides the sound.
 */
package com.solsadex.game.entities;

import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.GameContext;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.Missile;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.HashMap;

public class Building extends EntityView {

    public Building(GameContext ctx) {
        super(ctx);
        // Buildings start with the destroy sound as their death sound, and contextMenuStartRow is
        // set to row 0.
        deathSound = SoundDefinitions.DESTROY.getName();
        contextMenuStartRow = 0;
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        return textureInfo;
    }

    @Override
    public void setTarget(EntityView enemy, MissileType missileType) {
        // A DEFAULT argument keeps the missile type set earlier, so only explicit types replace
        // it.
        if (missileType != MissileType.DEFAULT) {
            this.missileType = missileType;
        }
        if (enemy != null) {
            // A bow sound is used only for ARROW missiles. Any other type gets a map with both
            // shot sounds, each weighted 10, and RandomGenerator.getRandomSound picks the one to
            // play.
            HashMap<String, Integer> attackSound = new HashMap<String, Integer>();
            if (this.missileType == MissileType.ARROW) {
                attackSound.put(SoundDefinitions.BOW.getName(), 10);
            } else {
                attackSound.put(SoundDefinitions.SHOT1.getName(), 10);
                attackSound.put(SoundDefinitions.SHOT2.getName(), 10);
            }
            // The Missile is constructed for its effect with ctx and is not kept here. A null
            // enemy skips both the missile and the sound.
            new Missile(ctx, this, enemy, LogicGS.MISSILE_SPEED, this.missileType);
            ctx.getEffectsManager().playSound(RandomGenerator.getRandomSound(attackSound));
        }
    }

    @Override
    public boolean drawParentFirst() {
        return true;
    }

}
