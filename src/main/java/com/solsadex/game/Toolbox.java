/*
 * Abstract HUD toolbox that keeps a list of item ids and a map of count buttons, with empty hooks
 * for skills, mana, resizing and display that subclasses override. Adding or removing an item
 * changes the list and then calls show() so a subclass can redraw. close() takes every mapped
 * button off the HUD layer before emptying the map.
 */
package com.solsadex.game;

import com.pelnonor.logic.ItemManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Toolbox extends Playable {
	
	protected HashMap<Integer, CountButton> toolboxButtons =
			new HashMap<Integer, CountButton>();
	protected ArrayList<Integer> toolboxItems = new ArrayList<Integer>();
	protected GameContext ctx;
	protected ItemManager itemManager;
	protected EntityViewListener entityViewListener;

	public Toolbox(GameContext ctx, ItemManager itemManager, EntityViewListener entityViewListener) {
		super(ctx);
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.entityViewListener = entityViewListener;
	}

	public void resize(V2d size, int offset) {}
	
	public void setUseSkill(int slotId) {}
	
	public void setSkillsReady() {}
	 
	public void setCooldownSkill(int slot, int cooldown) {}
	
	public void updateSkills(ArrayList<Integer> slots) {}
	
	public void setMana(int mana) {}
	
	/**
	 * Only the item list is emptied; the buttons stay on the HUD until close().
	 */
	public void clear() {
		this.toolboxItems.clear();
	}

	public void show() {}
	
	public void close() {
		Iterator<Map.Entry<Integer, CountButton>> iterator = toolboxButtons.entrySet().iterator();
		while (iterator.hasNext()) {
			ctx.getLayerManager().getHudLayer().remove(iterator.next().getValue());
		}
		toolboxButtons.clear();
	}
	
	public void addItem(int id) {
		toolboxItems.add(new Integer(id));
		show();
	}
	
	public void removeItem(int id) {
		// Boxing the id makes this remove(Object), which drops the first equal entry; a plain int
		// would be taken as a list index. An id not in the list leaves it unchanged, but show()
		// still runs.
		toolboxItems.remove(new Integer(id));
		show();
	}	

	/**
	 * Looks up the animation by name (iconId 3 gives "magic_animation3"), marks it not shiftable
	 * and places it on the HUD. A frame action set at its texture's length then removes it, so it
	 * plays once and clears itself.
	 */
	protected void createAnimation(int iconId, V2d position) {
		final Icon magicAnimation = entityViewListener.getAnimationsManager().createAnimation("magic_animation" + iconId);
		magicAnimation.getSpriteModel().setShiftable(false);
		magicAnimation.getSpriteModel().setPosition(position);
		ctx.getLayerManager().getHudLayer().addPlayable(magicAnimation);

		((AnimationModifier) magicAnimation.getSpriteModel().getAnimationModifier()).setFrameAction(magicAnimation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
			@Override
			public void run() {
				ctx.getLayerManager().getHudLayer().remove(magicAnimation);
			}
		});
	}

}
