/*
 * Game event of type END_GAME that also carries a message string.
 */
package com.solsadex.game.event;

public class GameEndEvent extends GameEvent
{
	private String message;

	public GameEndEvent(String message)
	{
		super(END_GAME);
		this.message = message;
	}
	
	public String getMessage()
	{
		return message;
	}
}
