package com.solsadex.game.event;

import com.solsadex.game.model.Playable;

/**
 * Asks for a playable to be removed, e.g. a dead entity from the graves layer.
 */
public class RemovePlayableEvent extends Event
{
	private Playable playable;

	public RemovePlayableEvent(Playable playable)
	{
		super(REMOVE_PLAYABLE);
		this.playable = playable;
	}

	public Playable getPlayable()
	{
		return playable;
	}
}
