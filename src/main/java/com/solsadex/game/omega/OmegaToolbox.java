/*
 * Draws the six-slot HUD bar of skill and item buttons and runs skill cooldown countdowns. show
 * works out six slot positions from the current screen shape and passes them to display. display
 * clears the previous bar through close, lays out slot backgrounds, fills slots with skills first
 * and gives any remaining slots to items. Skill state lives in three lists: skills to show, skills
 * toggled active and skills cooling down; each change to the first two ends in a rebuild through
 * show. Cooldowns are driven by CooldownPerkEvent tasks that this object schedules for itself and
 * handles in onEvent, one step per task.
 */
package com.solsadex.game.omega;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.event.CooldownPerkEvent;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.GameEvent;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class OmegaToolbox extends Toolbox {
    private static final int TOOLBOX_SIZE = 6;
    /**
     * Skill ids in display order; updateSkills replaces the whole list.
     */
    protected ArrayList<Integer> skills = new ArrayList<Integer>();
    /**
     * Slot background icons that display adds; close removes them from the HUD layer.
     */
    private ArrayList<Icon> icons = new ArrayList<Icon>();
    /**
     * The anchor icon whose position the landscape layout offsets from.
     */
    private Icon slots;
    /**
     * Skills drawn with the active texture.
     */
    private ArrayList<Integer> activeSkills = new ArrayList<Integer>();
    private ArrayList<Integer> cooldownSkills = new ArrayList<Integer>();

    public OmegaToolbox(GameContext ctx, ItemManager itemManager, EntityViewListener entityViewListener, Icon slots) {
        super(ctx, itemManager, entityViewListener);
        this.slots = slots;
    }

    @Override
    public void resize(V2d screenSize, int margin) {
        // The screen size and margin arguments are ignored, because show reads the current screen
        // size itself.
        show();
    }

    @Override
    public void updateSkills(ArrayList<Integer> skills) {
        this.skills = skills;
        show();
    }

    @Override
    public void setUseSkill(int skillId) {
        // Works as a toggle, so a second call with the same id turns the active look off again.
        if (!activeSkills.contains(skillId))
            activeSkills.add(skillId);
        else
            activeSkills.remove(new Integer(skillId));
        show();
    }

    @Override
    public void setCooldownSkill(int skillId, int time) {
        // Passing a boxed Integer makes remove match by value; remove(int) would treat the id as a
        // list index.
        activeSkills.remove(new Integer(skillId));
        cooldownSkills.add(skillId);
        show();
        // The first event carries the full time and runs with zero delay, so the countdown overlay
        // appears at once.
        ctx.getTaskExecutor().addTask(this, new CooldownPerkEvent(skillId, time), 0);

    }

    @Override
    public boolean onEvent(Event event) {
        // Other event types return false, so this toolbox does not claim them.
        if (event.getEventType() == GameEvent.COOLDOWN_PERK) {
            CooldownPerkEvent cooldownPerkEvent = (CooldownPerkEvent) event;
            // A time of 0 ends the cooldown: the id leaves cooldownSkills and the bar is rebuilt.
            if (cooldownPerkEvent.getTime() == 0) {
                cooldownSkills.remove(new Integer(cooldownPerkEvent.getPerkId()));
                show();
            } else {
                // Skill buttons are keyed by id plus 100000, which keeps them apart from item
                // buttons keyed by the bare item id.
                Button button = toolboxButtons.get(cooldownPerkEvent.getPerkId() + 100000);
                if (button != null) {
                    // Replaces whatever the button held with a cover icon and a countdown frame.
                    button.getContainedPlayables().clear();
                    Icon buttonIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 5), V2d.V0, false);
                    buttonIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.1));
                    button.add(buttonIcon);
                    // Shows frame time-1, so a time of 3 shows frames 2, 1 and 0 on successive
                    // ticks before the time-0 event ends the cooldown.
                    Icon cooldownTime = new Icon(ctx,new TextureInfo(OmegaPack.COOLDOWN,cooldownPerkEvent.getTime()-1),V2d.V0,false);
                    cooldownTime.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
                    button.add(cooldownTime);
                }
                // Schedules the next tick, one step lower, after a delay of 1000. This happens
                // even when no button was found.
                ctx.getTaskExecutor().addTask(this, new CooldownPerkEvent(cooldownPerkEvent.getPerkId(), cooldownPerkEvent.getTime() - 1), 1000);
            }

            return true;
        }
        return false;
    }

    @Override
    public void close() {
        for (int i=0;i<icons.size();i++)
            ctx.getLayerManager().getHudLayer().remove(icons.get(i));
        icons.clear();
        super.close();
    }

    protected void display(ArrayList<V2d> slots) {
        // Tearing down the previous bar first keeps a rebuild from stacking a second bar over the
        // first.
        close();
        for (int i=0;i<slots.size();i++) {
            Icon slot = new Icon(ctx,new TextureInfo(RpgPack.UI_CONTROLLS,4),V2d.V0,false);
            slot.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.1));
            slot.getSpriteModel().setPosition(slots.get(i));
            // Slot backgrounds go onto the HUD only when GS.isOmega() is true, but they are listed
            // in icons either way.
            if (GS.isOmega())
                ctx.getLayerManager().getHudLayer().addPlayable(slot);
            icons.add(slot);
        }

        // n is the next free slot. The skill loop and the item loop share it, so items take
        // whatever slots the skills leave.
        int n=0;
        // Stops when the skills run out or the slots are used up; with 6 slots and 8 skills, the
        // last two skills get no button.
        for (int i = 0; i < skills.size() && n < slots.size(); i++,n++) {
            final int skillId = skills.get(i);
            CountButton button = new CountButton(ctx,new TextureInfo(activeSkills.contains(skillId)?SpecificPack.SKILLS_ACTIVE:SpecificPack.SKILLS, skillId),V2d.V0);
            button.setPosition(slots.get(n));
            button.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.1));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    // A click only sends a use-skill packet. The active texture changes when
                    // setUseSkill is called.
                    entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseSkill(skillId));
                    return true;
                }
            });
            toolboxButtons.put(skillId + 100000, button);
            ctx.getLayerManager().getHudLayer().addPlayable(button);
        }
        for (int i = 0; i < toolboxItems.size(); i++) {
            final Item item = itemManager.createItemById(toolboxItems.get(i));
            // A repeated item id increments the existing button's count instead of taking another
            // slot.
            if (toolboxButtons.containsKey(item.getId()))
                toolboxButtons.get(item.getId()).incCount();
            else {
                // A new item that arrives after all slots are used gets no button.
                if (n < slots.size()) {
                    CountButton button = new CountButton(ctx, new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 0), V2d.V0);
                    button.setPosition(slots.get(n));
                    ItemView itemView = new ItemView(ctx,item,false);
                    // Only the item view's texture is reused, drawn as an icon inside the button.
                    Icon buttonIcon = new Icon(ctx, itemView.getSpriteModel().getTextureInfo(), V2d.V0, false);
                    button.add(buttonIcon);
                    button.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
                    buttonIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
                    toolboxButtons.put(item.getId(), button);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public boolean onClick() {
                            entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(item.getId()));
                            return true;
                        }
                    });
                    ctx.getLayerManager().getHudLayer().addPlayable(button);
                    // n advances only when an item actually takes a slot.
                    n++;
                }
            }
        }
    }

    @Override
    protected void createAnimation(int animationId, V2d position) {
        // The animation name is the id appended to "magic_animation", so id 3 gives
        // "magic_animation3".
        final Icon magicAnimation = entityViewListener.getAnimationsManager().createAnimation("magic_animation" + animationId);
        magicAnimation.getSpriteModel().setShiftable(false);
        magicAnimation.getSpriteModel().setPosition(position);
        ctx.getLayerManager().getPopupLayer().addPlayable(magicAnimation);
        ((AnimationModifier)magicAnimation.getSpriteModel().getAnimationModifier()).setFrameAction(magicAnimation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
            @Override
            public void run() {
                ctx.getLayerManager().getPopupLayer().remove(magicAnimation);
            }
        });
    }

    @Override
    public void show() {
        final V2d screenSize = ctx.getLayerManager().getScreenSize();
        boolean isVertical = screenSize.getX() < screenSize.getY();


        int iconSize = UIHelper.getIconSize().getX();
        ArrayList<V2d> slots = new ArrayList<V2d>(TOOLBOX_SIZE);
        for (int i = 0; i < TOOLBOX_SIZE; i++) {
            V2d toAdd;
            if (isVertical) {
                // Portrait uses two right-aligned rows of three. With iconSize 64 and a screen
                // width of 480, slot 0 sits at x 336 and slot 1 at 281, with y 98 for slots 0-2
                // and 41 for slots 3-5.
                if (i < 3)
                    toAdd = new V2d((int) (screenSize.getX()-iconSize*2.24-i*iconSize*0.865),(int) (iconSize * 1.54));
                else
                    toAdd = new V2d((int)(screenSize.getX()-iconSize*2.24-(i-3)*iconSize*0.865),(int) (iconSize * 0.65));
            } else {
                // Landscape slots run right to left from the anchor. With iconSize 64 the x offset
                // is 136 for slot 0 and -135 for slot 5, because the int cast truncates toward
                // zero; the y offset is 1.
                toAdd = V2d.add(this.slots.getSpriteModel().getPosition(), (int) (iconSize * 2.13 - i * iconSize * 0.85), (int) (iconSize * 0.02));
            }
            slots.add(toAdd);
        }
        display(slots);
    }
}
