/*
 * Lists the game's sounds, each with an asset name and a numeric id, and builds a static lookup
 * from id to sound when the enum loads.
 */
package com.pelnonor.logic;

import com.solsadex.game.effects.Sound;

import java.util.HashMap;

/**
 * Sound define constants
 */
public enum SoundDefinitions implements Sound {
	
	/**
	 * Ids run from 0 to 40 here; lookups go through the map, not the ordinal, so each id must stay
	 * unique or a later constant replaces an earlier one.
	 */
	SWORD1("sword1",0),
	SWORD2("sword2",1),
	SHOT1("shot1",2),
	SHOT2("shot2",3),
	BOW("bow",4),
	DEATH("death",5),
	SELL("sell",6),
	CLICK("click",7),
	DESTROY("destroy",8),
	MONSTER1("monster1",9),
	MONSTER2("monster2",10),
	GROAN("groan",11),
	MAGIC("magic",12),
	HAMMER("hammer",13),
	BUZZ("buzz",14),
	OPEN("open",15),
	GHOST("ghost",16),
	CHICKEN("chicken",17),
	CROW("crow",18),
	CHOP("chop",19),
	COW("cow",20),
	HIT("hit",21),
	PUNCH("punch",22),
	WINGS("wings",23),
	ZOMBIE("zombie",24),
	WOLF("wolf",25),
	HAHAHA("hahaha",26),
	DINOSAUR("dinosaur",27),
	DRAGON("dragon",28),
	MONSTER3("monster3",29),
	GOLLEM("gollem", 30),
	MONSTER4("monster4", 31),
	MONSTER5("monster5",32),
	WORM("worm", 33),
	MALE_ATTACK("male_attack",34),
	FEMALE_ATTACK("female_attack",35),
	SWORD3("sword3", 36),
	BATTLECRY("battlecry", 37),
	SHIELD_IMPACT("shield_impact", 38),
	OGRE("ogre", 39),
	SHOTGUN("shotgun",40);
	
	/**
	 * Filled once by the static block below, after all constants exist.
	 */
	private static HashMap<Integer, Sound> soundsById = new HashMap<Integer, Sound>();
	
	static {
		for (SoundDefinitions s : values()) {
			soundsById.put(s.getId(), s);
		}
	}
	
	private String name;
	private int id;

	private SoundDefinitions(String name, int id) {
		this.name = name;
		this.id = id;
	}
	
	/**
	 * Returns null for an id that no constant carries.
	 */
	public static Sound getSoundById(int id) {
		return soundsById.get(id);
	}

	@Override
	public String getName() {
		return name;
	}
	
	public int getId() {
		return id;
	}
	
}
