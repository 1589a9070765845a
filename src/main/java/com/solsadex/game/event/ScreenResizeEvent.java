package com.solsadex.game.event;

import com.solsadex.game.util.V2d;

/**
 * The screen, or only the minimap's part of it, got a new size.
 */
public class ScreenResizeEvent extends Event
{
	private V2d size;
	private boolean miniMapOnly;

	public ScreenResizeEvent(V2d size, boolean miniMapOnly)
	{
		super(SCREEN_RESIZED);
		this.size = size;
		this.miniMapOnly = miniMapOnly;
	}

	public V2d getSize()
	{
		return size;
	}

	public boolean isMiniMapOnly()
	{
		return miniMapOnly;
	}
}
