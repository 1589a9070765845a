package com.pelnonor.logic;

/**
 * Perk categories, named in skills.list; a perk stores the ordinal. The lower-cased name is also
 * the string key of the category.
 */
public enum PerkCategory {
	STRENGTH, AGILITY, ENDURANCE, PERCEPTION, INTELLIGENCE
}
