/*
 * Defines the integer event-type codes used across the game and an immutable event that carries
 * one of them. Because eventType is final, the shared pre-built instances such as TickEvent can be
 * reused freely. The codes declared here are distinct from each other and from the GameEvent
 * codes.
 */
package com.solsadex.game.event;

public class Event
{
	public static final int JOYSTICK_MOVE = 17;
	public static final int JOYSTICK_FIRE = 18;
	
	public static final int SINGLE_CLICK = 0;
	public static final int DOUBLE_CLICK = 1;
	public static final int LONG_CLICK = 2;
	public static final int MOVE = 3;
	public static final int MOVE_FINISHED = 4;
	public static final int KEY_BACK = 5;
	public static final int SCREEN_RESIZED = 7;
	
	/**
	 * MOVE_MODIFIER_FINISHED is declared below, but it is a compile-time constant, so this
	 * instance gets 11 rather than a default 0. The same holds for the instances built further
	 * down.
	 */
	public static final Event MoveModifierFinishedEvent = new Event(Event.MOVE_MODIFIER_FINISHED);
	public static final int MOVE_MODIFIER_FINISHED = 11;
	
	public static final int REMOVE_PLAYABLE = 14;
	public static final int TICK = 13;
	public static final Event TickEvent = new Event(TICK);
	public static final Event startEvent = new Event(Event.START);
	public static final Event AnimationModifierFinishedEvent = new Event(Event.ANIMATION_MODIFIER_FINISHED);
	public static final Event delayedEvent = new Event(Event.DELAYED_ACTION);

	public static final int START = 16;
	public static final int ANIMATION_MODIFIER_FINISHED = 19;
	public static final int DELAYED_ACTION =25 ;
	
	public static final int LONG_CLICK_MOVE_FINISHED = 9;
	public static final int LONG_CLICK_MOVE = 8;
	public static final int FOUND_PATH = 15;

	public static final int TEXT_INPUT = 23;
	
	public static final int TUTORIAL = 24;
	
	private final int eventType;

	public Event(int eventType)
	{
		this.eventType = eventType;
	}
	
	public int getEventType()
	{
		return eventType;
	}
}
