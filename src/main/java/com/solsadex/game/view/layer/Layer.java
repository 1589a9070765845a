/*
 * A plain container that passes input to its children in list order and counts as visible only
 * while it holds at least one child.
 */
package com.solsadex.game.view.layer;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;

import java.util.ArrayList;

public class Layer extends Playable {


    public Layer(GameContext ctx) {
        super(ctx);
    }

    public void addPlayable(Playable playable) {
        playables.add(playable);
    }



    @Override
    public ArrayList<Playable> getContainedPlayables() {
        return playables;
    }

    @Override
    public boolean onEvent(Event event) {
        // Stops at the first child whose onEvent returns true, so children earlier in the list
        // take precedence over later ones.
        for (int i = 0; i < playables.size(); i++) {
            if (playables.get(i).onEvent(event)) {
                return true;
            }
        }

        return false;
    }

    public void release() {
        this.playables.clear();
    }


    @Override
    public SpriteModel getSpriteModel() {
        // A layer has no sprite of its own, so this is always null.
        return null;
    }

    public void remove(Playable playable) {
        playables.remove(playable);
    }

    public void clear() {
        playables.clear();
    }

    public boolean isVisible() {
        return playables.size() > 0;
    }
}
