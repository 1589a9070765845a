/*
 * Builds a unit's animated sprite textures from a per-spec text file in the assets. setSpec has to
 * run first: it fills the per-state frame sizes and counts, the sounds, the weapon and the missile
 * type, and sets whether stop and attack animations exist. getTextureInfo then picks the texture
 * for a state and direction. In alpha or omega modes it stacks a base layer and composition
 * layers. Otherwise it takes one atlas texture. setComposition and castingSpell reuse that lookup
 * on the live sprite, and clone passes the parsed spec data to copies.
 */
package com.solsadex.game.entities;

import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.UnitStateDefinitions;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.gui.EntityView;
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

    /**
     * Frame size for each state, filled only for states that have a line in the spec file. A
     * missing key means that state has no animation.
     */
    public HashMap<UnitStateDefinitions, V2d> textureSize = new HashMap<UnitStateDefinitions, V2d>();
    private WeaponType weaponType = WeaponType.SWORD;
    /**
     * Number of frames for each state, filled on the same spec lines as textureSize.
     */
    private HashMap<UnitStateDefinitions, Integer> textureCount = new HashMap<UnitStateDefinitions, Integer>();
    /**
     * Becomes false when the spec has no stop line. Stopped units then borrow a frame from the
     * attack or walk animation.
     */
    private boolean stopTexture = true;
    private boolean attackTexture = true;
    private String deathEffect = null;
    private boolean woman = false;
    /**
     * Passed to TexturePack.getTexture for the base layer only, never for composition layers.
     */
    private float[] colorMatrix = null;

    public Unit(GameContext ctx) {
        super(ctx);
        // Alpha and omega modes use V2d.V64 as the view size, and other modes use V2d.V192.
        viewSize = GS.isAlphaOrOmega() ? V2d.V64 : V2d.V192;
        textureInfo = new TextureInfo();
        centerTexture = true;
    }

    @Override
    public void setSpec(String spec) {
        // The spec file is read line by line. Each line is a keyword and arguments separated by
        // single spaces, for example "walk 64 8" gives data = [walk, 64, 8]. Unknown keywords and
        // blank lines match nothing and are ignored.
        super.setSpec(spec);
        this.spec = spec;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("units/" + spec + ".txt")));
            String line;
            while ((line = br.readLine()) != null) {
                String data[] = line.split(" ");
                if (data[0].equals("weapon")) {
                    // An unknown weapon name throws here into the outer catch. That ends reading
                    // for the rest of the file, but the stream is still closed and the missile
                    // defaulting below still runs.
                    weaponType = WeaponType.valueOf(data[1].toUpperCase());
                    continue;
                }
                if (data[0].equals("attack")) {
                    // For "attack 64 8", 64 goes to the V2d size for ATTACK and 8 becomes its
                    // frame count. A non-numeric value ends the whole read through the outer
                    // catch.
                    textureSize.put(UnitStateDefinitions.ATTACK, new V2d(Integer.valueOf(data[1])));
                    textureCount.put(UnitStateDefinitions.ATTACK, Integer.valueOf(data[2]));
                    continue;
                }
                if (data[0].equals("death")) {
                    textureSize.put(UnitStateDefinitions.DEATH, new V2d(Integer.valueOf(data[1])));
                    textureCount.put(UnitStateDefinitions.DEATH, Integer.valueOf(data[2]));
                    continue;
                }
                if (data[0].equals("walk")) {
                    textureSize.put(UnitStateDefinitions.WALK, new V2d(Integer.valueOf(data[1])));
                    textureCount.put(UnitStateDefinitions.WALK, Integer.valueOf(data[2]));
                    continue;
                }
                if (data[0].equals("spell")) {
                    textureSize.put(UnitStateDefinitions.SPELL, new V2d(Integer.valueOf(data[1])));
                    textureCount.put(UnitStateDefinitions.SPELL, Integer.valueOf(data[2]));
                    continue;
                }
                if (data[0].equals("stop")) {
                    textureSize.put(UnitStateDefinitions.STOP, new V2d(Integer.valueOf(data[1])));
                    textureCount.put(UnitStateDefinitions.STOP, Integer.valueOf(data[2]));
                    continue;
                }
                if (data[0].equals("resize")) {
                    resize = Integer.valueOf(data[1]);
                    continue;
                }
                if (data[0].equals("death_sound")) {
                    deathSound = data[1];
                    continue;
                }
                if (data[0].equals("attack_sound")) {
                    try {
                        // Each attack_sound line replaces the whole map, so the last such line
                        // wins.
                        attackSound = new HashMap<String, Integer>();
                        // Tokens after the keyword are read as name/weight pairs. "attack_sound a
                        // 5 b 3" gives {a=5, b=3}, and a single name gets weight 10. With
                        // "attack_sound a 5 b", reading data[4] throws. The inner catch logs it,
                        // a=5 stays in the map, and reading goes on.
                        if (data.length > 2) {
                            for (int i = 1; i < data.length; i += 2) {
                                String sound = data[i];
                                int freq = Integer.valueOf(data[i + 1]);
                                attackSound.put(sound, freq);
                            }
                        } else {
                            attackSound.put(data[1], 10);
                        }
                    } catch (Exception e) {
                        L.error(this, "exception", e);
                    }
                    continue;
                }
                if (data[0].equals("stop_sound")) {
                    try {
                        // A stop_sound line with no name throws on data[1]. That is logged and
                        // reading goes on.
                        stopSound = data[1];
                    } catch (Exception e) {
                        L.error(this, "exception", e);
                    }
                    continue;
                }
                if (data[0].equals("death_effect")) {
                    deathEffect = data[1];
                    continue;
                }
                if (data[0].equals("pause_time")) {
                    pauseTime = Integer.valueOf(data[1]);
                    continue;
                }
                // The keyword alone sets the flag, and any further tokens are ignored.
                if (data[0].equals("woman")) {
                    woman = true;
                    continue;
                }
                if (data[0].equals("missile")) {
                    try {
                        // Unlike weapon, a bad missile name is logged here and the file keeps
                        // being read.
                        missileType = MissileType.valueOf(data[1].toUpperCase());
                    } catch (Exception e) {
                        L.error(this, "exception", e);
                    }
                    continue;
                }
                if (data[0].equals("hp_bar_margin")) {
                    hpBarMargin = Integer.valueOf(data[1]);
                    continue;
                }
                if (data[0].equals("atlas")) {
                    atlasName = data[1];
                    continue;
                }
            }
            // These checks run only after the whole file has been read. If an exception ends
            // reading early, both flags keep their true defaults.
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
            IOUtil.closeQuietly(br);
        }
        // When no missile type has been set, it comes from the weapon: SWORD gives KNIFE, AXE
        // gives AXE, and CLUB gives FISH. Any other weapon leaves it null.
        if (missileType == null) {
            if (weaponType == WeaponType.SWORD) {
                missileType = MissileType.KNIFE;
            } else if (weaponType == WeaponType.AXE) {
                missileType = MissileType.AXE;
            } else if (weaponType == WeaponType.CLUB) {
                missileType = MissileType.FISH;
            }
        }
    }

    /**
     * The atlas id is the spec name, not the atlasName field read from the file.
     */
    private String getAtlasId() {
        return getSpec();
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        // Uses the unit's current direction.
        return getTextureInfo(state, getDirection());
    }

    public TextureInfo getTextureInfo(UnitState state, Direction direction) {
        // Direction O is looked up as N in every texture name built below.
        if (direction.equals(Direction.O)) {
            direction = Direction.N;
        }
        UnitStateDefinitions unitState = (UnitStateDefinitions) state;
        // Each call for a stopped unit near the hero that has a stop sound has a random chance of
        // playing it. Since the roll happens per call, the sound rate follows how often textures
        // are asked for.
        if (state == UnitStateDefinitions.STOP && stopSound != null && isNearHero(position) && RandomGenerator.nextInt(20) > 18) {
            ctx.getEffectsManager().playSound(stopSound);
        }
        // With no stop animation, a stopped unit shows frame 0 of its attack animation for the
        // direction. If there is no attack animation either, it shows frame 0 of its walk
        // animation.
        if (state == UnitStateDefinitions.STOP && !stopTexture) {
            if (attackTexture) {
                TexturePack texture = TexturePack.getTexture("attack_" + direction.getDirectionName(), textureSize.get(UnitStateDefinitions.ATTACK), getColorMatrix(), getAtlasId());
                textureInfo.setTexture(texture, 0);
            } else {
                TexturePack texture = TexturePack.getTexture("walk_" + direction.getDirectionName(), textureSize.get(UnitStateDefinitions.WALK), getColorMatrix(), getAtlasId());
                textureInfo.setTexture(texture, 0);
            }
        } else {
            // size and count are null when the spec had no line for this state. If the count is
            // null, textureInfo is returned unchanged from its last use.
            V2d size = textureSize.get(unitState);
            Integer count = textureCount.get(unitState);
            if (textureSize != null && count != null) {
                String stateTexture = unitState.getName();
                String dirName = direction.getDirectionName();
                if (state == UnitStateDefinitions.STOP && count == 1) {
                    if (GS.isAlphaOrOmega()) {
                        // Because this branch only runs for STOP, unitState is never ATTACK here.
                        // So composition entries containing "punch" are always skipped, as are
                        // those containing "blank/".
                        textureInfo.initTexture(direction.getDirectionId(), count);
                        textureInfo.addTexture(TexturePack.getTexture("units/" + spec + "/" + stateTexture, size, getColorMatrix()));
                        for (int i = 0; composition != null && i < composition.size(); i++) {
                            if ((unitState.equals(UnitStateDefinitions.ATTACK) || !composition.get(i).contains("punch")) && !composition.get(i).contains("blank/")) {
                                if (composition.get(i).contains(":")) {
                                    // An entry written as "a:b" loads "units/a_clr_" plus the
                                    // state name, so only the part before the colon is used.
                                    String sd[] = composition.get(i).split(":");
                                    textureInfo.addTexture(TexturePack.getTexture("units/" + sd[0] + "_clr_" + stateTexture, size));
                                } else {
                                    textureInfo.addTexture(TexturePack.getTexture("units/" + composition.get(i) + "_" + stateTexture, size));
                                }
                            }
                        }
                    } else {
                        // Outside alpha and omega, one atlas texture named state_direction is used
                        // with count frames.
                        TexturePack texture = TexturePack.getTexture(stateTexture + "_" + dirName, size, getColorMatrix(), getAtlasId());
                        textureInfo.setTexture(texture, 0, count);
                    }
                } else {
                    // For an attack, the last composition entry picks the texture name when it
                    // starts with "attack". It takes the second-to-last path segment, so
                    // "attack/gun/x" splits to [attack, gun, x] and gives "gun". An empty
                    // composition gives "punch".
                    if (composition != null && unitState.equals(UnitStateDefinitions.ATTACK)) {
                        if (composition.size() > 0) {
                            String attack = composition.get(composition.size() - 1);
                            if (attack.startsWith("attack")) {
                                String s[] = attack.split("/");
                                stateTexture = s[s.length - 2];
                            }
                        } else {
                            stateTexture = "punch";
                        }
                    }
                    if (GS.isOmega()) {
                        // In omega mode the attack sounds are rebuilt on each call, in this order.
                        // currentAttackSound wins, then PUNCH for "punch", then SHOT1 for "gun".
                        // Any other texture leaves the map empty.
                        attackSound = new HashMap<String, Integer>();
                        if (currentAttackSound != null) {
                            attackSound.put(currentAttackSound, 10);
                        } else if (stateTexture.equals("punch")) {
                            attackSound.put(SoundDefinitions.PUNCH.getName(), 10);
                        } else if (stateTexture.equals("gun")) {
                            attackSound.put(SoundDefinitions.SHOT1.getName(), 10);
                        }
                    }
                    if (unitState.equals(UnitStateDefinitions.DEATH) && GS.isAlphaOrOmega()) {
                        // Death textures exist in only two directions here: direction ids up to 3
                        // use NE, and all others use SW.
                        if (direction.getDirectionId() <= 3) {
                            dirName = Direction.NE.getDirectionName();
                        } else {
                            dirName = Direction.SW.getDirectionName();
                        }
                    }
                    if (GS.isAlphaOrOmega()) {
                        // The base layer is the spec's own texture with the color matrix.
                        // Composition layers added after it get no color matrix.
                        textureInfo.initTexture(0, count);
                        textureInfo.addTexture(TexturePack.getTexture("units/" + spec + "/" + stateTexture + "_" + dirName, size, getColorMatrix()));
                        for (int i = 0; composition != null && i < composition.size(); i++) {
                            // Outside ATTACK, entries starting with "attack" are skipped unless
                            // walkWithWeapon is set. Entries containing "blank/" are always
                            // skipped.
                            if (unitState.equals(UnitStateDefinitions.ATTACK) || !composition.get(i).startsWith("attack") || walkWithWeapon) {
                                if (!composition.get(i).contains("blank/")) {
                                    if (composition.get(i).contains(":")) {
                                        String sd[] = composition.get(i).split(":");
                                        textureInfo.addTexture(TexturePack.getTexture("units/" + sd[0] + "_clr_" + stateTexture + "_" + dirName, size));
                                    } else {
                                        textureInfo.addTexture(TexturePack.getTexture("units/" + composition.get(i) + "_" + stateTexture + "_" + dirName, size));
                                    }
                                }
                            }
                        }
                    } else {
                        TexturePack texture = TexturePack.getTexture(stateTexture + "_" + dirName, size, getColorMatrix(), getAtlasId());
                        textureInfo.setTexture(texture, 0, count);
                    }
                }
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
        // The maps and colorMatrix are copied by reference, so all clones share them. A put into
        // one clone's textureSize shows in the others.
        Unit view = (Unit) super.clone();
        view.weaponType = weaponType;
        view.textureSize = textureSize;
        view.textureCount = textureCount;
        view.stopTexture = stopTexture;
        view.spec = spec;
        view.attackSound = attackSound;
        view.stopSound = stopSound;
        view.attackTexture = attackTexture;
        view.resize = resize;
        view.deathEffect = deathEffect;
        view.pauseTime = pauseTime;
        view.woman = woman;
        view.missileType = missileType;
        view.colorMatrix = colorMatrix;
        view.atlasName = atlasName;
        return view;
    }

    @Override
    public void castingSpell() {
        // Only a stopped unit whose spec has a spell line switches to the spell animation. It
        // replaces the sprite's texture info and loops the new modifier 4 times.
        if (state == UnitStateDefinitions.STOP) {
            V2d size = textureSize.get(UnitStateDefinitions.SPELL);
            if (size != null) {
                TexturePack texture = TexturePack.getTexture("spell_" + getDirection().getDirectionName(), size, getColorMatrix(), getAtlasId());
                textureInfo.setTexture(texture, 0, textureCount.get(UnitStateDefinitions.SPELL));
                spriteModel.setTextureInfo(textureInfo);
                spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, false));
                ((AnimationModifier) spriteModel.getAnimationModifier()).setLoopCount(4);
            }
        }
    }

    @Override
    public void init() {
        super.init();
        // Units with neither a death animation nor a death effect lose their life bar from
        // playables after super.init.
        if (!textureSize.containsKey(UnitStateDefinitions.DEATH) && deathEffect == null) {
            playables.remove(lifeBar);
        }
    }

    @Override
    public void setViewSize(V2d size) {
        super.setViewSize(size);
        // resize follows the x component of any new view size, overriding the spec's resize value.
        resize = size.getX();
    }

    @Override
    public void death(boolean executed) {
        super.death(executed);
        if (deathEffect != null) {
            Icon icon = animationsManager.createAnimation(deathEffect);
            // The death effect animation is added to playables at (0, 40), after super.death has
            // run.
            icon.setPosition(new V2d(0, 40));
            playables.add(icon);
        }
    }

    @Override
    public boolean isWoman() {
        return woman;
    }

    public ArrayList<String> getComposition() {
        return composition;
    }

    public void setComposition(ArrayList<String> composition) {
        this.composition = composition;
        // Before the sprite exists, the new composition is only stored. Afterwards the frame goes
        // back to 0 and the texture info is rebuilt for the current state.
        if (spriteModel != null) {
            spriteModel.setTextureNumber(0);
            spriteModel.setTextureInfo(getTextureInfo(state));
        }
    }

    public float[] getColorMatrix() {
        return colorMatrix;
    }

    public void setColorMatrix(float[] colorMatrix) {
        // The new matrix is used only at the next getTextureInfo call.
        this.colorMatrix = colorMatrix;
    }
}
