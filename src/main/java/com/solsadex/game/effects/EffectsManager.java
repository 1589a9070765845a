/*
 * Interface for playing music from melody names, sounds, and timed vibration.
 */
package com.solsadex.game.effects;

import java.util.List;

public interface EffectsManager {
	
	void playMusic(List<String> melodyNames);
	
	void playSound(String name);

	void vibrate(int durationMsec);
}
