/*
 * Holds one animation's settings: name, size, length, frameLength, position, loop flag and an
 * optional sound path, which is null when absent. AnimationsManager builds one per line of its
 * list file and later uses these values to create an animated Icon with an AnimationModifier.
 */
package com.solsadex.game.gui;

import com.solsadex.game.util.V2d;

public class Animation
{
	private V2d position;
	private V2d size;

	private int id;
	private int length;
	private int frameLength;
	private boolean loop;

	private String name;
	private String sound;

	public Animation(String name, V2d size, int length, int frameLength, V2d position, boolean loop, String sound)
	{
		setId(id);
		setName(name);
		setSize(size);
		setPosition(position);

		setLength(length);
		setFrameLength(frameLength);

		setLoop(loop);

		setSound(sound);
	}

	public V2d getPosition()
	{
		return position;
	}

	public void setPosition(V2d position)
	{
		this.position = position;
	}

	public V2d getSize()
	{
		return size;
	}

	public void setSize(V2d size)
	{
		this.size = size;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getFrameLength()
	{
		return frameLength;
	}

	/**
	 * This setter is private, unlike every other setter, so frameLength can be set only through
	 * the constructor.
	 */
	private void setFrameLength(int frameLength)
	{
		this.frameLength = frameLength;
	}

	public boolean isLoop()
	{
		return loop;
	}

	public void setLoop(boolean loop)
	{
		this.loop = loop;
	}

	public String getSound()
	{
		return sound;
	}

	public void setSound(String sound)
	{
		this.sound = sound;
	}

}//Animation
