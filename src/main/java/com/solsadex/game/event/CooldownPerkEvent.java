package com.solsadex.game.event;

/**
 * One tick of a perk's cooldown: the seconds still left for that perk.
 */
public class CooldownPerkEvent extends GameEvent
{
	private int perkId;
	private int time;

	public CooldownPerkEvent(int perkId, int time)
	{
		super(COOLDOWN_PERK);
		this.perkId = perkId;
		this.time = time;
	}

	public int getPerkId()
	{
		return perkId;
	}

	public int getTime()
	{
		return time;
	}
}
