/*
 * Rules for whether a hero can use an item, based on the hero's weapon type and the item's params,
 * plus level checks and attack timing drawn from params.
 */
package com.pelnonor.logic;

public class ItemHelper {

	public static boolean isForCharacterClass(WeaponType heroWeaponType, Item i) {
		// Items with mana are for wand users only.
		if (i.hasParam(ItemParam.MANA) && !heroWeaponType.equals(WeaponType.WAND)) {
			return false;
		}
		// The loader stores SUBTYPE as a WeaponType ordinal, so a weapon must have the hero's own
		// weapon type.
		if (i.getType() == ItemType.WEAPON
				&&  i.hasParam(ItemParam.SUBTYPE)	&& i.getParam(ItemParam.SUBTYPE) != heroWeaponType.ordinal()) {
			return false;
		}
		// Wand users may not take armor, helmets or pants that lack mana, and may not take any
		// shield.
		if (heroWeaponType.equals(WeaponType.WAND) && (
				i.getType() == ItemType.ARMOR  && !i.hasParam(ItemParam.MANA)
				|| i.getType() == ItemType.HELMET && !i.hasParam(ItemParam.MANA) 
				|| i.getType() == ItemType.PANTS  && !i.hasParam(ItemParam.MANA) 
				|| i.getType() == ItemType.SHIELD)) {
			return false;
		}

		//1 - items used only by ranged weapons, other values - only by non-ranged
		if (i.hasParam(ItemParam.FOR_RANGED) ) {
			if (i.getParam(ItemParam.FOR_RANGED) == 1) {
				return heroWeaponType.equals(WeaponType.WAND) || heroWeaponType.equals(WeaponType.BOW);
			} else  {
				return !heroWeaponType.equals(WeaponType.WAND) && !heroWeaponType.equals(WeaponType.BOW);
			}
		}
		return true;
	}
	
	
	public static boolean checkLevelRequirement(Item item, int level) {
		// An item with no LEVEL param has no requirement.
		return !item.hasParam(ItemParam.LEVEL) || item.getParam(ItemParam.LEVEL) <= level;
	}

	/**
	 * Speed defaults to 5, which gives 1000 - 1*100 = 900. A speed of 7 gives 1000 - 3*100 = 700,
	 * so faster weapons get a smaller value.
	 */
	public static int getWeaponFrequency(Item i) {
		int speed = i.hasParam(ItemParam.SPEED) ? i.getParam(ItemParam.SPEED) : 5;
		speed -= 4;
		return 1000 - speed * 100;
	}
}
