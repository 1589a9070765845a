/*
 * Shows a mana level as one of the MANA pack frames, picked by scaling the current mana against a
 * stored maximum.
 */
package com.solsadex.game.gui;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

public class ManaBar extends Playable{

	public static final int MAX_LEVEL = 7;
	private int maxMana;
	
	public ManaBar(GameContext gameContext,int maxMana){
		super(gameContext);
		this.maxMana = maxMana;
		spriteModel = new SpriteModel(new TextureInfo(RpgPack.MANA,0), V2d.V0, true);	
		setMana(maxMana);
	}		
	
	/**
	 * Negative values are ignored. Integer division truncates before rounding, so with maxMana 100
	 * and MAX_LEVEL 7, mana 50 gives 350/100 = frame 3.
	 */
	public void setMana(int mana){
		if(mana>=0)
			spriteModel.setTextureNumber(Math.round(mana*MAX_LEVEL/maxMana));		
	}
	
	/**
	 * Only stores the maximum; the shown frame stays the same until the next setMana call.
	 */
	public void setMaxMana(int maxMana){
		this.maxMana = maxMana;
	}
	
	public void setPosition(V2d position){
		spriteModel.setPosition(position);
	}
	
}
