/*
 * Adds network, mana, cooldown and game-end codes above 100 to the base codes, plus shared
 * instances for the most frequent ones.
 */
package com.solsadex.game.event;

public class GameEvent extends Event
{
	public static final int SPELL_END = 115;
	public static final int PACKET_RECEIVED = 117;
	public static final int MANA_REGENERATE = 114;
	public static final int COOLDOWN_PERK = 122;
	public static final GameEvent manaRegenerateEvent = new GameEvent(MANA_REGENERATE);
	public static final GameEvent packetEvent = new GameEvent(PACKET_RECEIVED);
	/**
	 * CONNECT_EVENT and DISCONNECTED_EVENT are declared below but are compile-time constants, so
	 * these instances get 120 and 121.
	 */
	public static final GameEvent connectEvent = new GameEvent(GameEvent.CONNECT_EVENT);
    public static final GameEvent disconnectedEvent = new GameEvent(GameEvent.DISCONNECTED_EVENT);
	public static final int CONNECT_EVENT = 120;
	public static final int DISCONNECTED_EVENT = 121;
	public static final int END_GAME = 123;
	public GameEvent(int eventType)
	{
		super(eventType);
	}

}
