/*
 * A sprite that can carry child objects and forward single clicks to them. Children marked for
 * relative positioning receive a copy of the event whose position is taken relative to this icon's
 * position; the first child that consumes it ends the search. setDrawOnTop flips the answer of
 * drawParentFirst.
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

public class Icon extends Playable {

	private boolean drawOnTop = false;

	public Icon(GameContext ctx, TextureInfo textureInfo) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, V2d.V0, false);
	}
	
	public Icon(GameContext ctx, TextureInfo textureInfo, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, position, true);
	}

	/**
	 * Chains to the positioned constructor, then overrides its shiftable setting.
	 */
	public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, boolean shiftable) {
		this(ctx, textureInfo, position);
		spriteModel.setShiftable(shiftable);
	}

	public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, V2d requestedSize, boolean shiftable) {
		this(ctx, textureInfo, position, shiftable);
		spriteModel.setRequestedSize(requestedSize);
	}

	/**
	 * Unlike Button.add, allows the same object to be added twice.
	 */
	public void add(Playable playable) {
		playables.add(playable);
	}

	public void remove(Playable playable) {
		playables.remove(playable);
	}

	public void setPosition(V2f position) {
		spriteModel.setPosition(position);
	}

	public void setPosition(V2d position) {
		spriteModel.setPosition(new V2f(position));
	}

	public void setTexture(TextureInfo textureInfo) {
		spriteModel.setTextureInfo(textureInfo);
	}

	public void setDrawOnTop(boolean drawOnTop) {
		this.drawOnTop = drawOnTop;
	}

	@Override
	public boolean drawParentFirst() {
		return !drawOnTop;
	}

	@Override
	public boolean onEvent(Event event) {
		if (event.getEventType() == Event.SINGLE_CLICK) {
			// Pass clicks to relatively positioned children, with the position made relative to this icon
			if (playables.size() > 0) {
				for (int i = 0; i < playables.size(); i++) {
					Playable playable = playables.get(i);
					if (playable.getSpriteModel() != null) {
						if (playable.getSpriteModel().isContainsRelativePositioning()) {
							UIEvent uiEvent = (UIEvent) event;
							V2d relativePosition = V2d.sub(uiEvent.getPosition(), spriteModel.getPosition().toV2d());
							if (playable.onEvent(new UIEvent(uiEvent.getEventType(), relativePosition, uiEvent.getScreenShiftOffset()))) {
								return true;// Don't bother checking the rest of the playables
							}
						}
					}
				}
			}
		}
		return super.onEvent(event);
	}

}
