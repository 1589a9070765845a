/*
 * Holds the settings of one effect as given to the constructor and exposes them through getters.
 * Every field is final except matrix, and getMatrix returns that same array rather than a copy.
 * attachedEffect has no getter and is read only through the package-private field.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.V2d;

public class EffectSpec {
	final int id;
	final String file;
	final String name;
	final EffectType type;
	final V2d position;
	final int frameTime;
	final String sound;
	/**
	 * One value whose meaning, time or speed, depends on the effect's type.
	 */
	final int timeOrSpeed;
	final boolean background;
	final String path;
	final int attachedEffect;
	/**
	 * Not final, so code in this package can replace the array after construction.
	 */
	float[] matrix;
	public EffectSpec(int id, String file, String name,
			EffectType type, V2d position,
			int frameTime, String sound, int timeOrSpeed,
			boolean background, String path, int attachedEffect, float[] matrix) {
		this.id = id;
		this.file = file;
		this.name = name;
		this.type = type;
		this.position = position;
		this.frameTime = frameTime;
		this.sound = sound;
		this.timeOrSpeed = timeOrSpeed;
		this.background = background;
		this.path = path;
		this.attachedEffect = attachedEffect;
		this.matrix = matrix;
	}
	public String getFile() {
		return file;
	}
	public int getFrameTime() {
		return frameTime;
	}
	public int getId() {
		return id;
	}
	public float[] getMatrix() {
		return matrix;
	}
	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
	}
	public V2d getPosition() {
		return position;
	}
	public String getSound() {
		return sound;
	}
	public int getTimeOrSpeed() {
		return timeOrSpeed;
	}
	public EffectType getType() {
		return type;
	}
	public boolean isBackground() {
		return background;
	}
}
