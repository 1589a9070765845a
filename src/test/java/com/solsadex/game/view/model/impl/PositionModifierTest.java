/*
 * Checks that PositionModifier and PositionModifier3 leave a sprite exactly on its target, both
 * when it starts there and after a diagonal glide has been updated past its end. Each modifier is
 * attached to a SpriteModel and moved forward by calling update directly.
 */
package com.solsadex.game.view.model.impl;

import static com.solsadex.android.engine.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;

import com.solsadex.game.GameContext;
import com.solsadex.game.GameListener;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * The modifiers that glide a sprite to a target end on the target.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionModifierTest {

	/**
	 * A delta of 0 means the position must equal the target exactly, not merely come close.
	 */
	private static void assertAt(float x, float y, SpriteModel sprite) {
		assertEquals(x, sprite.getPosition().getX(), 0);
		assertEquals(y, sprite.getPosition().getY(), 0);
	}

	@Test
	public void aSpriteOnTheTargetEndsItsMoveThere() {
		// GameContext needs a GameListener, so a proxy that answers null to every call supplies
		// one.
		GameContext ctx = new GameContext((GameListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GameListener.class}, (proxy, method, args) -> null));
		ctx.setTaskExecutor(new TaskExecutor());
		SpriteModel sprite = new SpriteModel(new V2d(50, 50));
		sprite.setPositionModifier(new PositionModifier(ctx, new V2d(50, 50), 16, e -> true));
		// Keeps updating until the modifier removes itself from the sprite, which marks the end of
		// the move.
		waitFor(() -> {
			((PositionModifier) sprite.getPositionModifier()).update();
			return sprite.getPositionModifier() == null;
		});
		assertAt(50, 50, sprite);
	}

	@Test
	public void aDiagonalGlideEndsOnTheTargetAndStaysThere() {
		SpriteModel sprite = new SpriteModel(new V2d(0, 0));
		// A glide from (0,0) to (300,400), a 500-unit diagonal.
		PositionModifier3 modifier = new PositionModifier3(new V2d(300, 400), 100);
		long start = System.currentTimeMillis();
		sprite.setPositionModifier(modifier);
		waitFor(() -> {
			modifier.update();
			// Keeps updating for more than 160 ms, so later updates must hold the sprite on the
			// target.
			return System.currentTimeMillis() - start > 160;
		});
		assertAt(300, 400, sprite);
	}

	@Test
	public void aGlideFromTheTargetStaysOnIt() {
		SpriteModel sprite = new SpriteModel(new V2d(300, 400));
		PositionModifier3 modifier = new PositionModifier3(new V2d(300, 400), 100);
		sprite.setPositionModifier(modifier);
		// A zero-length glide, where one update must leave the sprite where it started.
		modifier.update();
		assertAt(300, 400, sprite);
	}
}
