/*
 * Builds a popup describing a monster: a full-screen shadow, a frame, a title, a description, the
 * caller's icon and a close button, all put on the popup layer in the constructor. Layout offsets
 * depend on whether GS.isAlphaOrOmega holds. getRightTop and getBottomCenter derive the
 * close-button and extra-button spots from the same center and iconSize. close clears the whole
 * popup layer, so buttons added through addButton go with it.
 */
package com.solsadex.game.gui;

import com.solsadex.game.ClientGS;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class MonsterDescription {
	
	private GameContext ctx;
	private V2d screenSize;
	protected int iconSize;
	private V2d position;
	private Icon shadow;
	private TextLabel itemName;
	private TextLabel descriptionLabel;
	private Icon itemFrame;
	private V2d frameSize;
	private Button closeButton;
	public MonsterDescription(GameContext ctx, Icon icon,String itemNameStr,String descriptionStr){
		this.ctx = ctx;
		screenSize = ctx.getLayerManager().getScreenSize();
		// iconSize is 1.5 times the UI icon width; the popup center is offset from the screen
		// center by half an icon width on y.
		this.iconSize = (int)(UIHelper.getIconSize().getX()*1.5);
		int y = UIHelper.getIconSize().getX()/2;
		position = new V2d(screenSize.getX()/2,screenSize.getY()/2+y);
		// The passed icon is resized and repositioned in place, so the caller's instance changes.
		icon.getSpriteModel().setRequestedSize(new V2d((int)(iconSize*1.5)));
		TextureInfo textureInfo = new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.SHADOW);
		// This local position shadows the field: the shadow is centered on the screen and sized 4
		// larger than it, while the frame and the labels use the field.
		V2d position = V2d.div(screenSize,2);
		V2d viewSize = V2d.add(screenSize,4);
		shadow = new Icon(ctx,textureInfo,position,viewSize,false);
		TextInfo textInfo = new TextInfo(itemNameStr,(int)(iconSize/2.6),ClientGS.getDefaultFontColor(),ClientGS.getDefaultBoldFont());
		
		itemName = new TextLabel(ctx, textInfo, V2d.V0);
		textInfo = new TextInfo("", iconSize/4, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
		descriptionLabel = new TextLabel(ctx, textInfo, V2d.V0);
		
		textureInfo = new TextureInfo(GS.gameType == GAME.OMEGA?RpgPack.UNIT_FRAME:RpgPack.FRAME_B);
		itemFrame = new Icon(ctx,textureInfo,this.position,false);
		if(GS.isAlphaOrOmega()){
			// With iconSize 60 the frame is 240 by 180 here, or 240 by 220 in the other branch
			// (240*11/12).
			frameSize = new V2d(iconSize*4,iconSize*3);
			itemName.getSpriteModel().setPosition(V2d.add(this.position, new V2d((int)(iconSize*-1.7),(int)(iconSize*1.4))));
			icon.setPosition(new V2d(this.position.getX()+iconSize,this.position.getY()));
			descriptionLabel.getSpriteModel().setPosition(V2d.add(this.position, new V2d((int)(iconSize*-1.7),(int)(iconSize*0.9))));
		}else{
			frameSize = new V2d(iconSize*4,iconSize*4*11/12);
			itemName.getSpriteModel().setPosition(V2d.add(this.position, new V2d((int)(iconSize*-1.7),(int)(iconSize*1.65))));
			icon.setPosition(new V2d(this.position.getX()+iconSize,this.position.getY()+iconSize*0.5));
			descriptionLabel.getSpriteModel().setPosition(V2d.add(this.position, new V2d((int)(iconSize*-1.7),(int)(iconSize*1.2))));
		}
		itemFrame.getSpriteModel().setRequestedSize(frameSize);
		descriptionLabel.setText(descriptionStr,ClientGS.getDefaultFontColor());
		if(GS.gameType == GAME.OMEGA)
			textureInfo = new TextureInfo(RpgPack.ARROWS,12);			
		else
			textureInfo = new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.CLOSE);		
		// The close button is anchored at the top-right point that getRightTop computes for the
		// current layout variant.
		closeButton = new Button(ctx,textureInfo,getRightTop());		
		closeButton.setSize(UIHelper.getScaledIconSize(GS.gameType == GAME.OMEGA?0.5:0.7));
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public boolean onClick(){
				close();
				return true;
			}
		});
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemFrame);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemName);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
		ctx.getLayerManager().getPopupLayer().addPlayable(icon);
		ctx.getLayerManager().getPopupLayer().addPlayable(descriptionLabel);
	}
		
	public void close(){		
		// Removes every playable on the popup layer, not only the ones this popup added.
		ctx.getLayerManager().getPopupLayer().clear();	
	}
	
	public V2d getBottomCenter(){		
		// With a center y of 330 and iconSize 60, the bottom point is at y 210 in alpha or omega
		// games and at 195 otherwise.
		return new V2d(position.getX(),position.getY()-iconSize*(GS.isAlphaOrOmega()?2.0:2.25));
	}
	
	public V2d getRightTop(){
		if(GS.isAlphaOrOmega()){
			// For a center of (400,330) and an iconSize of 60 this gives (505,405).
			int x = (int)(position.getX()+iconSize*1.5)+iconSize/4;
			int y = position.getY()+iconSize+iconSize/4;
			return new V2d(x,y);
		}else
			return new V2d((int)(position.getX()+iconSize*1.5),position.getY()+iconSize*1.45);
	}
	
	public void addButton(Button button){
		// Every added button gets the same size and the same bottom-center spot, so adding several
		// stacks them on one point.
		button.setSize(new V2d(iconSize));
		button.setPosition(getBottomCenter());
		ctx.getLayerManager().getPopupLayer().addPlayable(button);
	}
	
}
