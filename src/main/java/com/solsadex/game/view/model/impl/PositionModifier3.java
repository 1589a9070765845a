/*
 * Moves a sprite in a straight line, from where it is when attached to a target, over a fixed
 * duration in millis. setSpriteModel records the start point and the step per millisecond. update
 * interpolates by elapsed time and, once the duration has passed, detaches itself and posts
 * MoveModifierFinishedEvent if a receiver was given.
 */
package com.solsadex.game.view.model.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

public class PositionModifier3 implements SpriteModifier {

    private GameContext ctx;
    private SpriteModel spriteModel;
    private V2d to;


    private float directionX;
    private float directionY;
    private V2f startingPos = new V2f();

    private Playable moveFinishedReceiver;

    private float time;
    private long startTime;

    /**
     * Without a receiver, update never touches ctx, so the missing context is not used; the
     * duration is not scaled by speed here.
     */
    public PositionModifier3(V2d to, double time) {
        this.to = new V2d(to);
        this.time = (float)time;
    }

    public PositionModifier3(V2d to, double time, Playable moveFinishedReceiver, GameContext ctx) {
        this.to = new V2d(to);
        double spd = ctx.getTaskExecutor().getSpeed();
        // The duration is scaled by the task executor's speed, as in the other modifiers.
        this.time = (float)(time*spd);

        this.moveFinishedReceiver = moveFinishedReceiver;
        this.ctx = ctx;
    }


    @Override
    public void update() {

        long time = System.currentTimeMillis();

        float timeDiff = time - startTime;

        // past 1.5 times the planned duration the position is no longer updated
        if (timeDiff <= this.time*1.5) {

            // Past the planned duration the sprite stays on the target.
            float x = startingPos.getX() + directionX * Math.min(timeDiff, this.time);
            float y = startingPos.getY() + directionY * Math.min(timeDiff, this.time);

            this.spriteModel.getPosition().setXY(x, y);
        }

        if (timeDiff >= this.time) {

            // Without a receiver, the modifier stays attached and keeps writing the target
            // position until 1.5 times the duration has passed.
            if (moveFinishedReceiver != null) {

                spriteModel.setPositionModifier(null);

                if (this.ctx.getTaskExecutor() != null) {
                    this.ctx.getTaskExecutor().addTask(moveFinishedReceiver, Event.MoveModifierFinishedEvent, 0);
                }
                // Cleared so that the event is posted only once.
                moveFinishedReceiver = null;
            }


        }

    }

    @Override
    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;

        V2f dir = new V2f(to);

        startingPos.setXY(spriteModel.getPosition());

        dir.sub(spriteModel.getPosition());


        // Step per millisecond: moving (100, 50) over 500 ms gives (0.2, 0.1), so at 250 ms the
        // sprite is at its start plus (50, 25).
        directionX = dir.getX()/this.time;
        directionY = dir.getY()/time;

        startTime = System.currentTimeMillis();

    }
}
