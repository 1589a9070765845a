/*
 * Builds the perk tab: it asks the server for the player's perk state, then draws category
 * selectors, a category background, attribute and point labels, and one button per perk. The
 * constructor registers for PacketPerks and sends a request. Until the reply arrives, show draws
 * only the frame; onReceivePacket stores the data, clears the tab and calls show again to draw the
 * full layout. Clicking a category stores it and calls refresh; clicking a perk opens a
 * PerkInfoWindow that is given this tab.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerkCategory;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.PerkInfoWindow;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PerksContent extends TabContent implements PacketListener {
	//perk ids
	private ArrayList<Integer> availablePerks = new ArrayList<Integer>();
	//selected category
	private static int category = 0;
	private ArrayList<Integer> enabledPerks = new ArrayList<Integer>();
	private int perkPoints;
	
	/**
	 * Stays true until the first PacketPerks arrives; while it is true, show stops after drawing
	 * the frame.
	 */
	private boolean waitingForPacket=true;
	
	private EntityViewListener entityViewListener;
	/**
	 * Indexed by category, so atributes.get(category) is the attribute value shown for the
	 * selected category.
	 */
	private ArrayList<Integer> atributes;

	public PerksContent(GameContext ctx, EntityViewListener entityViewListener, Backpack backpack) {
		super(ctx);
		this.entityViewListener = entityViewListener;
		atributes = backpack.getAtributes();

		entityViewListener.registerPacketListener(MMONetwork.PacketPerks.class, this);

		entityViewListener.getClient().sendTCP(new MMONetwork.PacketPerks());

	}

	@Override
	public void hide() {
		super.hide();

		entityViewListener.unregisterPacketListener(MMONetwork.PacketPerks.class);
	}

	@Override
	public boolean onReceivePacket(Object data) {
		if (data instanceof MMONetwork.PacketPerks) {
			MMONetwork.PacketPerks packet = (MMONetwork.PacketPerks) data;
			this.availablePerks = packet.perks;
			this.enabledPerks = packet.enabledPerks;
			this.perkPoints = packet.perkPoints;

			waitingForPacket=false;
			
			// Calls super.hide so the current widgets are removed without this class's hide, which
			// would unregister the packet listener.
			super.hide();
			
			// Redraws with the stored unscaled slotSize field, so the horizontal 0.83 shrink below
			// is applied only once.
			show(slotSize, margin);
		}
		
		return true;
	}

	@Override
	public void show(int slotSize, int margin) {
		// hide unregisters the listener (refresh too), so it is registered again each time
		entityViewListener.registerPacketListener(MMONetwork.PacketPerks.class, this);
		this.slotSize=slotSize;
		this.margin=margin;
		
		addFrame();
		
		super.show(slotSize, margin);
		
		//data not received yet
		if(waitingForPacket) return;
		
		
		// Six category buttons; texture frame i is both the picture and, on click, the category
		// id.
		for(int i=0;i<6;i++) {
			// The selected category is drawn from the _SEL pack and the others from the plain
			// pack.
			Button categoryButton = new Button(ctx, new TextureInfo(category==i?OmegaPack.PERK_CATEGORIES_SEL:OmegaPack.PERK_CATEGORIES,i), true);
			categoryButton.setSize(new V2d((int)(slotSize*0.6),(int)(slotSize*0.3)));
			if(isVertical()) {
				// Vertical layout puts the buttons in a row, e.g. slotSize 100 gives x = -200,
				// -120, ... 200 at y = 290; horizontal layout stacks them in a column at x = -350,
				// going down 40 per button from y = 100.
				categoryButton.setPosition(new V2d(-slotSize*2.0 + i*slotSize*0.8, slotSize*2.9));
			}else categoryButton.setPosition(new V2d(-slotSize*3.5,slotSize*1.0 - i*slotSize*0.4));
			frame.add(categoryButton);
			

			categoryButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public boolean onClick() {
					// Reads the category back from the button's texture frame rather than from the
					// loop index.
					int id = categoryButton.getSpriteModel().getTextureInfo().getPosition();
					
					if(id>7) return true;
					
					category = id;
					
					// refresh redraws the tab so the new category's background and perks appear.
					refresh();
					
					return true;
				}
			});
		}
		// Scales only the local parameter: 100 becomes 83 after int truncation, while the field
		// keeps 100.
		if(!isVertical())
			slotSize*=0.83;
		
		// Only five backgrounds against six category buttons, so for category 5 the check below
		// skips the background, labels and perks.
		Pack[] bgs = isVertical()?new Pack[] {
				OmegaPack.SKILLS_STRENGTH,
				OmegaPack.SKILLS_AGILITY,
				OmegaPack.SKILLS_ENDURANCE,
				OmegaPack.SKILLS_PERCEPTION,
				OmegaPack.SKILLS_INTELLIGENCE
		}:new Pack[] {
				OmegaPack.SKILLS_STRENGTH_H,
				OmegaPack.SKILLS_AGILITY_H,
				OmegaPack.SKILLS_ENDURANCE_H,
				OmegaPack.SKILLS_PERCEPTION_H,
				OmegaPack.SKILLS_INTELLIGENCE_H
		};
		
		//perk slot positions, indexed by perk view id
		List<V2d> positions = Arrays.asList(
				new V2d(0, slotSize*2.1),
				new V2d(-slotSize*1.63, slotSize*1.03),
				new V2d(-slotSize*0.55, slotSize*1.03),
				new V2d(slotSize*0.52, slotSize*1.03),
				new V2d(slotSize*1.58, slotSize*1.03),
				
				new V2d(-slotSize*1.63, -slotSize*0.05),
				new V2d(-slotSize*0.55, -slotSize*0.05),
				new V2d(slotSize*0.52, -slotSize*0.05),
				new V2d(slotSize*1.58, -slotSize*0.05),
				
				new V2d(-slotSize*1.63, -slotSize*1.11),
				new V2d(-slotSize*0.55, -slotSize*1.11),
				new V2d(slotSize*0.52, -slotSize*1.11),
				new V2d(slotSize*1.58, -slotSize*1.11),
				new V2d(0, -slotSize*2.17)
				);
		

		
		
		// Guards both bgs[category] and the background-dependent drawing below.
		if(category<bgs.length) {

			Icon bg = new Icon(ctx, new TextureInfo(bgs[category]), new V2d(0, 0), false);
			
			// Keeps the sprite's aspect ratio: a 200x400 sprite at slotSize 100 becomes 450x900
			// vertically; horizontally its height is 450 and its width 0.5*450 = 225.
			float proportions = (float)bg.getSpriteModel().getSize().getY()/bg.getSpriteModel().getSize().getX();
			if(!isVertical()) {
				float horizontalProportions = (float)bg.getSpriteModel().getSize().getX()/bg.getSpriteModel().getSize().getY();
				bg.getSpriteModel().setRequestedSize( new V2d(horizontalProportions*(4.5*slotSize),4.5*slotSize) );
			} else bg.getSpriteModel().setRequestedSize(new V2d(4.5*slotSize,proportions*(4.5*slotSize)));
			frame.add(bg);
			// Uses the lower-cased PerkCategory enum name as the localization key, then
			// lower-cases the result and capitalizes its first letter.
			String totalPointsLocalized = ctx.getNotificationsManager().getString(PerkCategory.values()[category].name().toLowerCase()).toLowerCase();
			totalPointsLocalized = totalPointsLocalized.substring(0,1).toUpperCase() + totalPointsLocalized.substring(1);
			TextLabel atributeText = new TextLabel(ctx,
					new TextInfo(totalPointsLocalized+": "+atributes.get(category), slotSize/(isVertical()?4:3),
							ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.LEFT),
					isVertical()?new V2d(-2.3*slotSize,-slotSize*2.6):new V2d(-4.6*slotSize,-slotSize*1.8));
			atributeText.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(atributeText);
			
			
			totalPointsLocalized = ctx.getNotificationsManager().getString("points");

			TextLabel pointsText = new TextLabel(ctx,
					new TextInfo(totalPointsLocalized+": "+perkPoints, slotSize/(isVertical()?4:3),
							ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.LEFT),
					isVertical()?new V2d(1.1*slotSize,-slotSize*2.6):new V2d(3.0*slotSize,-slotSize*1.8));
			pointsText.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(pointsText);
			
			// Goes through every known perk and draws only those of the selected category.
			for(int tmpKey : entityViewListener.getPerks().keySet()) {
				final Perk perk = entityViewListener.getPerks().get(tmpKey);
				if(perk.getCategory()==category) {
					int position = perk.getViewId();
					int key = perk.getId();
					// The active texture marks perks listed in availablePerks; the texture frame
					// is the perk id.
					Button point = new Button(ctx, new TextureInfo(availablePerks.contains(perk.getId()) ? 
							SpecificPack.SKILLS_ACTIVE : SpecificPack.SKILLS, key), true );
					// The perk's view id selects its slot from positions, so view ids must lie
					// between 0 and 13.
					V2d pos = positions.get(position);
					//horizontal layout is rotated
					if(!isVertical()) pos = new V2d(-pos.getY(), pos.getX());
					point.setPosition(pos);
					point.setSize(new V2d(slotSize));
					// Added to the background, so slot positions are relative to its centre.
					bg.add(point);
					point.setOnClickListener(new OnClickListener() {
						
						@Override
						public boolean onClick() {
							// Passes the current lists, points and this tab so the window can work
							// with the same state.
							new PerkInfoWindow(ctx, perk, availablePerks, enabledPerks,
									atributes, entityViewListener, perkPoints, PerksContent.this);
							return true;
						}
					});
					
				}	

				
			}
			
			
		}

		
	}
	
	
}
