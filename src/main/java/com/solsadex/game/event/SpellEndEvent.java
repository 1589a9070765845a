package com.solsadex.game.event;

import com.solsadex.game.model.ui.Icon;

/**
 * A spell or state animation has ended and its icon should go.
 */
public class SpellEndEvent extends GameEvent
{
	private Icon animation;

	public SpellEndEvent(Icon animation)
	{
		super(SPELL_END);
		this.animation = animation;
	}

	public Icon getAnimation()
	{
		return animation;
	}
}
