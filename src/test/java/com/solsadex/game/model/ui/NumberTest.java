/*
 * Checks that a Number shortens a large value to a marked text while keeping the exact value.
 */
package com.solsadex.game.model.ui;

import static org.junit.Assert.assertEquals;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;

import org.junit.Test;

public class NumberTest {

	@Test
	public void aRoundedNumberShowsItsMarkOnlyWhileLargeAndKeepsItsValue() {
		Number gold = new Number(null, V2d.V0, 20000, FontType.BLACK, 10, TextAlign.LEFT, true);
		assertEquals("20k", gold.getText());
		assertEquals(20000, gold.getNumber());
		// At 30 the value is small enough that the text shows it plain.
		gold.setNumber(30);
		assertEquals("30", gold.getText());
	}
}
