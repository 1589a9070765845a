/*
 * Shows a life level as one of eight texture frames, 0 to MAX_LEVEL, chosen from the ratio of
 * current to maximum life.
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.GamePack;
import com.solsadex.game.view.texture.TextureInfo;

public class LifeBar extends Playable {
	
	/**LifeBar icons based on the life ratio*/
	public static final int MAX_LEVEL=7; 
	
	private int maxLife;
	private int life;		

	public LifeBar(GameContext ctx, int maxLife) {
		super(ctx);
		this.maxLife = maxLife;
		this.life = maxLife;
		spriteModel = new SpriteModel(new TextureInfo(GamePack.LIFE, 0), V2d.V0, true);
		setLife(maxLife); 
	}
	
	/**
	 * The frame is not recomputed until the next setLife.
	 */
	public void setMaxLife(int maxLife) {
		this.maxLife = maxLife;
	}
	
	public void setPosition(V2f position) {
		spriteModel.setPosition(position);
	}

	public void setPosition(V2d position) {
		spriteModel.setPosition(position);
	}

	public int getLife() {
		return life;
	}

	/**
	 * Ignores negative life or a non-positive maximum, leaving life and frame unchanged. The frame
	 * is round(life * 7 / maxLife), capped at 7: life 50 of 100 gives 3.5, rounded to 4; life 150
	 * gives 7.
	 */
	public void setLife(int life) {
		if(life>=0 && maxLife>0){
			this.life=life;
			int number = Math.round(((float)life*MAX_LEVEL)/maxLife);
			if(number>MAX_LEVEL){
				number=MAX_LEVEL;
			}
			spriteModel.setTextureNumber(number);
		}
	}

}
