/*
 * Draws a horizontal bar five times as wide as it is tall, with bracket ends, a fill that
 * setProgress scales, and a centered text label. Below MINIMUM_SIZE the bar shows only an empty
 * texture and the text, with no fill or brackets.
 */
package com.solsadex.game.gui;

import com.solsadex.game.ClientGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class ProgressBar extends Icon{
		
	private int size;
	private int length;
	private String texture;
	private Icon progressIcon;
	private TextLabel textLabel;
	private static final int MINIMUM_SIZE = 28;

	public ProgressBar(GameContext ctx,int size,V2d position,String texture) {
		super(ctx, size<MINIMUM_SIZE?new TextureInfo(RpgPack.NULL,0):new TextureInfo(RpgPack.BRACKET,2), position, false);
		this.size = size;
		this.texture = texture;
		length = size*5;
		getSpriteModel().setRequestedSize(new V2d(length,size));
		if(size>=MINIMUM_SIZE){
			progressIcon = new Icon(ctx,new TextureInfo(RpgPack.NULL,0),V2d.V0,false);
			this.add(progressIcon);
			Icon icon1 = new Icon(ctx,new TextureInfo(RpgPack.BRACKET,0),new V2d(-length/2,0),false);
			Icon icon2 = new Icon(ctx,new TextureInfo(RpgPack.BRACKET,1),new V2d(length/2,0),false);
			icon1.getSpriteModel().setRequestedSize(new V2d((int)(size*1.5),size));
			icon2.getSpriteModel().setRequestedSize(new V2d((int)(size*1.5),size));
			this.add(icon1);
			this.add(icon2);
		}
		// Small bars set their text at 70% of the height, larger bars at 50%.
		double sizeFactor = size<MINIMUM_SIZE?0.7:0.5;
		TextInfo textInfo = new TextInfo("",(int)(sizeFactor*size),-1,ClientGS.getDefaultFont());
		textInfo.setAlign(TextAlign.CENTER);
		textInfo.setVCentered(true);
		textLabel = new TextLabel(ctx,textInfo,position);
		this.add(textLabel);
	}
	
	public void setProgress(int percent,String str){
		// Zero is raised to 1, so the fill never has zero width.
		if(percent==0)
			percent = 1;		
		// For size 32 the length is 160; 50 percent gives a width of 80, centered at -40, so the
		// fill spans -80 to 0 from the left end.
		int width = (int)(percent/100.0*length);	
		if(size>=MINIMUM_SIZE){
			// Only bars large enough to have a fill update it; the fill texture is requested again
			// on every call, with the percent as its width.
			progressIcon.setTexture(new TextureInfo(TexturePack.getTexture(texture, new V2d(percent, 16))));
			progressIcon.setPosition(new V2d(-length/2+width/2, 0));
			progressIcon.getSpriteModel().setRequestedSize(new V2d(width,size/2));
		}
		textLabel.setText(str);
	}
	
	public TextLabel getTextLabel(){
		return textLabel;
	}
	
	
	@Override
	public boolean drawParentFirst(){
		return true;
	}
	
}
