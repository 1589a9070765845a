package com.solsadex.game.event;

import com.solsadex.game.view.texture.Direction;

/**
 * The on-screen joystick was moved in a direction.
 */
public class JoystickEvent extends Event
{
	private Direction direction;

	public JoystickEvent(Direction direction)
	{
		super(JOYSTICK_MOVE);
		this.direction = direction;
	}

	public Direction getDirection()
	{
		return direction;
	}
}
