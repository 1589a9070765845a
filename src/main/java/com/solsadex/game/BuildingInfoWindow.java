/*
 * Builds a modal popup for one building from a server info packet. It shows a dimmed backdrop, a
 * frame, a health bar, the price and description, optional upgrade resource costs and a close
 * button, plus an action button for unplaced or upgradable buildings. Every element goes onto the
 * popup layer, and both buttons close the window by clearing that layer. Positions are offsets
 * from one anchor point, measured in multiples of the icon width IS.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.SpecialItems;
import com.solsadex.game.gui.GoldCounter;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.ProgressBar;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class BuildingInfoWindow
{
	public BuildingInfoWindow( final GameContext ctx, ItemManager itemManager, final MMONetwork.PacketBuildingInfoV3 buildingInfo, final EntityViewListener entityViewListener )
	{
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		
		final int IS = UIHelper.getIconSize().getX();
		
		V2d button1Size = new V2d( UIHelper.getIconSize().getX() , (int)(( UIHelper.getIconSize().getX() * 0.5 )) );
		// The anchor sits at the horizontal centre and half an icon below the vertical centre. For
		// example, an 800 by 480 screen with IS 64 gives (400, 272).
		final V2d defaultPos = new V2d( ( screenSize.getX() / 2 ), ( screenSize.getY() / 2 + UIHelper.getIconSize().getX() / 2 ) );
		
		final Icon dimmer = new Icon( ctx, new TextureInfo( RpgPack.UI_CONTROLLS, 7 ), V2d.div( screenSize, 2 ), V2d.add( screenSize, 4 ), false );
		
		final Pack factionFrame = GS.isAlphaOrOmega() ? OmegaPack.FRAME : RpgPack.FRAME;
		final Icon icon = new Icon( ctx, new TextureInfo( factionFrame, 0 ), defaultPos, false );
		// The frame spans 6 by 4.5 icon widths, for example 384 by 288 when IS is 64.
		icon.getSpriteModel().setRequestedSize( new V2d( IS * 6, (int)( IS * 4.5 ) ) );
		
		final ProgressBar healthBar = new ProgressBar( ctx, (int) ( IS * 0.6 ), new V2d( defaultPos.getX(), (int) ( defaultPos.getY() + ( 1.7 * IS ) ) ), "bar" );
		
		// A life of 0 marks a building that is not yet placed, so the bar is full and shows only
		// the maximum hp. Otherwise the percentage is truncated: life 150 of 600 gives 150*100/600
		// = 25.
		if( buildingInfo.life == 0 )
		{
			healthBar.setProgress( 100, "hp " + LogicHelper.roundValue( buildingInfo.maxLife ) );
		}
		else
		{
			healthBar.setProgress( (int)( buildingInfo.life * 100D / buildingInfo.maxLife ), "hp " + LogicHelper.roundValue( buildingInfo.life ) + "/" + LogicHelper.roundValue( buildingInfo.maxLife ) );
		}
		
		final Icon descriptionBg = new Icon( ctx, new TextureInfo( RpgPack.FACTORS, 1 ), V2d.V0, false );
		
		final TextLabel descriptionText = new TextLabel( ctx, new TextInfo( buildingInfo.description, (int)( IS / 2.8 ), -1, null, TextAlign.CENTER ), V2d.V0 );
		
		final com.solsadex.game.model.ui.Number towerAttackNumber = new com.solsadex.game.model.ui.Number( ctx, new V2d( (int)( IS / 1.5 ), 0 ), buildingInfo.damage, FontType.BLACK, IS / 2, TextAlign.LEFT );
		new com.solsadex.game.model.ui.Number( ctx, new V2d( (int)( IS / 1.5 ), 0 ), buildingInfo.armor, FontType.BLACK, IS / 2, TextAlign.LEFT );
		
		final com.solsadex.game.model.ui.Number upgradePlanks = new com.solsadex.game.model.ui.Number( ctx, new V2d( (int)( IS / 1.5 ), 0 ), buildingInfo.upgradePlanks, FontType.BLACK, IS / 2, TextAlign.LEFT );
		final com.solsadex.game.model.ui.Number upgradeStones = new com.solsadex.game.model.ui.Number( ctx, new V2d( (int)( IS / 1.5 ), 0 ), buildingInfo.upgradeStones, FontType.BLACK, IS / 2, TextAlign.LEFT );
		
		// Only the damage number is nested inside the description background; it is not added to
		// the popup layer on its own.
		descriptionBg.add( towerAttackNumber );
		
		final GoldCounter price = new GoldCounter( ctx, buildingInfo.price, IS, false, FontType.BLACK );
		
		final Button acceptButton = new Button( ctx, new TextureInfo( RpgPack.UI_CONTROLLS, 11 ), new V2d( (int)( defaultPos.getX() + ( 2.4 * IS ) ), (int)( defaultPos.getY() + ( 1.7 * IS ) ) ) );
		acceptButton.setSize( new V2d( (int)( IS * 0.7 ) ) );
		
		acceptButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public boolean onClick()
			{
				// Clearing the popup layer removes every element added below, which is how the
				// window closes.
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});
		
		final Item woodItem = itemManager.createItemById( SpecialItems.PLANK.id );
		final ItemView woodIcon = new ItemView( ctx, woodItem, false );
		woodIcon.getSpriteModel().setRequestedSize( UIHelper.getIconSize() );
		
		final Item stoneItem = itemManager.createItemById( SpecialItems.STONE.id );
		final ItemView stoneIcon = new ItemView( ctx, stoneItem, false );
		stoneIcon.getSpriteModel().setRequestedSize( UIHelper.getIconSize() );
		
		// The plank and stone costs ride inside their item icons. Those icons are added to the
		// popup only when at least one cost is positive.
		woodIcon.getContainedPlayables().add( upgradePlanks );
		stoneIcon.getContainedPlayables().add( upgradeStones );
		
		descriptionBg.getSpriteModel().setRequestedSize( button1Size );
		
		price.setPosition( new V2d( defaultPos.getX() - IS * 2, defaultPos.getY() + IS / 3 ) );
		woodIcon.setPosition( new V2d( defaultPos.getX() + IS, defaultPos.getY() + IS ) );
		stoneIcon.setPosition( new V2d( defaultPos.getX() + IS, defaultPos.getY() + IS / 3 ) );
		descriptionBg.setPosition( new V2d( defaultPos.getX() - IS * 2, defaultPos.getY() + IS ) );
		descriptionText.getSpriteModel().setPosition( new V2d( defaultPos.getX(), (int)( defaultPos.getY() - ( IS * 0.1 ) ) ) );
		
		ctx.getLayerManager().getPopupLayer().addPlayable( dimmer );
		ctx.getLayerManager().getPopupLayer().addPlayable( icon );
		ctx.getLayerManager().getPopupLayer().addPlayable( healthBar );
		ctx.getLayerManager().getPopupLayer().addPlayable( price );
		ctx.getLayerManager().getPopupLayer().addPlayable( descriptionBg );
		ctx.getLayerManager().getPopupLayer().addPlayable( acceptButton );
		ctx.getLayerManager().getPopupLayer().addPlayable( descriptionText );
		if( buildingInfo.upgradePlanks > 0 || buildingInfo.upgradeStones > 0 )
		{
			ctx.getLayerManager().getPopupLayer().addPlayable( woodIcon );
			ctx.getLayerManager().getPopupLayer().addPlayable( stoneIcon );
		}
		
		// The action button appears for an unplaced building (life 0) or when the packet's upgrade
		// flag is set.
		if( buildingInfo.life == 0 || buildingInfo.upgrade )
		{
			V2d iconPosition = new V2d( defaultPos.getX(), (int) ( defaultPos.getY() - ( 2.7 * IS ) ) );
			final Button button = new Button( ctx, new TextureInfo( RpgPack.ACTION_BUTTONS, 2 ), iconPosition );
			button.setSize( UIHelper.getIconSize() );
			ctx.getLayerManager().getPopupLayer().addPlayable( button );
			
			button.setOnClickListener( new OnClickListener()
			{
				@Override
				public boolean onClick()
				{
					// The popup is cleared first, so placement or the upgrade request starts with
					// the window already gone.
					ctx.getLayerManager().getPopupLayer().clear();
					
					// Life 0 starts placement with the building type id. Otherwise an upgrade
					// packet names this particular building by its uniqueId.
					if( buildingInfo.life == 0 )
					{
						entityViewListener.onChooseBuildingPosition( buildingInfo.id );
					}
					else
					{
						entityViewListener.getClient().sendTCP( new MMONetwork.PacketClanBuildingUpgradeV2( buildingInfo.uniqueId ) );
					}
					
					return true;
				}
			});
		}
	}
}
