/*
 * Moves a sprite toward a target at a constant speed and reports its arrival. setSpriteModel,
 * called when SpriteModel.setPositionModifier attaches the modifier, builds a direction vector of
 * length speed from the current position. update adds the direction times the elapsed ticks, where
 * a tick is 85 ms scaled by the task executor's speed. It clamps any overshoot onto the target,
 * and on arrival it detaches itself and posts MoveModifierFinishedEvent.
 */
package com.solsadex.game.view.model.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

public class PositionModifier implements SpriteModifier {

    private GameContext ctx;
    private V2f directionVector;
    private SpriteModel spriteModel;
    private V2d to;

    private EventReceiver moveFinishedReceiver;

    /**
     * Speed in pixels per tick.
     */
    private float speed;

    private long lastFrameTime;

    private V2f delta = new V2f();

    public PositionModifier(GameContext ctx, V2d to, double speed, EventReceiver moveFinishedReceiver) {
        this.ctx = ctx;

        this.to = to;

        this.moveFinishedReceiver = moveFinishedReceiver;

        this.speed = (float) speed;
    }

    @Override
    public void update() {

        long time = System.currentTimeMillis();

        double singleFrameDuration = 85;

        double spd = ctx.getTaskExecutor().getSpeed();

        double elapsedTicks = time - lastFrameTime;
        elapsedTicks /= singleFrameDuration*spd;

        // Example: with direction (4, 0) and speed factor 1, 30 ms give 30/85 ≈ 0.35 ticks, so
        // delta is about (1.41, 0) and the sprite moves.
        delta.setXY(directionVector);
        delta.mul(elapsedTicks);

        if (Math.abs(delta.getX()) > 1 || Math.abs(delta.getY()) > 1) {
            // move only once the accumulated step exceeds one pixel

            lastFrameTime = time;
            V2f position = spriteModel.getPosition();
            position.add(delta);

            // Each axis is clamped on its own, so a step that passes the target lands on it.
            if (directionVector.getX() > 0) {
                if (position.getX() > to.getX()) {
                    position.setX(to.getX());
                }
            } else {
                if (position.getX() < to.getX()) {
                    position.setX(to.getX());
                }
            }

            if (directionVector.getY() > 0) {
                if (position.getY() > to.getY()) {
                    position.setY(to.getY());
                }
            } else {
                if (position.getY() < to.getY()) {
                    position.setY(to.getY());
                }
            }

            // The move ends when either moving axis sits exactly on its target, which the clamping
            // guarantees after an overshoot.
            if ((directionVector.getX() != 0 && to.getX() == position.getX()) ||
                    (directionVector.getY() != 0 && to.getY() == position.getY()) ) {
                spriteModel.setPositionModifier(null);

                if (ctx.getTaskExecutor() != null) {
                    ctx.getTaskExecutor().addTask(moveFinishedReceiver, Event.MoveModifierFinishedEvent, 0);
                }
            }
        }

    }

    @Override
    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;

        directionVector = new V2f(to);
        directionVector.sub(spriteModel.getPosition());
        // A sprite already on the target moves along x, so its first step is clamped back onto
        // the target and ends the move.
        if (directionVector.vectorLength() == 0) {
            directionVector.setXY(1, 0);
        }
        // Scales the vector to length speed: from (0, 0) to (30, 40) at speed 5 gives (30, 40) /
        // 50 * 5 = (3, 4).
        directionVector.mul(this.speed/directionVector.vectorLength());

        lastFrameTime = System.currentTimeMillis();
    }
}
