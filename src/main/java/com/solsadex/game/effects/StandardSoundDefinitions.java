package com.solsadex.game.effects;

/**
 * Sounds of the engine's own widgets.
 */
public enum StandardSoundDefinitions implements Sound {
	CLICK("click");

	private String name;

	private StandardSoundDefinitions(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
