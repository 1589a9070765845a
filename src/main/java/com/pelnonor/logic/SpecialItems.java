/*
 * Maps named special items to numeric item ids. Many of the ids are chosen when the class loads,
 * depending on GS.isAlphaOrOmega(), so one constant can point to different items depending on that
 * flag.
 */
package com.pelnonor.logic;

import com.solsadex.game.GS;

public enum SpecialItems {
	 /**
	  * When the flag is false, STONE and MINED_STONE share id 295.
	  */
	 PLANK(GS.isAlphaOrOmega() ? 620 : 270), STONE(GS.isAlphaOrOmega() ? 621 : 295), MINED_STONE(GS.isAlphaOrOmega() ? 139 : 295), STEEL(619),
	 FISH(293), RARE_FISH(294), TRUNK(GS.isAlphaOrOmega() ? 587 : 257), 
	 SPEED_POTION(266), UNFREEZE_POTION(263), STONE_MISSILES(378), FIRE_MISSILES(379),
	 /**
	  * BUILDING is always -1, and several other constants are -1 on one side of the flag.
	  */
	 HAMMER(499), BUILDING(-1), BINOCULARS(96), ANIMAL_LEATHER(199), COAL(28), SULFUR(656),
	 EXTRA_BACKPACK(GS.isAlphaOrOmega() ? 642 : 609), EXTENDED_BANK(GS.isAlphaOrOmega() ? 643 : 610), REMOVE_OUTLAW(GS.isAlphaOrOmega() ? 645 : -1),
	 EXTRA_GEARSET(GS.isAlphaOrOmega() ? -1 : 602), PET(GS.isAlphaOrOmega() ? 647 : 601), RANDOM_FIREARM(GS.isAlphaOrOmega() ? 661 : -1),
	 LOOTBOX(GS.isAlphaOrOmega() ? 660 : -1), INCREASE_XP(GS.isAlphaOrOmega() ? 646 : -1), RESET_SKILLS(GS.isAlphaOrOmega() ? 644 : 673),
	 PVP_PROTECTION(GS.isAlphaOrOmega() ? 739 : 608), EXTRA_GOLD(GS.isAlphaOrOmega() ? -1 : 606), EXTRA_SKIN(GS.isAlphaOrOmega() ? -1 : 607),
	 EXTRA_LEVEL(GS.isAlphaOrOmega() ? -1 : 603), EXTRA_10LEVEL(GS.isAlphaOrOmega() ? -1 : 604), EXTRA_100LEVEL(GS.isAlphaOrOmega() ? -1 : 605),
	 CRATE(GS.isAlphaOrOmega() ? 659 : -1), EXTENDED_PRIVATE_HOUSE(GS.isAlphaOrOmega() ? -1 : 652), EXTRA_SPECIAL_SKIN(GS.isAlphaOrOmega() ? -1 : 654)
	 ;
	 
	 
	/**
	 * Read directly by callers; there is no getter and no reverse lookup by id.
	 */
	public int id;
	
	private SpecialItems (int id) {
		this.id = id;
	}
}
