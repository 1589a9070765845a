/*
 * Checks the direction taken from the angle between two points, a button's hit area, and a UI
 * event's shifted position.
 */
package com.solsadex.game.util;

import static org.junit.Assert.*;

import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.view.texture.Direction;

import org.junit.Test;

public class CalculatorTest {

	@Test
	public void facingFollowsTheAngleToTheTarget() {
		V2d from = new V2d(5, 5);
		for (Direction d : Direction.values()) {
			if (d != Direction.O) {
				// Stepping from (5,5) by each direction's own vector must give that direction
				// back.
				assertEquals(d, Direction.getDirection(from, V2d.add(from, d.getVector())));
			}
		}
		// 354 degrees rounds to a full turn and wraps back to north
		assertEquals(Direction.N, Direction.getDirection(V2d.V0, new V2d(-1, 10)));
	}

	@Test
	public void buttonTapHitsOnlyInsideItsSize() {
		int[] clicks = {0};
		Button b = new Button(null, null, new V2d(100, 100));
		b.getSpriteModel().setRequestedSize(new V2d(40, 20));
		b.setOnClickListener(() -> { clicks[0]++; return false; });
		// A 40×20 size around (100,100) gives a hit area from 80 to 120 by 90 to 110, and
		// (119,109) lies inside it.
		b.onEvent(new UIEvent(Event.SINGLE_CLICK, new V2d(119, 109), V2d.V0));
		// x = 120 lies on the right edge, which does not count as a hit.
		b.onEvent(new UIEvent(Event.SINGLE_CLICK, new V2d(120, 100), V2d.V0));
		// y = 111 lies past 110, so it is outside.
		b.onEvent(new UIEvent(Event.SINGLE_CLICK, new V2d(100, 111), V2d.V0));
		assertEquals(1, clicks[0]);
	}

	@Test
	public void theShiftedPositionIsThePositionPlusItsOffset() {
		// (10,20) + (100,200) = (110,220).
		assertEquals(new V2d(110, 220), new UIEvent(Event.SINGLE_CLICK, new V2d(10, 20), new V2d(100, 200)).getShiftedPosition());
	}
}
