/*
 * Renders one game entity as a sprite with overlays (life and mana bars, name label, target,
 * quest, shadow and state icons) and drives its animation from movement, attack, work and death
 * calls. Params must be set before init, which builds the sprite, bars and icons from
 * EntityViewParams. Later state changes go through forceUnitState, which swaps textures and
 * animation modifiers for the chosen UnitState. Requests that arrive while a position modifier is
 * moving the sprite are queued in nextState and nextDirection and applied from onEvent. onEvent
 * also hit-tests UI positions against context buttons and the entity, while a ContextMenuListener
 * supplies and runs the actions that displayContextMenu lays out.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.event.RemovePlayableEvent;
import com.fenrivo.mmo.client.event.SpellEndEvent;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.LifeBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.IsometricLayer;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.client.view.model.modifiers.PositionModifier3;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.util.Calculator;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.RandomGenerator;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Base class for all view objects in game
 */
public abstract class EntityView extends Playable implements Runnable {
    /**
     * Static, so it is shared by every instance. It is set when an entity lays out a non-empty
     * menu or range icon, and reset only by an entity whose own context button list was non-empty
     * when cleared.
     */
    public static boolean contextMenuShown;
    /**
     * Position in tile units. It is multiplied by TILE_SIZE or converted by
     * SpriteModel.toSpriteModelPosition to get pixel placement. It is final and updated through
     * setXY, so callers of getPosition hold the live object.
     */
    protected final V2d position = new V2d();
    /**
     * Buttons and the range icon of the open menu, positioned relative to this entity's sprite;
     * the hit test in onEvent adds the sprite position to each one.
     */
    private final ArrayList<Playable> contextButtons = new ArrayList<>();
    private final ArrayList<Playable> foreGroundPlayables = new ArrayList<>();
    protected EntityViewParams params;
    private String specialCharacters;
    protected String currentAttackSound;
    private ManaBar manaBar;
    private Icon targetIcon;
    private Icon workAnimation;
    private String UId;
    private int uniqueId;
    private int range;
    private int id;
    private Icon rangeIcon;
    protected ClientWorkType currentWorkType;
    protected LifeBar lifeBar;
    private TextLabel nameLabel;
    private GameLight light;
    protected UnitState state = UnitStateDefinitions.STOP;
    protected EffectsManager effectsManager;
    private boolean noLabel;

    protected int contextMenuStartRow = 1;
    private Direction direction = Direction.S;
    /**
     * Effect ids kept only for hasEffect; adding the same id twice stores it once.
     */
    private final HashSet<Integer> effects = new HashSet<>();
    private Icon questIcon;
    private int frame_length;
    private TextureInfo shadowTexture;
    private TextureInfo iconTextureInfo;
    protected TextureInfo textureInfo;
    private V2d iconPosition;
    private Icon icon;
    protected V2d viewPosition;
    /**
     * -1 means no frequency has been set. Once setAnimationFrequency stores a value,
     * forceUnitState and startWorking reapply it to each new animation setup.
     */
    private int frequency = -1;
    private int speed;
    /**
     * Together with nextState, this holds a state change asked for by stop or attack while a
     * position modifier is active; onEvent applies it later.
     */
    private Direction nextDirection;
    private UnitStateDefinitions nextState;
    private boolean visible;
    private Icon shadowIcon;
    protected Runnable runOnAttack;
    private ContextMenuListener contextMenuListener;
    private final ArrayList<Icon> stateIcons = new ArrayList<>();

    protected EntityView(GameContext ctx) {
        super(ctx);
    }

    public String getAtlasName() {
        return params.atlasName;
    }

