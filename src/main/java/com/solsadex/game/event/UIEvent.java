/*
 * Carries input-event geometry: a position, a move vector and an optional second position, each
 * with its own screen-shift offset. The constructors chain from smallest to largest and each sets
 * only its new fields, so anything not passed stays null.
 */
package com.solsadex.game.event;

import com.solsadex.game.util.V2d;

public class UIEvent extends Event
{
	private V2d position;
	private V2d screenShiftOffset;

	private V2d move;

	private V2d secondPosition;
	private V2d secondScreenShiftOffset;

	public UIEvent(int eventType)
	{
		super(eventType);
	}

	public UIEvent(int eventType, V2d position, V2d screenShiftOffset)
	{
		this(eventType);

		this.position = position;
		this.screenShiftOffset = screenShiftOffset;
	}

	public UIEvent(int eventType, V2d position, V2d move, V2d screenShiftOffset)
	{
		this(eventType, position, screenShiftOffset);

		this.move = move;
	}

	public UIEvent(int eventType, V2d position, V2d secondPosition, V2d move, V2d screenShiftOffset, V2d secondScreenShiftOffset)
	{
		this(eventType, position, move, screenShiftOffset);

		this.secondPosition = secondPosition;
		this.secondScreenShiftOffset = secondScreenShiftOffset;
	}

	public V2d getPosition()
	{
		return position;
	}
	
	public V2d getSecondPosition()
	{
		return secondPosition;
	}

	/**
	 * Combines position with its screen-shift offset through V2d.add; with the type-only
	 * constructor, both operands are null.
	 */
	public V2d getShiftedPosition()
	{
		return V2d.add(position, screenShiftOffset);
	}

	/**
	 * Uses the second pair, which only the six-argument constructor sets.
	 */
	public V2d getShiftedSecondPosition()
	{
		return V2d.add(secondPosition, secondScreenShiftOffset);
	}



	public V2d getMove()
	{
		return move;
	}

	public void setMove(V2d move)
	{
		this.move = move;
	}

	public V2d getScreenShiftOffset()
	{
		return screenShiftOffset;
	}

	public V2d getSecondScreenShiftOffset()
	{
		return secondScreenShiftOffset;
	}
}
