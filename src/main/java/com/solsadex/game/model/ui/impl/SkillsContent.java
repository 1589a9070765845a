/*
 * Shows the player's skill levels as pages of progress bars, each with a skill icon and a level
 * number. The constructor registers for PacketSkillsLevels and requests the skills. show draws the
 * frame, caption and paging arrows and, once data is held, the skills. onReceivePacket stores the
 * data through showSkills and then updates the page buttons.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.SkillLevel;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.PacketListener;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.UIHelper;
import com.solsadex.game.gui.ProgressBar;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SkillsContent extends PageTabContent implements PacketListener {
	/**
	 * Stays null until the first packet arrives, which stops show from drawing skills too early.
	 */
	private HashMap<Integer, SkillLevel> skills;
	private HashMap<Integer, Integer> nextLevelXp;
	private EntityViewListener entityViewListener;
	
	public SkillsContent(GameContext ctx, EntityViewListener entityViewListener) {
		// The arrow textures come from the ARROWS sheet when GS.isAlphaOrOmega() is true and from
		// the UI controls sheet otherwise.
		super(ctx, new Button(ctx, GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 1) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.NEXT_PAGE) ),
				new Button(ctx, GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 3) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.PREVIOUS_PAGE) ));

		this.entityViewListener = entityViewListener;
		
		entityViewListener.registerPacketListener(MMONetwork.PacketSkillsLevels.class, this);
		
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketGetSkills());
	}
	
	@Override
	public void hide() {
		super.hide();
		
		entityViewListener.unregisterPacketListener(MMONetwork.PacketSkillsLevels.class);
	}

	@Override
	public void show(int slotSize, int margin) {
		this.slotSize=slotSize;
		this.margin = margin;
		
		addFrame();
		addCaption(ctx.getNotificationsManager().getString("skills"));
		
		super.show(slotSize, margin);
		
		
		V2d pos = frame.getSpriteModel().getPosition().toV2d();
		
		nextButton.setPosition(new V2d((int)(pos.getX()+(isVertical()?2.2:3.6)*slotSize), pos.getY()+(isVertical()?2.9:1.6)*slotSize ));
		// Mirrors nextButton: the swapped ternaries still give 3.6/1.6 horizontally and 2.2/2.9
		// vertically.
		prevButton.setPosition(new V2d((int)(pos.getX()-(!isVertical()?3.6:2.2)*slotSize), pos.getY()+(!isVertical()?1.6:2.9)*slotSize ));
		prevButton.setSize(new V2d(slotSize/2));
		nextButton.setSize(new V2d(slotSize/2));
		
		if(skills!=null) showSkills(skills, nextLevelXp);
		
	}
	
	/**
	 * Stores the data so later show calls can redraw it, then draws only the current page.
	 */
	private void showSkills(HashMap<Integer, SkillLevel> skills, HashMap<Integer, Integer> nextLevelXp) {
		this.skills=skills;
		this.nextLevelXp=nextLevelXp;
		
		
		int skillsPerPage = isVertical()?7:8;

		// Last page index: 17 skills horizontally give ceil(17/8) - 1 = 2.
		pagesCount = (int) (Math.ceil((float)skills.size()/skillsPerPage)-1);

		V2d pos = frame.getSpriteModel().getPosition().toV2d();
		
		
		
		Set<Integer> keys = skills.keySet();
		ArrayList<Integer> skillIds=new ArrayList<Integer>(keys);

		int skillsInCurrent = 0;
		int column=0;
		int line=0;
		// Starts at the first skill of the current page; the break below stops after one page of
		// skills.
		for(int i=page*skillsPerPage;i<skillIds.size();i++) {
			int skillId=skillIds.get(i);
			SkillLevel skill=skills.get(skillId);
			V2d initPos;
			if(isVertical()) {
				// Vertically the skills form one column going down 0.8 slots per skill; column and
				// line are used only in the horizontal branch.
				initPos=new V2d(pos.getX() + slotSize*0.4, (int) (pos.getY() + slotSize*2.4 - slotSize*skillsInCurrent*0.8));
			}else {
				//two columns per line
				initPos=new V2d(pos.getX() + slotSize/2 + slotSize*1.8*(column==0?-1:1),
						pos.getY() + slotSize*0.9 - slotSize*line*0.8);
			}
			ProgressBar skillPoints = new ProgressBar(ctx, (int)(slotSize/2.3), initPos, "bar");

			// Shows xp as a percent of the next level's requirement, e.g. 45 of 180 gives 25, and
			// labels it xp/required.
			skillPoints.setProgress(skill.getXp()*100/nextLevelXp.get(skillId), LogicHelper.roundValue(skill.getXp())+"/"+LogicHelper.roundValue(nextLevelXp.get(skillId)));

			// The icon is a child of the bar, placed 1.84 slots to its left.
			Icon icon = new Icon(ctx, new TextureInfo(SpecificPack.SKILLS_ICONS, skillId), new V2d(slotSize*-2.3*0.8,0), false);
			icon.getSpriteModel().setRequestedSize(new V2d((int)(slotSize*0.8)));
			
			skillPoints.add(icon);
			
			// The level number hangs a quarter slot below the icon's centre.
			com.solsadex.game.model.ui.Number nr = new com.solsadex.game.model.ui.Number(ctx, new V2d(0,-slotSize/4),skill.getLevel(),
					FontType.BLACK,UIHelper.getIconSize().getX()/2,
					TextAlign.CENTER);
			icon.add(nr);
			
			add(skillPoints);
			
			column++;
			skillsInCurrent++;
			if(column==2) {
				column=0;
				line++;
			}
			
			if(skillsInCurrent==skillsPerPage) break;
		}
		
		
	}

	@Override
	public boolean onReceivePacket(Object data) {
		// Casts without a check because the only registration in this class is for
		// PacketSkillsLevels.
		MMONetwork.PacketSkillsLevels packet = (MMONetwork.PacketSkillsLevels) data;
		showSkills(packet.skills, packet.nextLevelXp);
		// Runs after showSkills so the buttons use the new pagesCount.
		updatePageButtons();
		return true;
	}

}