    /**
     * Builds the sprite and overlays from params, so setParams or create must come first.
     * viewPosition is computed before the sprite model and the icon that read it.
     */
    public void init(EffectsManager effectsManager) {
        this.effectsManager = effectsManager;
        // A frameLength of -1 in params falls back to the global ANIMATION_FRAME_LENGTH.
        frame_length = params.frameLength == -1 ? ClientGS.settings.ANIMATION_FRAME_LENGTH : params.frameLength;

        if (params.texture != null) {
            // A texture string containing '&' names several textures. The first carries
            // textureNumber and the rest are appended in order. Only the single-texture branch
            // passes the spec to TexturePack.
            if (params.texture.contains("&")) {
                String[] split = params.texture.split("&");
                textureInfo = new TextureInfo(TexturePack.getTexture(split[0], params
                        .colorMatrix), params.textureNumber);
                for (int i = 1; i < split.length; i++) {
                    textureInfo.addTexture(TexturePack.getTexture(split[i], params.colorMatrix));
                }
            } else {
                textureInfo = new TextureInfo(TexturePack.getTexture(params.texture, params.colorMatrix, getSpec()), params.textureNumber);
            }
        }
        if (params.iconTexture != null) {
            iconTextureInfo = new TextureInfo(TexturePack.getTexture(params.iconTexture), params.iconTextureNumber);
            iconPosition = params.iconTexturePosition;
        }
        if (params.shadow != null) {
            shadowTexture = new TextureInfo(TexturePack.getTexture(params.shadow), params.shadowNumber);
        }

        // There are two placements. Centred textures use the sprite-model conversion plus
        // ENTITY_VCENTER, as walk does. Otherwise the tile position is scaled and shifted by half
        // the view size: tile (3,4) with TILE_SIZE 32 and view size (64,64) gives (96,128)+(32,32)
        // = (128,160).
        if (params.centerTexture) {
            viewPosition = SpriteModel.toSpriteModelPosition(position);
            viewPosition.add(0, ClientGS.settings.ENTITY_VCENTER);
        } else {
            viewPosition = V2d.mul(position, ClientGS.settings.TILE_SIZE);
            viewPosition.add(V2d.div(getViewSize(), 2));
        }
        if (params.texturePosition != null) {
            viewPosition.add(params.texturePosition);
        }
        spriteModel = new SpriteModel(getTextureInfo(getUnitState()), viewPosition);
        if (params.resize != null) {
            spriteModel.setRequestedSize(params.resize);
        }
        if (params.scale != 1) {
            spriteModel.scale(params.scale);
        }
        // When isMMORTS() holds and lifeLevels is not 0, the animations are not attached here;
        // changeTexture attaches them once it gets a positive texture number.
        if (!GS.isMMORTS() || params.lifeLevels == 0) {
            attachAnimation();
        }

        // The 7 passed here is the same bound that changeLife compares against for SHOW_NOT_FULL.
        lifeBar = new LifeBar(ctx, 7);
        lifeBar.setPosition(new V2d(0, params.hpBarMargin));
        if (params.center != null) {
            lifeBar.getSpriteModel().getPosition().add(params.center);
        }
        // Only SHOW adds the bar at once. SHOW_NOT_FULL waits for changeLife, and SHOW_AFTER_CLICK
        // waits for displayContextMenu.
        if (params.showLifeBar == ShowLifeBar.SHOW) {
            foreGroundPlayables.add(lifeBar);
        }
        if (iconTextureInfo != null) {
            // The icon is placed at viewPosition plus iconTexturePosition and added to the
            // foreground layer directly, not to this entity; remove detaches it.
            icon = new Icon(ctx, iconTextureInfo, V2d.add(viewPosition, iconPosition));
            ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
        }

        if (shadowTexture != null) {
            // The shadow uses relative positioning at a zero offset, so it is placed relative to
            // this entity; updateShadow adds or removes it later.
            shadowIcon = new Icon(ctx, shadowTexture, new V2d());
            shadowIcon.getSpriteModel().setContainsRelativePositioning(true);
            add(shadowIcon);
        }
    }


    /**
     * Each '&'-separated entry is an animation name, optionally followed by ';' and an offset
     * parsed with V2d.fromString. Without an offset a zero vector is used. Nothing happens before
     * init has stored an effects manager.
     */
    private void attachAnimation() {
        if (params.animation != null && effectsManager != null) {
            String[] animations = params.animation.split("&");
            for (String animation : animations) {
                String[] sliced = animation.split(";");
                effectsManager.createAnimation(sliced[0], this, sliced.length > 1 ? V2d.fromString(sliced[1]) : new V2d());
            }
        }
    }

    /**
     * Reapplies the current look. A running work type is restarted through startWorking; otherwise
     * the current state is forced even if unchanged.
     */
    public void refreshUnitState() {
        if (currentWorkType != null) {
            startWorking(currentWorkType, direction);
        } else {
            forceUnitState(state, direction);
        }
    }

    /**
     * Always swaps to the state's texture, rewinds to frame 0 and re-scales, then sets up
     * animation. STOP drops both modifiers, DEATH plays once, and every other state loops. An
     * existing AnimationModifier is reused, but its frame action and sound are reset so settings
     * from an earlier state do not carry over.
     */
    protected void forceUnitState(UnitState state, Direction d) {
        this.state = state;
        direction = d;
        spriteModel.setTextureNumber(0);
        spriteModel.setTextureInfo(getTextureInfo(state));
        if (params.scale != 1) {
            spriteModel.scale(params.scale);
        }
        // Any effect animation from an effect-type work is taken out of the foreground list and
        // forgotten.
        if (workAnimation != null) {
            getForeGroundPlayables().remove(workAnimation);
            workAnimation = null;
        }
        if (state == UnitStateDefinitions.STOP) {
            spriteModel.setAnimateModifier(null);
            spriteModel.setPositionModifier(null);
        } else {
            boolean loop = state != UnitStateDefinitions.DEATH;
            // Only WALK keeps a running position modifier; switching to any other non-STOP state
            // mid-move drops it.
            if (state != UnitStateDefinitions.WALK) {
                if (spriteModel.getPositionModifier() != null) {
                    spriteModel.setPositionModifier(null);
                }
            }
            if (spriteModel.getAnimationModifier() == null) {
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, frame_length, loop));
            } else {
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameDuration(frame_length);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(loop);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(-1, null);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setNullSound();
            }
            // A stored frequency overrides the default pacing with a zero pause; the ATTACK branch
            // below may cap it again.
            if (frequency != -1) {
                ((AnimationModifier) spriteModel.getAnimationModifier()).updateFrequency(frequency);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(0);
            }

