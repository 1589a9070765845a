package com.pelnonor.logic;

import com.solsadex.game.model.UnitState;

/**
 * Unit states; the name is the state's part of a unit's texture names and spec lines.
 */
public enum UnitStateDefinitions implements UnitState {
	STOP("stop"),
	DEATH("death"),
	WALK("walk"),
	ATTACK("attack"),
	SPELL("spell");

	private String name;

	private UnitStateDefinitions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
