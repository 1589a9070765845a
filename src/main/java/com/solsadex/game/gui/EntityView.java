/*
 * Draws one game entity and its overlays, and drives its animation state from movement, combat,
 * work and click events. Callers set up texture, animation names, animations manager, center and
 * sizes, and then call init, which builds the sprite and the life bar; the state methods need that
 * sprite. State changes go through changeUnitState/forceUnitState. While a walk slide is running,
 * stop and attack are queued in nextState and applied when onEvent receives
 * MOVE_MODIFIER_FINISHED. Overlays such as the life bar, mana bar, name label, quest icon and
 * target icon live in foreGroundPlayables, and context-menu buttons live in contextButtons. The
 * static contextMenuShown flag is shared by every entity, so only one menu opens per click.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.UnitStateDefinitions;
import com.pelnonor.logic.WeaponType;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.UIHelper;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.GameEvent;
import com.solsadex.game.event.RemovePlayableEvent;
import com.solsadex.game.event.SpellEndEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.LifeBar;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.model.impl.PositionModifier3;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class EntityView extends Playable implements Runnable {
    /**
     * Shared by all instances. displayContextMenu sets it when the range icon was added or at
     * least one action exists, and clearContextButtons resets it only when the entity it is called
     * on actually had buttons.
     */
    public static boolean contextMenuShown;
    /**
     * Grid position in 32-pixel cells: init multiplies it by 32 in the non-centered branch, and
     * walk measures moves of up to 2 between successive values.
     */
    protected V2d position = new V2d();
    /**
     * Optional pixel offset added to the life bar, name label, target icon, context buttons and
     * click area, so they line up with an off-center sprite.
     */
    protected V2d center;
    protected String clanName;
    /**
     * One or more animation names separated by '&'. init creates one icon per name, so
     * animationsManager must be set before init when this is non-null.
     */
    protected String animation;
    protected AnimationsManager animationsManager;
    protected ArrayList<String> composition;
    protected TextLabel nameLabel;
    protected V2d viewPosition;
    protected V2d texturePosition;
    protected TextureInfo textureInfo;
    protected boolean visible;
    protected String spec;
    protected String atlasName;
    protected boolean walkWithWeapon;

    /**
     * Sound name mapped to an integer and handed to AnimationModifier.setSound on each attack;
     * setAttackSound always stores a single entry with value 10.
     */
    protected HashMap<String, Integer> attackSound = null;
    protected String deathSound = SoundDefinitions.DEATH.getName();
    protected String stopSound = null;

    /**
     * nextState and nextDirection hold a stop or attack requested during a walk slide; onEvent
     * applies them once the slide finishes, unless the entity is working.
     */
    private Direction nextDirection;
    private UnitStateDefinitions nextState;
    protected UnitState state = UnitStateDefinitions.STOP;
    protected Direction direction = Direction.S;
    /**
     * -1 means updateLabel leaves out the "(level)" part.
     */
    protected Integer level = -1;
    /**
     * -1 keeps the texture's own size; any other value becomes a square requested size in init.
     */
    protected int resize = -1;
    /**
     * Passed to the attack AnimationModifier as its pause time each time ATTACK is entered.
     */
    protected int pauseTime = -1;
    private int speed;
    protected LifeBar lifeBar;
    /**
     * Vertical life-bar offset, used only outside alpha/omega games, where 24 is used instead.
     */
    protected int hpBarMargin = 32;
    private ContextMenuListener contextMenuListener;
    private boolean noLabel;
    protected boolean centerTexture = false;
    protected ShowLifeBar showLifeBar = ShowLifeBar.SHOW;
    protected boolean displayOnMiniMap = true;
    private TextureInfo iconTextureInfo;
    private V2d iconPosition;
    protected int range;
    protected String currentAttackSound;
    protected WorkType currentWorkType;
    protected ManaBar manaBar;
    protected Icon questIcon;
    protected Icon rangeIcon;
    /**
     * First row used when three or more context actions are laid out in a grid.
     */
    protected int contextMenuStartRow = 1;
    protected EntityView target;
    protected MissileType missileType;
    /**
     * When set, replaces the 75% click area that onEvent otherwise derives from the sprite size.
     */
    private V2d clickSize;


    public EntityView(GameContext ctx) {
        super(ctx);
    }

    protected ArrayList<Playable> contextButtons = new ArrayList<>();
    protected ArrayList<Playable> foreGroundPlayables = new ArrayList<>();

    public ArrayList<Playable> getForeGroundPlayables() {
        return foreGroundPlayables;
    }

    public String getAtlasName() {
        return atlasName;
    }

    public abstract TextureInfo getTextureInfo(UnitState state);

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Default footprint of 32x32. In the non-centered branch of init it offsets the sprite by half
     * its size, and showRange adds its width to the range diameter.
     */
    protected V2d viewSize = V2d.V32;

    /**
     * Must run after the position, texture and flag setters, because it reads them once. Example,
     * non-centered: position (3,4) with a 32x32 view gives (96,128) plus (16,16), which is
     * (112,144), and any texturePosition is added on top.
     */
    public void init() {
        if (centerTexture) {
            viewPosition = SpriteModel.toSpriteModelPosition(position);
            // Non-OMEGA games shift the sprite 16 pixels down. walk applies the same shift, so a
            // unit does not jump when it first moves.
            if (GS.gameType != GAME.OMEGA)
                viewPosition.add(0, 16);
        } else {
            viewPosition = V2d.mul(position, 32);
            viewPosition.add(V2d.div(getViewSize(), 2));
        }
        if (texturePosition != null) {
            viewPosition.add(texturePosition);
        }
        // Subclasses choose the texture for the current state (STOP at first). A null texture
        // yields an untextured sprite that has only a position.
        textureInfo = getTextureInfo(getUnitState());
        if (textureInfo != null) {
            spriteModel = new SpriteModel(textureInfo, viewPosition);
        } else {
            spriteModel = new SpriteModel(viewPosition);
        }
        if (resize != -1) {
            spriteModel.setRequestedSize(new V2d(resize));
        }
        if (animation != null) {
            String[] animationNames = animation.split("&");

            for (int i = 0; i < animationNames.length; i++) {
                Icon icon = animationsManager.createAnimation(animationNames[i]);
                playables.add(icon);
            }
        }
        // The life bar is always created so changeLife and getLife work, but it is drawn only if
        // it ends up in foreGroundPlayables.
        lifeBar = new LifeBar(ctx, 7);
        lifeBar.setPosition(new V2d(0, GS.isAlphaOrOmega() ? 24 : hpBarMargin));
        if (center != null) {
            lifeBar.getSpriteModel().getPosition().add(center);
        }
        // With SHOW_AFTER_CLICK the bar is added later, by the first displayContextMenu call; with
        // other values it is not added here.
        if (showLifeBar == ShowLifeBar.SHOW)
            foreGroundPlayables.add(lifeBar);
        if (iconTextureInfo != null) {
            Icon icon = new Icon(ctx, iconTextureInfo, new V2d(iconPosition));
            foreGroundPlayables.add(icon);
        }
    }

    public Direction getDirection() {
        return direction;
    }

    public UnitState getUnitState() {
        return state;
    }

    /**
     * Default of 100 for every state; forceUnitState uses it as the frame duration, and subclasses
     * may override it per state.
     */
    public int getAnimationFrameLength(UnitState state) {
        return 100;
    }

    /**
     * Always restarts the animation, even for the same state. It rewinds to frame 0 and loads the
     * state's texture. A single-frame texture drops both modifiers, which also stops a running
     * walk slide. Otherwise the existing AnimationModifier is reused but its frame action and
     * sound are reset, so settings from an earlier attack don't leak into the new state.
     */
    protected void forceUnitState(UnitState state, Direction direction) {
        this.state = state;
        this.direction = direction;
        spriteModel.setTextureNumber(0);
        spriteModel.setTextureInfo(getTextureInfo(state));
        if (spriteModel.getTextureInfo().getLength() == 1) {
            spriteModel.setAnimateModifier(null);
            spriteModel.setPositionModifier(null);
        } else {
            // DEATH plays once and stays on its last frame; every other state loops.
            boolean loop = (state != UnitStateDefinitions.DEATH);
            // Only WALK keeps a running position modifier; any other state ends the slide at once.
            if (state != UnitStateDefinitions.WALK) {
                if (spriteModel.getPositionModifier() != null) {
                    spriteModel.setPositionModifier(null);
                }
            }
            int frameLength = getAnimationFrameLength(state);

            if (spriteModel.getAnimationModifier() == null) {
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, frameLength, loop));
            } else {
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameDuration(frameLength);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(loop);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setFrameAction(-1, null);
                ((AnimationModifier) spriteModel.getAnimationModifier()).setNullSound();
            }
            // For a non-DEFAULT missile, run() is fired halfway through the attack. For example,
            // an 8-frame attack launches the missile at frame 4.
            if (state == UnitStateDefinitions.ATTACK) {
                if (attackSound != null) {
                    ((AnimationModifier) spriteModel.getAnimationModifier()).setSound(attackSound);
                }
                ((AnimationModifier) spriteModel.getAnimationModifier()).setPauseTime(pauseTime);
                if (missileType != MissileType.DEFAULT) {
                    ((AnimationModifier) spriteModel.getAnimationModifier())
                            .setFrameAction(spriteModel.getTextureInfo().getLength() / 2, this);
                }
            }
        }
    }

    /**
     * Skips the reset when neither state nor direction changed, so repeated calls don't restart
     * the current animation from frame 0.
     */
    public void changeUnitState(UnitState state, Direction direction) {
        if (this.state != state || this.direction != direction) {
            forceUnitState(state, direction);
        }
    }

    /**
     * A move whose calcDistance result is at most 2 slides at speed with a WALK animation; a
     * longer one jumps straight there and shows STOP. viewPosition is set to the destination at
     * once, even while the sprite is still sliding.
     */
    public void walk(V2d position) {
        // Clearing the work type lets the MOVE_MODIFIER_FINISHED handler apply a queued stop or
        // attack when this slide ends.
        currentWorkType = null;
        boolean shortMove = Calculator.calcDistance(this.position, position) <= 2;
        Direction newDirection = Direction.getDirection(this.position, position);
        this.position = position;
        V2d spritePosition = SpriteModel.toSpriteModelPosition(position);
        if (GS.gameType != GAME.OMEGA)
            spritePosition.add(0, 16);
        if (shortMove) {
            // The state change comes before the new modifier is set, because forceUnitState
            // removes the modifier when the walk texture has a single frame.
            changeUnitState(UnitStateDefinitions.WALK, newDirection);
            spriteModel.setPositionModifier(new PositionModifier3(spritePosition, speed, this, ctx));
        } else {
            // Any unfinished slide is dropped first so the jump isn't overridden by the old
            // modifier.
            spriteModel.setPositionModifier(null);
            changeUnitState(UnitStateDefinitions.STOP, newDirection);
            spriteModel.setPosition(spritePosition);
        }
        viewPosition = spritePosition;
    }

    /**
     * While sliding, the stop is queued and keeps the current direction; without a slide it takes
     * effect immediately.
     */
    public void stop() {
        if (spriteModel.getPositionModifier() == null) {
            changeUnitState(UnitStateDefinitions.STOP, direction);
        } else {
            nextState = UnitStateDefinitions.STOP;
            nextDirection = direction;
        }
    }

    public void attack(Direction direction) {
        if (spriteModel.getPositionModifier() == null) {
            changeUnitState(UnitStateDefinitions.ATTACK, direction);
        } else {
            nextState = UnitStateDefinitions.ATTACK;
            nextDirection = direction;
        }
    }

    public boolean isWoman() {
        return false;
    }

    /**
     * Order matters: the menu is cleared, the death animation starts, and the overlays go. The
     * view then moves from the units layer to the graves layer, and a RemovePlayableEvent after
     * GS.DEATH_TIME lets onEvent take it out of the graves layer.
     */
    public void death(boolean allowSound) {
        clearContextButtons();
        if (allowSound) {
            ctx.getEffectsManager().playSound(deathSound);
        }
        changeUnitState(UnitStateDefinitions.DEATH, direction);
        foreGroundPlayables.remove(lifeBar);
        if (targetIcon != null)
            foreGroundPlayables.remove(targetIcon);
        if (this.getSpriteModel() != null) {
            ctx.getLayerManager().getUnitsLayer().remove(this);
            ctx.getLayerManager().getGravesLayer().addPlayable(this);
            ctx.getTaskExecutor().addTask(this, new RemovePlayableEvent(this), GS.DEATH_TIME);
        }
    }

    @Override
    public boolean drawParentFirst() {
        return false;
    }

    @Override
    public boolean onEvent(Event event) {
        // Scheduled by death: removes the dead entity from the graves layer.
        if (event.getEventType() == Event.REMOVE_PLAYABLE) {
            ctx.getLayerManager().getGravesLayer().remove(((RemovePlayableEvent) event).getPlayable());
            return true;
        } else if (event.getEventType() == GameEvent.SPELL_END) {
            Playable animation = ((SpellEndEvent) event).getAnimation();
            playables.remove(animation);
            if (stateIcons.contains(animation)) {
                stateIcons.remove(animation);
                updateStateIcons();
            }
            return true;
        } else if (event.getEventType() == Event.SINGLE_CLICK) {
            // Context buttons are tested before the entity itself, so a click on a menu item
            // triggers the item and does not toggle the menu.
            for (int i = 0; i < contextButtons.size(); i++) {
                V2f buttonPosition = contextButtons.get(i).getSpriteModel().getPosition();
                buttonPosition.add(getSpriteModel().getPosition());
                if (Calculator.contains(buttonPosition, contextButtons.get(i).getSpriteModel().getRequestedSize(), ((UIEvent) event).getShiftedPosition())) {
                    if (contextButtons.get(i) instanceof Button) {
                        ((Button) contextButtons.get(i)).click();
                        return true;
                    }
                }
            }
            V2d viewSize;
            if (spriteModel.getTextureInfo() != null) {
                viewSize = spriteModel.getRequestedSize();
            } else {
                viewSize = getViewSize();
            }
            // The click area is 75% of the sprite size. For example, 64x64 gives 48x48; clickSize
            // replaces this when set.
            V2d sensitive = new V2d((int) (viewSize.getX() * 0.75), (int) (viewSize.getY() * 0.75));
            V2f position = spriteModel.getPosition();
            if (center != null) {
                position = V2f.add(position, center);
            }
            // A hit on the entity opens its menu only if no menu is open anywhere. Otherwise, and
            // on a miss, this entity's buttons are cleared and the method falls through to return
            // false.
            if (Calculator.contains(position, clickSize != null ? clickSize : sensitive, ((UIEvent) event).getShiftedPosition())) {
                if (!contextMenuShown) {
                    showContextMenu();
                    return true;
                } else {
                    clearContextButtons();
                }
            } else {
                clearContextButtons();
            }
        } else if (event.getEventType() == Event.MOVE_MODIFIER_FINISHED) {
            // Applies a queued stop or attack once the slide ends. Nothing queued is applied while
            // a work type is active.
            if (nextState != null && currentWorkType == null) {
                changeUnitState(nextState, nextDirection);
                nextState = null;
            }
        }
        return false;
    }

    /**
     * A life of -1 removes the bar from view; any other value is passed to the bar.
     */
    public void changeLife(int life) {
        if (lifeBar != null) {
            if (life == -1) {
                foreGroundPlayables.remove(lifeBar);
            } else {
                lifeBar.setLife(life);
            }
        }
    }

    public int getLife() {
        if (lifeBar != null) {
            return lifeBar.getLife();
        }

        return 0;
    }

    /**
     * Runs as the attack animation's frame action, set up in forceUnitState; it launches a missile
     * only while a target is set.
     */
    @Override
    public void run() {
        if (target != null) {
            new Missile(ctx, this, target, LogicGS.MISSILE_SPEED, missileType);
        }
    }

    /**
     * FISH, KNIFE and AXE fire at once at speed 16. The unit plays one non-looping attack facing
     * the missile, and on the last frame it resumes its work or returns to the state and direction
     * captured here. Other non-DEFAULT types are only stored, so later attack animations fire them
     * through run(). DEFAULT leaves the stored type unchanged.
     */
    public void setTarget(EntityView target, MissileType missileType) {
        this.target = target;
        if (missileType == MissileType.FISH || missileType == MissileType.KNIFE || missileType == MissileType.AXE) {
            Missile missile = new Missile(ctx, this, target, 16, missileType);
            UnitState currentState = this.state;
            Direction currentDirection = this.getDirection();
            changeUnitState(UnitStateDefinitions.ATTACK, missile.getDirection());
            ((AnimationModifier) spriteModel.getAnimationModifier()).setLoop(false);
            ((AnimationModifier) spriteModel.getAnimationModifier()).
                    setFrameAction(getSpriteModel().getTextureInfo().getLength(), new Runnable() {
                        @Override
                        public void run() {
                            if (currentWorkType != null) {
                                startWorking(currentWorkType, currentDirection);
                            } else {
                                changeUnitState(currentState, currentDirection);
                            }
                        }
                    });
        } else {
            if (missileType != MissileType.DEFAULT) {
                this.missileType = missileType;
            }
        }
    }

    /**
     * Detaches every child and the menu, then removes the view from the units layer if its sprite
     * is textured, or else from the foreground layer.
     */
    public void remove() {
        playables.clear();
        foreGroundPlayables.clear();
        clearContextButtons();
        if (getSpriteModel().getTextureInfo() != null) {
            ctx.getLayerManager().getUnitsLayer().remove(this);
        } else {
            ctx.getLayerManager().getForegroundLayer().remove(this);
        }
    }

    public void castingSpell() {

    }

    /**
     * Spell 6 uses "flames"; any other id maps to "magic_animation" plus the id, for example 3
     * gives "magic_animation3". A missing animation is ignored.
     */
    public void castSpell(int spellId, int time) {
        Icon magicAnimation = animationsManager.createAnimation(spellId == 6 ? "flames" : "magic_animation" + spellId);
        if (magicAnimation != null) {
            // A positive time is in seconds: a SpellEndEvent after time*1000 ms removes the
            // animation. Otherwise it removes itself after playing its frames once.
            if (time > 0) {
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(magicAnimation), time * 1000);
            } else {
                ((AnimationModifier) magicAnimation.getSpriteModel().getAnimationModifier()).
                        setFrameAction(magicAnimation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
                            @Override
                            public void run() {
                                playables.remove(magicAnimation);
                            }
                        });
            }
            playables.add(magicAnimation);
        }
    }

    public WeaponType getWeaponType() {
        return WeaponType.SWORD;
    }

    /**
     * Mana is clamped to the maximum, so 120 of 100 shows as 100. A maximum of 0 or less changes
     * nothing, not even an existing bar. The bar is created on first use at height 36.
     */
    public void setMana(int mana, int maxMana) {
        if (mana > maxMana) {
            mana = maxMana;
        }
        if (maxMana > 0) {
            if (manaBar == null) {
                manaBar = new ManaBar(ctx, maxMana);
                manaBar.setPosition(new V2d(0, 36));
                foreGroundPlayables.add(manaBar);
            }
            manaBar.setMaxMana(maxMana);
            manaBar.setMana(mana);
        }
    }

    public void setAnimationManager(AnimationsManager animationsManager) {
        this.animationsManager = animationsManager;
    }

    public String getUId() {
        return UId;
    }

    /**
     * Also rebuilds the name label, because the label text includes this id.
     */
    public void setUId(String uId) {
        UId = uId;
        updateLabel();
    }

    /**
     * Each call toggles: the first creates the icon at center, or at the origin when there is no
     * center, and the next call drops it. The texture source depends on alpha/omega mode.
     */
    public void switchTargetIcon() {
        if (targetIcon == null) {
            targetIcon = new Icon(ctx,
                    GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.UI_CONTROLLS, 10) : new TextureInfo(RpgPack.CONTEXT_BUTTONS, RpgCategory.TARGET),
                    center != null ? center : new V2d(0, 0),
                    true);
        } else {
            targetIcon = null;
        }
    }

    public String getClanName() {
        return clanName;
    }

    public void setClanName(String clanName) {
        this.clanName = clanName;
        updateLabel();
    }

    public TextLabel getNameLabel() {
        return nameLabel;
    }

    public String getLabel() {
        return nameLabel.getText();
    }

    public void setLabelColor(int color) {
        this.labelColor = color;
        if (nameLabel != null) {
            nameLabel.setColor(labelColor);
        }
    }

    public void setLevel(int level) {
        this.level = level;
        updateLabel();
    }

    public void setSpecialCharacters(String c) {
        this.specialCharacters = c;
        updateLabel();
    }

    /**
     * Builds "[clan] UId(level)special". For example, clan "Red", id "bob", level 5 and "*" give
     * "[Red] bob(5)*". An empty result leaves any existing label untouched. Once hideLabel has
     * run, or the label was created under SHOW_AFTER_CLICK, calls do nothing until
     * displayContextMenu clears noLabel.
     */
    protected void updateLabel() {
        if (noLabel) {
            return;
        }
        String label = "";
        if (UId != null) {
            label += UId;
        }

        if (level != -1) {
            label += "(" + level + ")";
        }

        if (clanName != null) {
            label = "[" + clanName + "] " + label;
        }

        if (specialCharacters != null) {
            label += specialCharacters;
        }

        if (!label.equals("")) {
            // The first non-empty text creates the label and returns; later calls only replace its
            // text and keep its color.
            if (nameLabel == null) {
                // Alpha/omega games use a 12-point bold font; others use the default font at 20.
                TextInfo textInfo = new TextInfo(label, GS.isAlphaOrOmega() ? 12 : 20, -1,
                        GS.isAlphaOrOmega() ? ClientGS.getDefaultBoldFont() : ClientGS.getDefaultFont());
                textInfo.setAlign(TextAlign.CENTER);
                nameLabel = new TextLabel(ctx, textInfo, new V2d(0,
                        (GS.isAlphaOrOmega() ? -8 : -18) + labelMargin));
                nameLabel.getSpriteModel().setShiftable(true);
                nameLabel.getSpriteModel().setContainsRelativePositioning(true);
                if (center != null) {
                    nameLabel.getSpriteModel().getPosition().add(center);
                }
                // Under SHOW_AFTER_CLICK the label is created but not shown, and noLabel blocks
                // updates until the entity is clicked.
                if (showLifeBar != ShowLifeBar.SHOW_AFTER_CLICK) {
                    foreGroundPlayables.add(nameLabel);
                } else {
                    noLabel = true;
                }
                return;
            }
            if (nameLabel != null) {
                nameLabel.setText(label, nameLabel.getColor());
            }
        }
    }

    public boolean isLabelVisible() {
        return (nameLabel != null && !noLabel);
    }

    public void hideLabel() {
        noLabel = true;
    }

    public boolean isWorking() {
        return currentWorkType != null;
    }

    /**
     * In alpha/omega games, building, mining and felling reuse the attack animation and FINISHED
     * shows STOP. Any other type ends work without changing the animation.
     */
    public void startWorking(WorkType workType, Direction direction) {
        this.direction = direction;
        currentWorkType = workType;
        if (GS.isAlphaOrOmega()) {
            if (workType == WorkType.BUILDING || workType == WorkType.MINING || workType == WorkType.FELLING
            ) {
                forceUnitState(UnitStateDefinitions.ATTACK, direction);
            } else {
                if (workType == WorkType.FINISHED) {
                    forceUnitState(UnitStateDefinitions.STOP, direction);
                } else {
                    currentWorkType = null;
                }

            }
            return;
        }
        // currentWorkType was just set from workType, so this branch runs for every non-null type
        // except FINISHED; passing null ends work and keeps the current animation.
        if (workType != WorkType.FINISHED && currentWorkType != null) {
            if (workType == WorkType.MINING) {
                // Each work type loads a 96-pixel sheet for the current direction. The sheet is
                // written into this entity's textureInfo object, and the sprite is then pointed
                // back at that object.
                TexturePack texturePack = TexturePack.getTexture("work/mining_" + getDirection().getDirectionName(), V2d.V96);
                textureInfo.setTexture(texturePack, 0, 13);
                spriteModel.setTextureInfo(textureInfo);
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, SoundDefinitions.SWORD2.getName(), 7));
            } else if (workType == WorkType.FELLING) {
                TexturePack texturePack = TexturePack.getTexture("work/felling_" + getDirection().getDirectionName(), V2d.V96);
                textureInfo.setTexture(texturePack, 0, 13);
                spriteModel.setTextureInfo(textureInfo);
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, SoundDefinitions.CHOP.getName(), 7));
            } else if (workType == WorkType.BUILDING) {
                TexturePack texturePack = TexturePack.getTexture("work/building_" + getDirection().getDirectionName(), V2d.V96);
                textureInfo.setTexture(texturePack, 0, 9);
                spriteModel.setTextureInfo(textureInfo);
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, SoundDefinitions.SWORD2.getName(), 7));
            } else if (workType == WorkType.FISHING) {
                TexturePack texturePack = TexturePack.getTexture("work/fishing_" + getDirection().getDirectionName(), V2d.V96);
                textureInfo.setTexture(texturePack, 0, 13);
                spriteModel.setTextureInfo(textureInfo);
                AnimationModifier animationModifier = new AnimationModifier(ctx, 100);
                spriteModel.setAnimateModifier(animationModifier);
                // Fishing has no sound and pauses for 5000 between cycles.
                animationModifier.setPauseTime(5000);
            }
        } else {
            if (workType == WorkType.FINISHED) {
                forceUnitState(UnitStateDefinitions.STOP, direction);
            }
            currentWorkType = null;
        }
    }

    public boolean showOnMiniMap() {
        return displayOnMiniMap;
    }

    /**
     * Creates a new instance through a public constructor that takes only a GameContext, and
     * copies its configuration, not its runtime values. Position, id, level, speed, range, resize,
     * texturePosition and attackSound are not copied. Composition, center, clickSize, iconPosition
     * and the animations manager are shared references. The clone still needs init, and any
     * reflection failure prints the trace and returns null.
     */
    @Override
    public EntityView clone() {
        EntityView result = null;
        try {
            Constructor<? extends EntityView> instance = this.getClass().getConstructor(new Class[]{GameContext.class});
            result = instance.newInstance(ctx);

            result.spec = spec;
            result.viewSize = viewSize;
            result.composition = composition;
            result.hpBarMargin = hpBarMargin;
            result.labelColor = labelColor;
            result.labelMargin = labelMargin;
            result.showLifeBar = showLifeBar;
            result.displayOnMiniMap = displayOnMiniMap;
            result.centerTexture = centerTexture;
            result.center = center;
            result.clickSize = clickSize;
            result.animationsManager = animationsManager;
            result.deathSound = deathSound;
            // A fresh TextureInfo is built so work textures written into the clone don't change
            // this entity's textures; it is built only when at least one pack is present.
            if (textureInfo != null && textureInfo.getPacks().size() > 0) {
                result.textureInfo = new TextureInfo(textureInfo.getPack(), textureInfo.getPosition(), textureInfo.getLength());
            }
            result.animation = animation;
            if (iconTextureInfo != null) {
                result.iconTextureInfo = new TextureInfo(iconTextureInfo.getPack(), iconTextureInfo.getPosition(), iconTextureInfo.getLength());
                result.iconPosition = iconPosition;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * Creates the ready icon once and reuses it after that; passing false removes it, and removing
     * it when none exists has no effect.
     */
    public void setQuestReady(boolean ready) {
        if (ready) {
            if (questIcon == null) {
                questIcon = new Icon(ctx, new TextureInfo(RpgPack.QUEST_ICONS, 0), new V2d(0, GS.isAlphaOrOmega() ? 34 : 48));
                foreGroundPlayables.add(questIcon);
            } else {
                questIcon.setTexture(new TextureInfo(RpgPack.QUEST_ICONS, 0));
            }
        } else {
            foreGroundPlayables.remove(questIcon);
            questIcon = null;
        }
    }

    /**
     * Always replaces any existing quest icon with a new one using frame 1.
     */
    public void setQuestLevel() {
        if (questIcon != null) {
            foreGroundPlayables.remove(questIcon);
        }
        questIcon = new Icon(ctx, new TextureInfo(RpgPack.QUEST_ICONS, 1), new V2d(0, GS.isAlphaOrOmega() ? 34 : 48));
        foreGroundPlayables.add(questIcon);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setRange(int range) {
        this.range = range;
    }

    /**
     * The range is in cells, and the diameter covers it on both sides plus the entity width. For
     * example, range 3 with width 32 gives 3*32*2+32 = 224. The icon sits in contextButtons, so
     * clearing the menu also hides it, and it is added only when not already present.
     */
    protected boolean showRange() {
        if (range > 0 && !contextButtons.contains(rangeIcon)) {
            rangeIcon = new Icon(ctx, new TextureInfo(RpgPack.TOWER_RANGE, 0), new V2d());
            rangeIcon.getSpriteModel().setRequestedSize(new V2d(range * 32 * 2 + getViewSize().getX()));
            contextButtons.add(rangeIcon);
            return true;
        }
        return false;
    }

    public void changeTexture(int textureNumber) {
        getSpriteModel().setTextureNumber(textureNumber);
    }

    /**
     * Skeleton textures are skipped outside the editor. The new texture only affects later init or
     * getTextureInfo calls; the current sprite is left as it is.
     */
    public void setTexture(String name, int length, V2d tileSize) {
        if (!(name.startsWith("skeleton/") && !GS.EDITOR)) {
            this.textureInfo = new TextureInfo(TexturePack.getTexture(name, tileSize), length);
        }
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setTextureCentered(boolean center) {
        this.centerTexture = center;
    }

    public void setShowLifeBar(ShowLifeBar showLifeBar) {
        this.showLifeBar = showLifeBar;
    }

    public void setShowOnMiniMap(boolean showOnMiniMap) {
        this.displayOnMiniMap = showOnMiniMap;
    }

    public V2d getCenter() {
        return center;
    }

    public void setCenter(V2d center) {
        this.center = center;
    }

    public void setClickSize(V2d clickSize) {
        this.clickSize = clickSize;
    }

    public void setTexturePosition(V2d texturePosition) {
        this.texturePosition = texturePosition;
    }

    /**
     * Replaces any earlier attack sounds with this single name.
     */
    public void setAttackSound(String attackSound) {
        this.attackSound = new HashMap<>();
        this.attackSound.put(attackSound, 10);
    }

    public void setCurrentAttackSound(String currentAttackSound) {
        this.currentAttackSound = currentAttackSound;
    }

    public void setDeathSound(String deathSound) {
        this.deathSound = deathSound;
    }

    public void hideLifeBar() {
        foreGroundPlayables.remove(lifeBar);
    }

    /**
     * Loads "state" plus the id, for example "state2". A timed icon is removed after time seconds.
     * An untimed one leaves playables after one play-through, and a SpellEndEvent after 800 ms
     * removes it from stateIcons and re-spreads the rest.
     */
    public void showStateIcon(int stateId, int time) {
        Icon stateIcon = animationsManager.createAnimation("state" + stateId);
        if (stateIcon != null) {
            if (time > 0) {
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(stateIcon), time * 1000);
            } else {
                ((AnimationModifier) stateIcon.getSpriteModel().getAnimationModifier()).
                        setFrameAction(stateIcon.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
                            @Override
                            public void run() {
                                playables.remove(stateIcon);
                            }
                        });
                ctx.getTaskExecutor().addTask(this, new SpellEndEvent(stateIcon), 800);
            }
            playables.add(stateIcon);
            stateIcons.add(stateIcon);
            updateStateIcons();
        }
    }

    /**
     * Spaces the icons 20 pixels apart, centered on x = 0 at height 38. Three icons start at
     * -3/2*20 = -20, giving -20, 0 and 20. Two icons start at -20 and get +10, giving -10 and 10.
     */
    private void updateStateIcons() {
        for (int i = 0; i < stateIcons.size(); i++) {
            int offset = -stateIcons.size() / 2 * 20 + i * 20;
            if (stateIcons.size() % 2 == 0) {
                offset += 10;
            }
            stateIcons.get(i).setPosition(new V2d(offset, 38 ));
        }
    }

    public void setContextMenuListener(ContextMenuListener contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    /**
     * Requires a listener to be set; the listener decides the actions and calls displayContextMenu
     * back.
     */
    protected void showContextMenu() {
        contextMenuListener.getContextMenu(this);
    }

    /**
     * The spacing is the button size divided by 1.0666666, so 64 gives 60. One action sits at (0,
     * y*row). Two actions sit side by side at (-x/2, y) and (x/2, y). Three or more fill rows of
     * three at -x, 0 and x from contextMenuStartRow. For example, four actions with x = 60 give
     * (-60,60), (0,60), (60,60) and (-60,120).
     */
    public void displayContextMenu(ArrayList<Integer> actions, V2d guiSize, V2d mapSize) {
        if (showRange() || actions.size() > 0) {
            contextMenuShown = true;
        }
        // The first menu under SHOW_AFTER_CLICK also reveals the life bar and the name label.
        if (!foreGroundPlayables.contains(lifeBar) && showLifeBar == ShowLifeBar.SHOW_AFTER_CLICK) {
            noLabel = false;
            foreGroundPlayables.add(lifeBar);
            updateLabel();
        }
        V2d contextButtonSize = new V2d(UIHelper.calculateIconSize(guiSize));
        int x;
        int y;

        x = y = (int) (contextButtonSize.getX() / 1.0666666);
        int index = -1;
        int yDelta = 0;
        // near the bottom of the map the menu opens upwards
        if (position.getY() > mapSize.getY() / 32 - 5) {
            // Near the bottom edge the whole menu is moved up by 3.5 spacings; for example, 60
            // gives -210.
            yDelta = (int) (y * -3.5);
        }
        int row = contextMenuStartRow;
        for (int i = 0; i < actions.size(); i++) {
            V2d position = new V2d(0, y * row);
            if (actions.size() > 1) {
                if (actions.size() == 2) {
                    position = new V2d((i == 0 ? -x : x) / 2, y);
                } else {
                    position = new V2d(x * index, y * row);
                    index++;
                    if (index == 2) {
                        row++;
                        index = -1;
                    }
                }
            }
            if (yDelta != 0) {
                position.setY(position.getY() + yDelta);
            }
            if (center != null) {
                position.add(center);
            }
            int actionId = actions.get(i);
            // Each button's texture frame is the action id. Clicking it sends that id to the
            // listener and closes the menu.
            Button button = new Button(ctx, new TextureInfo(RpgPack.CONTEXT_BUTTONS, actionId), position, true);
            addContextButton(button, contextButtonSize);
            // add listener to process situation when user click on menu item
            button.setOnClickListener(new OnClickListener() {
                public boolean onClick() {
                    contextMenuListener.execute(EntityView.this, actionId);
                    clearContextButtons();
                    return true;
                }
            });
        }

    }

    /**
     * add new item to context menu
     *
     * @param button - new item
     * @param size   - size of new menu item
     */
    protected void addContextButton(Button button, V2d size) {
        button.getSpriteModel().setContainsRelativePositioning(true);
        contextButtons.add(button);
        // The requested size is also the hit area that onEvent tests for this button.
        button.getSpriteModel().setRequestedSize(size);
    }

    public ArrayList<Playable> getContextButtons() {
        return contextButtons;
    }

    /**
     * remove all items from context menu
     */
    protected void clearContextButtons() {
        // An empty menu returns early, so a menu open on another entity keeps the shared flag set.
        if (!contextButtons.isEmpty()) {
            contextButtons.clear();
        } else {
            return;
        }
        contextMenuShown = false;
    }

    public void clearTarget() {
        target = null;
    }

    /**
     * Without a listener, no position counts as near the hero.
     */
    public boolean isNearHero(V2d position) {
        return contextMenuListener != null ? contextMenuListener.isNearHero(position) : false;
    }

    /**
     * Only stores the overlay; init creates the icon, so this must be called before init.
     */
    public void setIcon(String atlas, int id, V2d size, V2d center) {
        this.iconTextureInfo = new TextureInfo(TexturePack.getTexture(atlas, size), id);
        this.iconPosition = center;
    }

    public void setWalkWithWeapon(boolean walkWithWeapon) {
        this.walkWithWeapon = walkWithWeapon;
    }

    public V2d getLabelIdx() {
        return labelIdx;
    }

    /**
     * Reuses the existing vector after the first call, so anyone holding the result of getLabelIdx
     * sees the new values.
     */
    public void setLabelIdx(int leftIdx, int rightIdx) {
        if (labelIdx == null) {
            this.labelIdx = new V2d(leftIdx, rightIdx);
        } else {
            this.labelIdx.setXY(leftIdx, rightIdx);
        }
    }

    public float getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(float labelWidth) {
        this.labelWidth = labelWidth;
    }

    public void setHpBarMargin(int hpBarMargin) {
        this.hpBarMargin = hpBarMargin;
    }

    public void setLabelMargin(int labelMargin) {
        this.labelMargin = labelMargin;
    }

    public Playable getTargetIcon() {
        return targetIcon;
    }

    public V2d getViewSize() {
        return viewSize;
    }

    public void setViewSize(V2d viewSize) {
        this.viewSize = viewSize;
    }

    public V2d getPosition() {
        return position;
    }

    public void setPosition(V2d position) {
        this.position = position;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private V2d labelIdx = null;
    private String UId;
    private int labelColor;
    private int labelMargin;
    private String specialCharacters;
    private float labelWidth;
    /**
     * Kept in display order; updateStateIcons recomputes every position after each add or removal.
     */
    private ArrayList<Icon> stateIcons = new ArrayList<>();
    /**
     * Set and cleared by switchTargetIcon; death removes it from the foreground overlays.
     */
    private Icon targetIcon;
    protected int id;
    protected int uniqueId;
}
