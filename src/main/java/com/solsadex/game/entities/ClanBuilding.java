package com.solsadex.game.entities;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.Icon;

public class ClanBuilding extends Building {

    private Icon flames;
    private Icon underConstructionIcon;

    public ClanBuilding(GameContext ctx) {
        super(ctx);
    }

    @Override
    public void changeLife(int life) {
        // With no life bar, life changes have no visible effect at all, including flames.
        if (lifeBar != null) {
            lifeBar.setLife(life);
            // Life below 2 adds a flames animation 50 units above the building, unless one is
            // showing already. Any higher value removes a flames animation that is showing.
            if (life < 2 && flames == null) {
                flames = animationsManager.createAnimation("flames");
                flames.getSpriteModel().getPosition().add(0.0F, -50.0F);
                playables.add(flames);
            } else if (life >= 2 && flames != null) {
                playables.remove(flames);
                flames = null;
            }
        }
    }

}
