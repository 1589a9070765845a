/*
 * Describes one game unit's look and sound, loaded from a per-unit spec file, and builds the
 * texture it shows for each state and direction. setSpec reads textures/units/<spec>/spec.txt into
 * per-state texture sizes and frame counts, plus sound, missile, death-effect and flag fields.
 * getTextureInfo turns those maps, the current direction and the optional composition layers into
 * a "&"-joined texture name for TexturePack, and fills the shared textureInfo. castingSpell,
 * setComposition and death rely on setSpec having filled the maps first. clone hands the same maps
 * and arrays to each copy.
 */
package com.solsadex.game.model.entities;

import com.pelnonor.commons.EntityView;
import com.pelnonor.logic.GAME;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.UnitStateDefinitions;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class Unit extends EntityView {

    private WeaponType weaponType;
    /**
     * Sprite size per state, taken from the first number on that state's spec line; a state with
     * no line has no key, which getTextureInfo and castingSpell treat as "no sprite".
     */
    private HashMap<UnitStateDefinitions, V2d> textureSize;
    /**
     * Frame count per state, taken from the second number on the same spec line, so it always has
     * the same keys as textureSize.
     */
    private HashMap<UnitStateDefinitions, Integer> textureCount;
    /**
     * Starts true and is cleared by setSpec when the spec has no stop line; getTextureInfo then
     * shows a still frame from another sprite instead.
     */
    private boolean stopTexture;
    /**
     * Same rule as stopTexture for the attack line; it picks the attack sprite over the walk
     * sprite for that still frame.
     */
    private boolean attackTexture;
    /**
     * Animation name created on death; init also keeps the life bar when this is set.
     */
    private String deathEffect;
    private boolean woman;

    /**
     * Passed to every TexturePack.getTexture call in this class; null until setColorMatrix is
     * called.
     */
    private float[] colorMatrix;

    public Unit(GameContext context) {
        super(context);

        weaponType = WeaponType.SWORD;
        textureSize = new HashMap<UnitStateDefinitions, V2d>();
        textureCount = new HashMap<UnitStateDefinitions, Integer>();
        stopTexture = true;
        attackTexture = true;
        woman = false;
        deathEffect = null;
        colorMatrix = null;
        // The view size depends on the game mode: V64 when LogicGS.isOmega() is true, otherwise
        // V96.
        viewSize = LogicGS.isOmega() ? V2d.V64 : V2d.V96;
        textureInfo = new TextureInfo();
        centerTexture = true;
    }

    @Override
    public void setSpec(String spec) {
        super.setSpec(spec);
        L.d(this, "load spec " + spec);
        this.spec = spec;
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(ctx.getFilesManager()
                            .openAssetsInputStream("textures/units/"
                                    + spec + "/spec.txt")));

            String strLine;

            while ((strLine = br.readLine()) != null) {

                // The first token is the keyword and unknown keywords are ignored. Any exception
                // outside the inner try blocks, such as a missing token or a bad number, jumps to
                // the outer catch and skips every remaining line.
                String[] line = strLine.split(" ");

                if (line[0].equals("weapon")) {
                    // An unknown weapon name throws, so the rest of the file is not read and the
                    // STOP/ATTACK checks below are skipped too.
                    weaponType = WeaponType.valueOf(line[1].toUpperCase());
                } else if (line[0].equals("attack")) {
                    // A line such as "attack 128 8" stores V2d(128) as the size and 8 as the frame
                    // count.
                    textureSize.put(UnitStateDefinitions.ATTACK,
                            new V2d(Integer.valueOf(line[1])));
                    textureCount.put(UnitStateDefinitions.ATTACK,
                            Integer.valueOf(line[2]));

                } else if (line[0].equals("death")) {
                    textureSize.put(UnitStateDefinitions.DEATH, new V2d(
                            Integer.valueOf(line[1])));
                    textureCount.put(UnitStateDefinitions.DEATH,
                            Integer.valueOf(line[2]));

                } else if (line[0].equals("walk")) {
                    textureSize.put(UnitStateDefinitions.WALK,
                            new V2d(Integer.valueOf(line[1])));
                    textureCount.put(UnitStateDefinitions.WALK,
                            Integer.valueOf(line[2]));

                } else if (line[0].equals("spell")) {
                    textureSize.put(UnitStateDefinitions.SPELL, new V2d(
                            Integer.valueOf(line[1])));
                    textureCount.put(UnitStateDefinitions.SPELL,
                            Integer.valueOf(line[2]));

                } else if (line[0].equals("stop")) {
                    textureSize.put(UnitStateDefinitions.STOP,
                            new V2d(Integer.valueOf(line[1])));
                    textureCount.put(UnitStateDefinitions.STOP,
                            Integer.valueOf(line[2]));

                } else if (line[0].equals("resize")) {
                    resize = Integer.valueOf(line[1]);

                } else if (line[0].equals("attack_sound")) {
                    // Each attack_sound line replaces the previous map. Tokens after the keyword
                    // are name/chance pairs. With four tokens in all, the pair at 1 and 2 is
                    // stored, then line[4] at i=3 throws, and this inner catch keeps that first
                    // pair.
                    try {
                        attackSound = new HashMap<SoundDefinitions, Integer>();
                        if (line.length > 2) {
                            for (int i = 1; i < line.length; i += 2) {
                                String soundName = line[i];
                                int chance = Integer.valueOf(line[i + 1]);
                                attackSound.put(SoundDefinitions.valueOf(soundName.toUpperCase()), chance);
                            }
                        } else {
                            // With a single name the chance defaults to 10.
                            attackSound.put(SoundDefinitions
                                    .valueOf(line[1].toUpperCase()), 10);
                        }
                    } catch (Exception e) {
                        L.error(this, "exception", e);
                    }
                } else if (line[0].equals("stop_sound")) {
                    try {
                        stopSound = SoundDefinitions
                                .valueOf(line[1].toUpperCase());
                    } catch (Exception e) {
                        L.error(this, "exception", e);
                    }

                } else if (line[0].equals("death_effect")) {
                    deathEffect = line[1];
                } else if (line[0].equals("pause_time")) {
                    pauseTime = Integer.valueOf(line[1]);
                } else if (line[0].equals("woman")) {
                    // The keyword alone sets the flag; any further tokens are ignored.
                    woman = true;
                } else if (line[0].equals("missile")) {
                    try {
                        missileType = MissileType.valueOf(line[1].toUpperCase());
                    } catch (Exception e) {
                        L.error(this, "exception", e);
                    }
                } else if (line[0].equals("hp_bar_margin")) {
                    hpBarMargin = Integer.valueOf(line[1]);
                }
            }

            // These run only when the whole file was read without an exception; otherwise both
            // flags stay true.
            if (!textureSize.containsKey(UnitStateDefinitions.STOP)) {
                stopTexture = false;
            }
            if (!textureSize.containsKey(UnitStateDefinitions.ATTACK)) {
                attackTexture = false;
            }
        } catch (Exception e) {
            L.error(this, "Error loading unit spec", e);
            e.printStackTrace();
        } finally {
            // br is still null when opening the asset failed, so the close must accept null.
            IOUtil.closeQuietly(br);
        }

        // default missile derived from the weapon when the spec has none
        if (missileType == null) {
            // Any other weapon type leaves missileType null.
            if (weaponType == WeaponType.SWORD) {
                missileType = MissileType.KNIFE;
            } else if (weaponType == WeaponType.AXE) {
                missileType = MissileType.AXE;
            } else if (weaponType == WeaponType.CLUB) {
                missileType = MissileType.FISH;
            }
        }

    }

    @Override
    public TextureInfo getTextureInfo(final UnitState state) {
        // Uses the unit's current direction.
        return getTextureInfo(state, getDirection());
    }

    public TextureInfo getTextureInfo(final UnitState state,
            Direction direction) {

        // Any UnitState that is not a UnitStateDefinitions throws ClassCastException here.
        UnitStateDefinitions stateDef = (UnitStateDefinitions) state;

        // Only a draw above 18 passes, so the stop sound plays on a small share of the STOP
        // refreshes made near the hero.
        if (state == UnitStateDefinitions.STOP && stopSound != null
                && isNearHero(position)
                && RandomGenerator.nextInt(20) > 18) {
            ctx.getEffectsManager().playSound(stopSound);
        }

        // With no stop sprite, the unit stands on frame 0 of its attack sprite, or of its walk
        // sprite when there is no attack sprite either. No frame count is passed.
        if (state == UnitStateDefinitions.STOP && stopTexture == false) {
            if (attackTexture) {
                TexturePack texture = TexturePack.getTexture(
                        "units/" + spec + "/attack_"
                                + direction.getDirectionName(),
                        textureSize.get(UnitStateDefinitions.ATTACK), getColorMatrix());
                textureInfo.setTexture(texture, 0);
            } else {
                TexturePack texture = TexturePack.getTexture(
                        "units/" + spec + "/walk_"
                                + direction.getDirectionName(),
                        textureSize.get(UnitStateDefinitions.WALK), getColorMatrix());
                textureInfo.setTexture(texture, 0);
            }
        } else {

            // count is null when the spec had no line for this state; textureInfo is then returned
            // unchanged.
            V2d size = textureSize.get(stateDef);
            Integer count = textureCount.get(stateDef);

            if (textureSize != null && count != null) {

                String stateName = stateDef.getName();
                // A one-frame STOP sprite has no direction suffix, and the direction id is passed
                // where the other branches pass 0.
                if (state == UnitStateDefinitions.STOP && count == 1) {
                    String textureName = "units/" + spec + "/" + stateName;

                    if (composition != null) {
                        // Each layer adds "&units/<layer>_<state>", with any ":suffix" kept at the
                        // end. For spec "knight" and layers ["helm", "cape:2"] this gives
                        // "units/knight/<state>&units/helm_<state>&units/cape_<state>:2". In this
                        // branch the state is never ATTACK, so layers containing "punch" are
                        // always skipped.
                        for (int i = 0; i < composition.size(); i++) {
                            if (stateDef.equals(UnitStateDefinitions.ATTACK) == false
                                    && composition.get(i).contains("punch")) {
                                continue;
                            }
                            if (composition.get(i).contains(":")) {
                                String[] c = composition.get(i).split(":");
                                textureName += "&units/" + c[0] + "_" + stateName
                                        + ":" + c[1];
                            } else {
                                textureName += "&units/" + composition.get(i)
                                        + "_" + stateName;
                            }
                        }
                    }

                    TexturePack texture = TexturePack.getTexture(textureName,
                            size, getColorMatrix());
                    textureInfo.setTexture(texture, direction.getDirectionId(),
                            count);
                } else {
                    String directionName = direction.getDirectionName();

                    // For an attack, the last layer chooses the sprite name: "attack/gun/x" splits
                    // into [attack, gun, x] and gives "gun". An empty composition gives "punch".
                    if (composition != null
                            && stateDef.equals(UnitStateDefinitions.ATTACK)) {
                        if (composition.size() > 0) {
                            String c = composition.get(composition.size() - 1);
                            if (c.startsWith("attack")) {
                                String[] t = c.split("/");
                                stateName = t[t.length - 2];
                            }
                        } else {
                            stateName = "punch";
                        }

                    }

                    // In omega mode a punch or gun attack replaces attackSound with one entry of
                    // chance 10, replacing whatever the spec set.
                    if (LogicGS.isOmega()) {
                        if (stateName.equals("punch")) {
                            attackSound = new HashMap<SoundDefinitions, Integer>();
                            attackSound.put(SoundDefinitions.PUNCH, 10);
                        } else if (stateName.equals("gun")) {
                            attackSound = new HashMap<SoundDefinitions, Integer>();
                            attackSound.put(SoundDefinitions.SHOT1, 10);
                        }
                    }

                    // Death sprites in OMEGA have only two directions: ids up to 3 use NE, higher
                    // ids use SW.
                    if (stateDef.equals(UnitStateDefinitions.DEATH)
                            && LogicGS.gameType == GAME.OMEGA) {
                        if (direction.getDirectionId() <= 3) {
                            directionName = Direction.NE.getDirectionName();
                        } else {
                            directionName = Direction.SW.getDirectionName();
                        }
                    }

                    // For example "units/knight/walk_" followed by the direction name, before any
                    // layers are appended.
                    String textureName = "units/" + spec + "/" + stateName
                            + "_" + directionName;

                    if (composition != null) {
                        for (int i = 0; i < composition.size(); i++) {
                            // Layers starting with "attack" add sprites only to ATTACK textures.
                            if (stateDef.equals(UnitStateDefinitions.ATTACK) == false
                                    && composition.get(i).startsWith("attack")) {
                                continue;
                            }
                            if (composition.get(i).contains(":")) {
                                String[] c = composition.get(i).split(":");
                                textureName += "&units/" + c[0] + "_" + stateName
                                        + "_" + directionName + ":" + c[1];
                            } else {
                                textureName += "&units/" + composition.get(i)
                                        + "_" + stateName + "_" + directionName;
                            }
                        }
                    }

                    TexturePack texture = TexturePack.getTexture(textureName,
                            size, getColorMatrix());
                    // The animation starts at frame 0 and runs over count frames.
                    textureInfo.setTexture(texture, 0, count);
                }
                return textureInfo;
            }
        }
        return textureInfo;
    }

    @Override
    public WeaponType getWeaponType() {
        return weaponType;
    }

    @Override
    public EntityView clone() {
        // Maps and arrays are assigned, not copied, so a put into textureSize on one clone is seen
        // by every clone of the same unit.
        Unit unit = (Unit) super.clone();
        unit.weaponType = weaponType;
        unit.textureSize = textureSize;
        unit.textureCount = textureCount;
        unit.stopTexture = stopTexture;
        unit.spec = spec;
        unit.attackSound = attackSound;
        unit.stopSound = stopSound;
        unit.attackTexture = attackTexture;
        unit.resize = resize;
        unit.deathEffect = deathEffect;
        unit.pauseTime = pauseTime;
        unit.woman = woman;
        unit.missileType = missileType;
        unit.colorMatrix = colorMatrix;
        return unit;
    }

    @Override
    public void castingSpell() {
        // Only a standing unit casts, and only when the spec has a spell line; otherwise nothing
        // changes.
        if (state == UnitStateDefinitions.STOP) {
            V2d textSize = textureSize
                    .get(UnitStateDefinitions.SPELL);
            if (textSize != null) {
                TexturePack texture = TexturePack.getTexture(
                        "units/" + spec + "/spell_"
                                + getDirection().getDirectionName(), textSize, getColorMatrix());
                textureInfo.setTexture(texture, 0,
                        textureCount.get(UnitStateDefinitions.SPELL));
                spriteModel.setTextureInfo(textureInfo);
                // The new modifier replaces the current one, and the spell sprite then loops 4
                // times.
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100,
                        false));
                ((AnimationModifier) spriteModel.getAnimationModifier())
                        .setLoopCount(4);
            }
        }
    }

    @Override
    public void init() {
        super.init();
        // The life bar is dropped only for units that have neither a death sprite nor a death
        // effect.
        if (textureSize.containsKey(UnitStateDefinitions.DEATH) == false
                && deathEffect == null) {
            playables.remove(lifeBar);
        }
    }

    @Override
    public void setViewSize(V2d size) {
        super.setViewSize(size);
        // resize follows the new view width, overriding any resize value from the spec.
        this.resize = size.getX();
    }

    @Override
    public void death(boolean playSound) {
        super.death(playSound);

        if (deathEffect != null) {
            // The effect is placed at offset (0, 40) and added to playables, which also hold the
            // life bar.
            Icon effect = animationsManager
                    .createAnimation(deathEffect);
            effect.setPosition(new V2d(0, 40));
            playables.add(effect);
        }

    }

    @Override
    public boolean isWoman() {
        return woman;
    }

    public void setComposition(ArrayList<String> composition) {
        this.composition = composition;
        // Before a sprite model exists the layers are only stored. Afterwards the frame resets to
        // 0 and the current state's texture is rebuilt so the new layers show at once.
        if (spriteModel != null) {
            spriteModel.setTextureNumber(0);
            spriteModel.setTextureInfo(getTextureInfo(state));
        }
    }

    public ArrayList<String> getComposition() {
        return composition;
    }

    /**
     * Returns the same array that was set, or null by default.
     */
    public float[] getColorMatrix() {
        return colorMatrix;
    }
    
    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
