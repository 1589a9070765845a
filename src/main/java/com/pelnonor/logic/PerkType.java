package com.pelnonor.logic;

/**
 * Perk types, named in skills.list.
 */
public enum PerkType {
	PASSIVE
}