            // ATTACK plays the 'attack' sound entry and registers this entity as the frame action,
            // so run() fires runOnAttack. Frequencies above 1500 are split: 2000 becomes frequency
            // 1500 with a pause of 500.
            if (state == UnitStateDefinitions.ATTACK) {
                ((AnimationModifier) spriteModel.getAnimationModifier()).setSound(params.sounds.get("attack"), -2);
                if (frequency > 1500) {
                    ((AnimationModifier) spriteModel.getAnimationModifier()).updateFrequency(1500);
                    ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(frequency - 1500);
                }
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(-2, this);
            }
        }
    }


    /**
     * Skips the reset when neither state nor direction changes, so repeated calls do not restart
     * the animation from frame 0.
     */
    private void changeUnitState(UnitState state, Direction d) {
        if (this.state != state || direction != d) {
            forceUnitState(state, d);
        }
    }

    /**
     * Moves the logical position at once and drops any work type. If the distance to the target is
     * above 2 (justTurn), the sprite is set straight at the target point in STOP. Otherwise it
     * switches to WALK and hands the target and speed to PositionModifier3.
     */
    public void walk(V2d to) {
        currentWorkType = null;
        boolean justTurn;
        justTurn = Calculator.calcDistance(position, to) > 2;
        Direction direction = Direction.getDirection(position, to);
        // Distance and direction were computed from the old position, so they must come before
        // this overwrite.
        position.setXY(to);
        V2d vTo = SpriteModel.toSpriteModelPosition(to);
        vTo.add(0, ClientGS.settings.ENTITY_VCENTER);
        if (params.texturePosition != null) {
            vTo.add(params.texturePosition);
        }

        if (!justTurn) {
            changeUnitState(UnitStateDefinitions.WALK, direction);
            spriteModel.setPositionModifier(new PositionModifier3(vTo, speed, this, ctx));
        } else {
            spriteModel.setPositionModifier(null);
            changeUnitState(UnitStateDefinitions.STOP, direction);
            spriteModel.setPosition(vTo);
        }
        // viewPosition follows the new pixel point, so icons created later, such as quest icons,
        // use it.
        viewPosition = vTo;
    }

    /**
     * While the sprite is still moving, the request is queued; onEvent applies it once no work
     * type is active.
     */
    public void stop() {
        if (spriteModel.getPositionModifier() == null) {
            changeUnitState(UnitStateDefinitions.STOP, direction);
        } else {
            nextState = UnitStateDefinitions.STOP;
            nextDirection = direction;
        }
    }

    /**
     * Same queuing as stop: a moving sprite defers the attack until onEvent applies nextState.
     */
    public void attack(Direction d) {
        if (spriteModel.getPositionModifier() == null) {
            changeUnitState(UnitStateDefinitions.ATTACK, d);
        } else {
            nextState = UnitStateDefinitions.ATTACK;
            nextDirection = d;
        }

    }

    /**
     * Clears the menu and optionally plays a random entry of the 'death' sounds. It then switches
     * to DEATH and drops the life bar and target icon from the foreground.
     */
    public void death(boolean drop) {
        clearContextButtons();
        if (drop) {
            ctx.getEffectsManager().playSound(RandomGenerator.getRandomString(params.sounds.get("death")));
        }
        changeUnitState(UnitStateDefinitions.DEATH, direction);
        foreGroundPlayables.remove(lifeBar);
        if (targetIcon != null) {
            foreGroundPlayables.remove(targetIcon);
        }
        // Moves the entity from the units layer to the graves layer and schedules a
        // RemovePlayableEvent after CORPSE_DISPLAY_TIME. The onEvent branch that casts to
        // RemovePlayableEvent removes it from that layer.
        if (getSpriteModel() != null) {
            ctx.getLayerManager().getUnitsLayer().remove(this);
            ctx.getLayerManager().getGravesLayer().addPlayable(this);
            ctx.getTaskExecutor().addTask(this, new RemovePlayableEvent(this), ClientGS.settings.CORPSE_DISPLAY_TIME);
        }
    }

    /**
     * Returns true when the event is consumed here.
     */
    @Override
    public boolean onEvent(Event event) {
        // Ends the corpse display scheduled by death by taking the event's playable out of the
        // graves layer.
        if (event.getEventType() == 14) {
            ctx.getLayerManager().getGravesLayer().remove(((RemovePlayableEvent) event).getPlayable());
            return true;
        }
        // Handles a SpellEndEvent scheduled by showStateIcon: it removes the icon and, if it was a
        // state icon, re-lays out the rest.
        if (event.getEventType() == 115) {
            Icon playable = ((SpellEndEvent) event).getAnimation();
            playables.remove(playable);
            if (stateIcons.contains(playable)) {
                stateIcons.remove(playable);
                updateStateIcons();
            }
            return true;
        }

        // For UIEvent positions, context buttons are tested first. Their stored positions are
        // relative, so the sprite position is added. The first Button hit is clicked and consumes
        // the event; a hit on a non-Button such as the range icon does not.
        if (event.getEventType() == 0) {
            for (Playable playable : contextButtons) {
                V2f buttonPosition = new V2f();
                buttonPosition.add(playable.getSpriteModel().getPosition());
                buttonPosition.add(getSpriteModel().getPosition());
                if (Calculator.contains(buttonPosition, playable.getSpriteModel().getRequestedSize(), ((UIEvent) event).getPosition())) {
                    if (playable instanceof Button) {
                        ((Button) playable).click();
                        return true;
                    }
                }
            }
            // The entity's own hit area starts from the requested sprite size, or the view size
            // when no texture is set. That width is scaled by 0.6 when isMMORTS() holds and 0.75
            // otherwise, so 64 gives 48. params.clickSize, when set, replaces it entirely.
            V2d clickSize;
            if (spriteModel.getTextureInfo() != null) {
                clickSize = spriteModel.getRequestedSize();
            } else {
                clickSize = getViewSize();
            }
            clickSize = new V2d((int) (clickSize.getX() * (GS.isMMORTS() ? 0.6 : 0.75)));
            V2f position = spriteModel.getPosition();
            if (Calculator.contains(params.center != null ? V2f.add(position, params.center) : position,
                    params.clickSize != null ? params.clickSize : clickSize, ((UIEvent) event).getPosition())) {
                // A hit toggles the menu. It asks the listener for one only while no menu is
                // flagged as shown; otherwise it clears this entity's buttons. A miss also clears
                // them.
                if (!contextMenuShown) {
                    showContextMenu();
                    return true;
                } else {
                    clearContextButtons();
                }
            } else {
                clearContextButtons();
            }
        } else if (event.getEventType() == 11) {
            // Besides marking the isometric units layer for sorting, this branch applies a state
            // queued by stop or attack. The queue is left in place while a work type runs.
            if (GS.isMMORTS()) {
                ((IsometricLayer) ctx.getLayerManager().getUnitsLayer()).setNeedSorting();
            }
            if (nextState != null && currentWorkType == null) {
                if (nextDirection != null) {
                    changeUnitState(nextState, nextDirection);
                    nextState = null;
                }
            }
        }
        return false;
    }


    /**
     * A value of -1 hides the bar outright. Under SHOW_NOT_FULL the bar shows for values below 7
     * and hides at 7 or above, so 6 shows it and 7 hides it.
     */
    public void changeLife(int life) {
        if (lifeBar != null) {
            if (life == -1) {
                foreGroundPlayables.remove(lifeBar);
                return;
            }
            lifeBar.setLife(life);
            if (params.showLifeBar == ShowLifeBar.SHOW_NOT_FULL) {
                if (life < 7) {
                    if (!foreGroundPlayables.contains(lifeBar)) {
                        foreGroundPlayables.add(lifeBar);
                    }
                } else {
                    foreGroundPlayables.remove(lifeBar);
                }
            }
        }
    }

    /**
     * Returns 0 when no life bar exists, that is before init.
     */
    public int getLife() {
        if (lifeBar != null) {
            return lifeBar.getLife();
        }
        return 0;
    }

    /**
     * Runs as the ATTACK animation's frame action set in forceUnitState and forwards to the
     * callback from setRunOnAttack; startWorking clears that callback.
     */
    @Override
    public void run() {
        if (runOnAttack != null) {
            runOnAttack.run();
        }
    }

    /**
     * Clears the child, foreground and effect collections and the menu. It then removes the entity
     * from the units layer, along with the icons it placed directly in the foreground layer.
     */
    public void remove() {
        effects.clear();
        playables.clear();
        foreGroundPlayables.clear();
        clearContextButtons();
        ctx.getLayerManager().getUnitsLayer().remove(this);
        if (icon != null) {
            ctx.getLayerManager().getForegroundLayer().remove(icon);
        }
        if (questIcon != null) {
            ctx.getLayerManager().getForegroundLayer().remove(questIcon);
        }
    }

    /**
     * Clamps mana to maxMana. The bar is created lazily on the first positive maxMana at y offset
     * 36; a maxMana of 0 or below changes nothing.
     */
    public void setMana(int mana, int maxMana) {
        if (mana > maxMana) {
            mana = maxMana;
        }
        if (maxMana > 0) {
            if (manaBar == null) {
                manaBar = new ManaBar(ctx, maxMana);
                manaBar.setPosition(new V2d(0, 18 * 2));
                foreGroundPlayables.add(manaBar);
            }
            manaBar.setMaxMana(maxMana);
            manaBar.setMana(mana);
        }
    }

    public void setUId(String UId) {
        this.UId = UId;
        updateLabel();
    }

    /**
     * Toggles the icon. The first call builds it, with a UI control texture when isOmega() holds
     * and a context button texture otherwise; the next call discards it.
     */
    public void switchTargetIcon() {
        if (targetIcon == null) {
            TextureInfo textureInfo = GS.isOmega() ? new TextureInfo(CommonPack.UI_CONTROLLS, 10) :
                    new TextureInfo(CommonPack.CONTEXT_BUTTONS, 20);
            targetIcon = new Icon(ctx, textureInfo, params.center != null ? params.center : new V2d(0, 0));
        } else {
            targetIcon = null;
        }
    }

    public String getLabel() {
        if (nameLabel != null) {
            return nameLabel.getText();
        } else {
            return "";
        }
    }

    public void setSpecialCharacters(String specialCharacters) {
        this.specialCharacters = specialCharacters;
        updateLabel();
    }

    /**
     * Label text comes from specialCharacters, then UId, then params.label. An empty result leaves
     * any existing label untouched. The label is created once; after that only its text changes,
     * keeping its colour.
     */
    private void updateLabel() {
        if (noLabel) {
            return;
        }

        String type = params.label != null ? params.label : "";
        if (UId != null) {
            type = UId;
        }
        if (specialCharacters != null) {
            type = specialCharacters;
        }
        if (!type.isEmpty()) {
            if (nameLabel == null) {
                TextInfo info = new TextInfo(type, GS.isOmega() ? 12 : 20, -1,
                        GS.isOmega() ? ClientGS.settings.DEFAULT_BOLD_FONT : (ClientGS.settings.DEFAULT_FONT));
                info.setAlign(TextAlign.CENTER);
                // The vertical offset is -8 when isOmega(), -6 when isMMORTS(), and -18 otherwise,
                // plus labelMargin and labelPosition's y. For example, -18 with margin 4 and y 0
                // gives -14.
                nameLabel = new TextLabel(ctx, info, new V2d(
                        params.labelPosition.getX(),
                        (GS.isOmega() ? -8 : GS.isMMORTS() ? -6 : -18) + params.labelMargin + params.labelPosition.getY()));
                nameLabel.getSpriteModel().setContainsRelativePositioning(true);
                if (params.center != null) {
                    nameLabel.getSpriteModel().getPosition().add(params.center);
                }
                // Under SHOW_AFTER_CLICK the label is built but not shown. noLabel then blocks
                // further updates until displayContextMenu resets it.
                if (params.showLifeBar != ShowLifeBar.SHOW_AFTER_CLICK) {
                    foreGroundPlayables.add(nameLabel);
                } else {
                    noLabel = true;
                }
            } else {
                nameLabel.setText(type, nameLabel.getColor());
            }
        }
    }

    /**
     * Picks a work animation by workType.direction. 0 reuses ATTACK with the work's sound, and -1
     * stays in STOP and overlays an effect animation. 8 loads a per-direction texture
     * 'work/<name>_<direction name>', and any other value loads 'work/<name>'. A null work type
     * returns to STOP only if work was running, and runOnAttack is cleared in every case.
     */
    public void startWorking(ClientWorkType workType, Direction direction) {
        this.direction = direction;
        runOnAttack = null;
        if (workType != null) {
            L.d("start working " + workType.name);
            currentWorkType = workType;
            //attack work
            if (workType.direction == 0) {
                forceUnitState(UnitStateDefinitions.ATTACK, direction);
                if (workType.sound != null) {
                    ((AnimationModifier) spriteModel.getAnimationModifier()).setSound(TextUtil.getSoundsAndChances(workType.sound), workType.frame_sound);
                }
            } else if (workType.direction == -1) {
                //effect work
                forceUnitState(UnitStateDefinitions.STOP, direction);
                workAnimation = effectsManager.createAnimation(workType.name, this);
                // The effect sprite is flipped for directions whose id is at or above SW's id.
                workAnimation.getSpriteModel().getTextureInfo().setFlip(direction.getDirectionId() >= Direction.SW.getDirectionId());
            } else {
                TexturePack pack;
                // direction was stored at the top of this method, so getDirection here already
                // returns the new direction.
                if (workType.direction == 8) {
                    //directed animated work
                    pack = TexturePack.getTexture("work/" + workType.name + "_" + getDirection().getDirectionName());
                } else {
                    //static animated work
                    pack = TexturePack.getTexture("work/" + workType.name);

                }
                // Overwrites textureInfo with the work texture. forceUnitState later restores a
                // state texture through getTextureInfo.
                textureInfo = new TextureInfo(pack);
                spriteModel.setTextureInfo(textureInfo);
                spriteModel.setTextureNumber(0);
                if (params.scale != 1) {
                    spriteModel.scale(params.scale);
                }

                AnimationModifier modifier;
                if (workType.sound == null) {
                    modifier = new AnimationModifier(ctx, frame_length);
                } else {
                    modifier = new AnimationModifier(ctx, frame_length, workType.sound, workType.frame_sound);
                }

                // Same split as for ATTACK: 1800 becomes frequency 1500 plus a pause of 300, while
                // values up to 1500 apply directly.
                if (frequency != -1) {
                    if (frequency > 1500) {
                        modifier.updateFrequency(1500);
                        modifier.setPauseTime(frequency - 1500);
                    } else {
                        modifier.updateFrequency(frequency);
                    }
                }
                spriteModel.setAnimateModifier(modifier);
            }
        } else {
            if (this.currentWorkType != null) {
                L.d("stop working ");
                currentWorkType = null;
                forceUnitState(UnitStateDefinitions.STOP, direction);
            }
        }
    }

    public boolean showOnMiniMap() {
        return params.displayOnMiniMap;
    }

    /**
     * Makes a new instance of the same subclass by reflection. The subclass needs a public
     * constructor taking GameContext, since getConstructor finds only public ones. The copy shares
     * this params object and still needs init; any failure is logged and yields null.
     */
    public EntityView create() {
        try {
            Constructor<? extends EntityView> constructor = getClass().getConstructor(GameContext.class);
            EntityView view = constructor.newInstance(ctx);
            view.params = params;
            return view;
        } catch (Exception e) {
            L.error("exception", e);
            return null;
        }
    }

    public String getSpec() {
        return params.spec;
    }

    /**
     * Showing creates the icon offset from viewPosition by STATE_ICON_VCENTER, or resets an
     * existing one to frame 0. Hiding removes the icon from the foreground layer and forgets it.
     */
    public void setQuestReady(boolean show) {
        if (show) {
            if (questIcon == null) {
                questIcon = new Icon(ctx, new TextureInfo(CommonPack.QUEST_ICONS, 0), V2d.add(viewPosition, new V2d(0, ClientGS.settings.STATE_ICON_VCENTER)));
                ctx.getLayerManager().getForegroundLayer().addPlayable(questIcon);
            } else {
                questIcon.setTexture(new TextureInfo(CommonPack.QUEST_ICONS, 0));
            }
        } else {
            ctx.getLayerManager().getForegroundLayer().remove(questIcon);
            questIcon = null;
        }
    }

    /**
     * Always replaces any quest icon with a new one on frame 1 at the same spot.
     */
    public void setQuestLevel() {
        if (questIcon != null) {
            ctx.getLayerManager().getForegroundLayer().remove(questIcon);
        }
        questIcon = new Icon(ctx, new TextureInfo(CommonPack.QUEST_ICONS, 1), V2d.add(viewPosition, new V2d(0, ClientGS.settings.STATE_ICON_VCENTER)));
        ctx.getLayerManager().getForegroundLayer().addPlayable(questIcon);
    }

    /**
     * Adds a range icon to the menu when range is positive and none is shown. Its size spans range
     * tiles on each side plus the view width: range 3, TILE_SIZE 32 and width 64 give 3*32*2+64 =
     * 256. Returns true only when an icon was added.
     */
    private boolean showRange() {
        if (range <= 0 || contextButtons.contains(rangeIcon)) {
            return false;
        }
        rangeIcon = new Icon(ctx, new TextureInfo(CommonPack.TOWER_RANGE), getCenter() != null ? getCenter() : new V2d());
        rangeIcon.getSpriteModel().setRequestedSize(new V2d(range * ClientGS.settings.TILE_SIZE * 2 + getViewSize().getX()));
        contextButtons.add(rangeIcon);
        return true;
    }

    /**
     * Keeps the shadow frame in step with the sprite frame. When isMMORTS() holds, a positive
     * number attaches the animations that init skipped.
     */
    public void changeTexture(int textureNumber) {

        getSpriteModel().setTextureNumber(textureNumber);
        if (shadowTexture != null) {
            shadowTexture.setPosition(textureNumber);
        }
        if (GS.isMMORTS()) {
            if (textureNumber > 0) {
                attachAnimation();
            }
        }
    }

    public V2d getCenter() {
        return params.center;
    }

    public void setCurrentAttackSound(String currentAttackSound) {
        L.d("setCurrentAttackSound=" + currentAttackSound);
        this.currentAttackSound = currentAttackSound;
    }

    public void hideLifeBar() {
        foreGroundPlayables.remove(lifeBar);
    }

    public void showLifeBar() {
        if (!foreGroundPlayables.contains(lifeBar)) {
            foreGroundPlayables.add(lifeBar);
        }
    }

    /**
     * Creates the 'state<id>' animation. With a positive time it loops, and a SpellEndEvent is
     * scheduled after time*1000 (time 3 gives 3000). Otherwise it plays once and drops out of
     * playables through its frame action, while a SpellEndEvent after 16*50 = 800 removes it from
     * stateIcons.
     */
    public void showStateIcon(int state, int time) {
        Icon animation = effectsManager.createAnimation("state" + state, null);
        if (animation != null) {
            AnimationModifier animationModifier = ((AnimationModifier) animation.getSpriteModel().getAnimationModifier());
            if (time > 0) {
                animationModifier.setLoop(true);
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(animation), time * 1000L);
            } else {
                animationModifier.setLoop(false);
                animationModifier.setFrameAction(Integer.MAX_VALUE, () -> playables.remove(animation));
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(animation), 16 * 50L);
            }
            playables.add(animation);
            stateIcons.add(animation);
            updateStateIcons();
        }
    }

    /**
     * Spreads the icons in a row centred on zero, hCenter apart. With hCenter 20, three icons land
     * at -20, 0 and 20 (-3/2 truncates to -1). Two land at -10 and 10 thanks to the half-step
     * added for even counts.
     */
    private void updateStateIcons() {
        int vCenter = ClientGS.settings.STATE_ICON_VCENTER;
        int hCenter = ClientGS.settings.STATE_ICON_HCENTER;
        for (int i = 0; i < stateIcons.size(); i++) {
            int x = -stateIcons.size() / 2 * hCenter + i * hCenter;
            if (stateIcons.size() % 2 == 0) {
                x += hCenter / 2;
            }
            stateIcons.get(i).setPosition(new V2d(x, vCenter));
        }
    }

    /**
     * Delegates to the listener, so setContextMenuListener must have been called first.
     */
    private void showContextMenu() {
        contextMenuListener.getContextMenu(this);
    }

    /**
     * Lays out one Button per action id around the entity. showRange is evaluated first in the
     * condition, so the range icon is added even when cm is empty. The shared flag is set if
     * either the range icon or the list produced something.
     */
    public void displayContextMenu(ArrayList<Integer> cm, V2d screenSize, V2d mapSize) {
        if (showRange() || !cm.isEmpty()) {
            contextMenuShown = true;
        }

        // Under SHOW_AFTER_CLICK, the first menu reveals the life bar and lifts noLabel.
        if (!foreGroundPlayables.contains(lifeBar) && params.showLifeBar == ShowLifeBar.SHOW_AFTER_CLICK) {
            noLabel = false;
            foreGroundPlayables.add(lifeBar);
            updateLabel();
        }

        V2d buttonSize = new V2d(UIHelper.calculateIconSize(screenSize));
        if (GS.isMMORTS()) {
            buttonSize.mul(0.8);
        }
        // Spacing comes from the icon size: a button width of 64 gives (int)(64/1.0666666) = 60
        // when isMMORTS() is false. When it is true, the menu is also shifted by 0.7 of the width.
        int verticalInterval = (int) (buttonSize.getX() / (GS.isMMORTS() ? 0.9 : 1.0666666));
        int moveUp = GS.isMMORTS() ? (int) (buttonSize.getX() * 0.7) : 0;
        // Entities whose y exceeds mapSize.y/TILE_SIZE - 5 get an offset of -3.5 intervals
        // instead, such as -210 for an interval of 60.
        boolean moveDown = position.getY() > mapSize.getY() / ClientGS.settings.TILE_SIZE - 5;
        if (moveDown) {
            moveUp = (int) (verticalInterval * -3.5);
        }
        int row = contextMenuStartRow;
        int col = -1;
        // A single button sits at (0, row*interval). Two buttons sit half an interval to either
        // side at one interval. Three or more fill rows of three at columns -1, 0 and 1, starting
        // at contextMenuStartRow.
        for (int i = 0; i < cm.size(); i++) {
            V2d position = new V2d(0, verticalInterval * row);
            if (cm.size() > 1) {
                if (cm.size() == 2) {
                    position = new V2d((i == 0 ? -verticalInterval : verticalInterval) / 2, verticalInterval);
                } else {
                    position = new V2d(verticalInterval * col, verticalInterval * row);
                    col++;
                    if (col == 2) {
                        row++;
                        col = -1;
                    }
                }
            }
            if (moveUp != 0) {
                position.setY(position.getY() + moveUp);
            }
            if (params.center != null) {
                position.add(params.center);
            }
            int actionId = cm.get(i);
            Button button = new Button(ctx, new TextureInfo(CommonPack.CONTEXT_BUTTONS, actionId), position);
            addContextButton(button, buttonSize);
            // A click runs the action through the listener and closes the menu; returning true
            // marks it handled.
            button.setOnClickListener(() -> {
                contextMenuListener.execute(this, actionId);
                clearContextButtons();
                return true;
            });
        }
    }

    private void addContextButton(Button button, V2d size) {
        button.getSpriteModel().setContainsRelativePositioning(true);
        contextButtons.add(button);
        button.getSpriteModel().setRequestedSize(size);
    }

    /**
     * The shared flag is reset only when this entity actually had buttons, so clearing an entity
     * with no menu leaves another entity's flag alone.
     */
    private void clearContextButtons() {
        if (!contextButtons.isEmpty()) {
            contextButtons.clear();
            contextMenuShown = false;
        }
    }

    /**
     * Returns false when no listener is set.
     */
    protected boolean isNearHero(V2d position) {
        if (contextMenuListener != null) {
            return contextMenuListener.isNearHero(position);
        }
        return false;
    }

    public V2d getViewSize() {
        return params.viewSize;
    }

    public void setPosition(V2d position) {
        this.position.setXY(position);
    }

    public String getAnimation() {
        return params.animation;
    }

    /**
     * When isMMORTS() is false, plays one ATTACK cycle facing the target. The final-frame action
     * then restores the running work or the previous state, both with the direction from before
     * the throw.
     */
    public void throwSomething(V2d to) {
        if (!GS.isMMORTS()) {
            UnitState old = this.state;
            final Direction direction = getDirection();
            Direction newDirection = Direction.getDirection(getSpriteModel().getPosition().toV2d(), to);
            changeUnitState(UnitStateDefinitions.ATTACK, newDirection);
            ((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(false);
            ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(Integer.MAX_VALUE, () -> {
                if (currentWorkType != null) {
                    startWorking(currentWorkType, direction);
                } else {
                    changeUnitState(old, direction);
                }
            });
        }
    }

    public boolean hasEffect(int e) {
        return effects.contains(e);
    }

    public void addEffect(int effectId) {
        effects.add(effectId);
    }

    public void removeEffect(int effectId) {
        effects.remove(effectId);
    }

    /**
     * Adds or removes the shadow from this entity's children without adding it twice.
     */
    public void updateShadow(boolean visible) {
        if (shadowIcon != null) {
            if (visible) {
                if (!getContainedPlayables().contains(shadowIcon)) {
                    add(shadowIcon);
                }
            } else {
                getContainedPlayables().remove(shadowIcon);
            }
        }
    }

    public String getName() {
        return params.name;
    }

    /**
     * Stores the value for later state changes and applies it now. In ATTACK or during work,
     * anything above 1500 is split into 1500 plus a pause, so 2500 gives a pause of 1000.
     * Otherwise it applies directly with no pause.
     */
    public void setAnimationFrequency(int time) {
        frequency = time;
        if (spriteModel.getAnimationModifier() == null) {
            return;
        }
        AnimationModifier animationModifier = ((AnimationModifier) spriteModel.getAnimationModifier());
        animationModifier.setPauseTime(0);
        if ((state == UnitStateDefinitions.ATTACK || currentWorkType != null) && time > 1500) {
            ((AnimationModifier) spriteModel.getAnimationModifier()).updateFrequency(1500);
            ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(time - 1500);
        } else {
            animationModifier.updateFrequency(time);
        }
    }

    /**
     * Foreground icons added here are positioned relative to this entity.
     */
    public void addForeground(Icon icon) {
        getForeGroundPlayables().add(icon);
        icon.getSpriteModel().setContainsRelativePositioning(true);
    }

    private UnitState getUnitState() {
        return state;
    }

    protected Direction getDirection() {
        return direction;
    }

    public void addLight(GameLight light) {
        this.light = light;
    }

    public void castingSpell(boolean b) {
    }

    @Override
    public boolean drawParentFirst() {
        return false;
    }

    public ArrayList<Playable> getContextButtons() {
        return contextButtons;
    }

    public ArrayList<Playable> getForeGroundPlayables() {
        return foreGroundPlayables;
    }

    public int getId() {
        return id;
    }

    public GameLight getLight() {
        return light;
    }

    public TextLabel getNameLabel() {
        return nameLabel;
    }

    public V2d getPosition() {
        return position;
    }

    public String getSpecialCharacters() {
        return specialCharacters;
    }

    public int getSpeed() {
        return speed;
    }

    public Playable getTargetIcon() {
        return targetIcon;
    }

    /**
     * Subclasses map each UnitState to a texture; init and forceUnitState call this for every
     * state change.
     */
    public abstract TextureInfo getTextureInfo(UnitState state);

    public String getUId() {
        return UId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void hideLabel(boolean b) {
        noLabel = b;
    }

    /**
     * True only when a label exists and is not suppressed by noLabel.
     */
    public boolean isLabelVisible() {
        return nameLabel != null && !noLabel;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isWoman() {
        return false;
    }

    public void setContextMenuListener(ContextMenuListener contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(EntityViewParams params) {
        this.params = params;
    }

    public void setRange(int r) {
        range = r;
    }

    public void setRunOnAttack(Runnable r) {
        runOnAttack = r;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
