package com.pelnonor.logic;

/**
 * Weapon class of a hero. Items store it as the ordinal (SUBTYPE) and packets send it by
 * ordinal, so constants must not be reordered.
 */
public enum WeaponType {
	WAND, SWORD, AXE, CLUB, BOW
}
