/*
 * A clickable sprite that hands clicks and long clicks to listeners. onEvent tests whether the
 * event position falls inside the sprite, using the shifted position when the sprite is shiftable,
 * then calls click() or longClick(), which play the click sound and vibrate only when the listener
 * returns true. Child objects can be attached, ignoring duplicates.
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.GameContext;
import com.solsadex.game.effects.StandardSoundDefinitions;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

public class Button extends Playable {

	private OnClickListener onClickListener;
	private OnClickListener onLongClickListener;
	private String clickSound = StandardSoundDefinitions.CLICK.getName();

	public Button(GameContext ctx, TextureInfo textureInfo) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, V2d.V0, false);
		spriteModel.setShiftable(false);
	}

	public Button(GameContext ctx, TextureInfo textureInfo, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, position, false);
		spriteModel.setShiftable(false);
	}

	public Button(GameContext ctx, TextureInfo textureInfo, V2d position, boolean shiftable) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, position, false);
		spriteModel.setShiftable(shiftable);
	}

	/**
	 * Marks the sprite for relative positioning, so a parent Icon forwards clicks to it with
	 * coordinates relative to itself.
	 */
	public Button(GameContext ctx, TextureInfo textureInfo, boolean relativePositioning) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, V2d.V0, false);
		spriteModel.setShiftable(false);
		spriteModel.setContainsRelativePositioning(relativePositioning);
	}

	/**
	 * Casts the event to UIEvent for both click types, so those events must be UIEvents; a click
	 * outside the sprite, or any other event type, returns false.
	 */
	@Override
	public boolean onEvent(Event event) {
		// Event type 0 is a click, 2 a long click
		if (event.getEventType() == Event.SINGLE_CLICK) {
			if ((!spriteModel.isShiftable() && Calculator.contains(getSpriteModel(), ((UIEvent) event).getPosition()))
					|| (spriteModel.isShiftable() && Calculator.contains(getSpriteModel(), ((UIEvent) event).getShiftedPosition()))) {
				return click();
			}
		}else if (event.getEventType() == Event.LONG_CLICK) {
			if ((!spriteModel.isShiftable() && Calculator.contains(getSpriteModel(), ((UIEvent) event).getPosition()))
					|| (spriteModel.isShiftable() && Calculator.contains(getSpriteModel(), ((UIEvent) event).getShiftedPosition()))) {
				return longClick();
			}
		}
		return false;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnLongClickListener(OnClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	public void setPosition(V2f position) {
		spriteModel.setPosition(position);
	}

	public void setPosition(V2d position) {
		spriteModel.setPosition(position);
	}

	public void setTextureInfo(TextureInfo textureInfo) {
		spriteModel.setTextureInfo(textureInfo);
	}
	
	/**
	 * contains() goes by equals, so an object already attached is not added twice.
	 */
	public void add(Playable playable) {
		if (!playables.contains(playable)) {
			playables.add(playable);
		}
	}
	
	public void remove(Playable playable) {
		playables.remove(playable);
	}

	/**
	 * Calls the click listener directly, with no sound or vibration and no null check, so a
	 * listener must be set first.
	 */
	public boolean trigger() {
		return onClickListener.onClick();
	}

	/**
	 * Returns false when no listener is set or the listener declines, and then gives no sound or
	 * vibration.
	 */
	public boolean click() {
		if (onClickListener != null && onClickListener.onClick()) {
			if (clickSound != null) {
				ctx.getEffectsManager().playSound(clickSound);
			}
			ctx.getEffectsManager().vibrate(20);
			return true;
		} else {
			return false;
		}
	}

	public boolean longClick() {
		if (onLongClickListener != null && onLongClickListener.onClick()) {
			if (clickSound != null) {
				ctx.getEffectsManager().playSound(clickSound);
			}
			ctx.getEffectsManager().vibrate(20);
			return true;
		} else {
			return false;
		}
	}

	public void removeAllPlayables() {
		playables.clear();
	}

	/**
	 * Null turns the sound off; the vibration stays.
	 */
	public void setClickSound(String clickSound) {
		this.clickSound = clickSound;
	}

	public void setSize(V2d size) {
		this.spriteModel.setRequestedSize(size);
	}

}
