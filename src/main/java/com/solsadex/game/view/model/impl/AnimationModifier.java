/*
 * Advances a sprite's frame number over time and can also play sounds, run a callback at a chosen
 * frame and notify a receiver when a finite animation ends. update, called through
 * SpriteModel.updateAnimation, compares wall-clock time with the frame duration scaled by the task
 * executor's speed. It then increments the frame and either wraps or stops at the texture's
 * length. A model must be bound through setSpriteModel before update, reset or any setter that
 * calls reset.
 */
package com.solsadex.game.view.model.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

import java.util.HashMap;

public class AnimationModifier implements SpriteModifier {

    private GameContext ctx;

    /**
     * in millis
     */
    private int frameDuration;


    /**
     * Stays 0 until reset is called, so the first update after construction advances a frame at
     * once.
     */
    private long lastFrameTime;

    private int frameNumber;

    private boolean stop = false;

    /**
     * A value of -1 loops without end, because decrementing it never reaches 0; a positive n plays
     * the frames n times.
     */
    private int loopCount = 0;

    private SpriteModel spriteModel;

    private Playable animationFinishedReceiver;
    private Runnable frameRunnable;

    private HashMap<String, Integer> sound = null;

    /**
     * With -1 the sound plays each time the animation wraps; any other value plays it when that
     * frame is reached.
     */
    private int frameSound = -1;

    private int frameAction = -1;

    /**
     * Extra wait in millis after each wrap; values of 0 or below add no wait.
     */
    private int pauseTime = -1;

    public AnimationModifier(GameContext ctx, int frameDuration, String sound) {
        this.ctx = ctx;
        this.frameDuration = frameDuration;
        this.loopCount = -1;
        this.sound = new HashMap<>();
        // The sound name goes into a map with value 10 for RandomGenerator.getRandomSound, and the
        // animation loops forever.
        this.sound.put(sound, 10);
    }

    public AnimationModifier(GameContext ctx, int frameDuration, String sound, int frameNumber) {
        this.ctx = ctx;
        this.frameDuration = frameDuration;
        this.loopCount = -1;
        this.sound = new HashMap<>();
        this.sound.put(sound, 10);
        this.frameSound = frameNumber;
    }

    public AnimationModifier(GameContext ctx, int frameDuration, boolean loop) {
        this.ctx = ctx;
        this.frameDuration = frameDuration;
        this.loopCount = loop? -1 : 1;
    }

    public AnimationModifier(GameContext ctx, int frameDuration) {
        this(ctx, frameDuration, true);
    }

    public AnimationModifier(GameContext ctx, int frameDuration, Playable finishedReceiver) {
        this(ctx, frameDuration, false);
        this.animationFinishedReceiver = finishedReceiver;
    }

    @Override
    public void update() {

        long time = System.currentTimeMillis();

        if (stop) {
            return;
        }

        double speed = ctx.getTaskExecutor().getSpeed();

        // A speed factor above 1 stretches frames: a 100 ms frame at speed 2 advances every 200
        // ms.
        if (time - lastFrameTime >= frameDuration*speed) {

            lastFrameTime = time;
            frameNumber++;


            // The check runs after the increment, so only the frame just advanced to, 1 or higher,
            // can trigger the sound.
            if (this.frameSound == frameNumber) {
                ctx.getEffectsManager().playSound(RandomGenerator.getRandomSound(sound));
            }

            if (this.frameAction == frameNumber) {
                if (this.frameRunnable != null) {
                    this.frameRunnable.run();
                }
            }

            // With length 4, a looping run shows frames 1, 2, 3, 0, 1 and so on; a single play
            // shows 1, 2 and 3, then steps back and stays on frame 3.
            if (frameNumber >= spriteModel.getTextureInfo().getLength()) {
                loopCount--;
                if (loopCount == 0) {
                    frameNumber--;
                    stop = true;
                    if (animationFinishedReceiver != null) {
                        if (ctx.getTaskExecutor() != null) {
                            ctx.getTaskExecutor().addTask(animationFinishedReceiver, Event.AnimationModifierFinishedEvent, 0);
                        }
                    }
                } else {

                    // The loop sound plays only when a sound map is set and no frame-specific
                    // sound was chosen.
                    if (this.sound != null && this.frameSound == -1) {
                        ctx.getEffectsManager().playSound(RandomGenerator.getRandomSound(sound));
                    }

                    frameNumber = 0;

                    if (pauseTime > 0) {
                        // Moves the reference time into the future, so the next frame waits for
                        // pauseTime plus the scaled frame duration.
                        lastFrameTime = time + pauseTime;
                    }
                }
            }

            spriteModel.setTextureNumber(frameNumber);
        }
    }

    public void setSound(String sound) {
        this.sound = new HashMap<>();
        this.sound.put(sound, 10);
        // Only a null name clears frameSound; the map is replaced either way.
        if (sound == null) {
            this.frameSound = -1;
        }
    }

    public void setSound(HashMap<String, Integer> sound) {
        this.sound = sound;
        if (sound == null) {
            this.frameSound = -1;
        }
    }

    public void setNullSound() {
        this.sound = null;
        this.frameSound = -1;
    }

    public void setFrameDuration(int millis){
        this.reset();
        this.frameDuration = millis;
    }

    public void setFrameAction(int frameNumber, Runnable runnable) {
        this.frameAction = frameNumber;
        this.frameRunnable = runnable;
    }

    @Override
    public void setSpriteModel(SpriteModel model) {
        this.spriteModel = model;
    }

    public void setLoop(boolean loop) {
        this.reset();
        this.loopCount = loop ? -1 : 1;
    }

    public void setLoopCount(int loopCount) {
        this.reset();
        this.loopCount = loopCount;
    }

    /**
     * Restarts from frame 0 and resumes a stopped animation.
     */
    public void reset() {
        this.stop = false;
        this.frameNumber = 0;
        lastFrameTime = System.currentTimeMillis();
        spriteModel.setTextureNumber(0);
    }

    public void stop(){
        this.stop = true;
    }

    public void setPauseTime(int millis) {
        this.pauseTime = millis;
    }
}
