/*
 * Exercises TaskExecutor's timed delivery of events to receivers. The tests cover delays, speed
 * scaling, removal, more than a hundred pending tasks, and a release during a delivery. Each test
 * collects delivered events in got, through a receiver that appends to it, and drives delivery by
 * calling execute.
 */
package com.solsadex.game.task;

import static org.junit.Assert.*;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaskExecutorTest {
	private final TaskExecutor executor = new TaskExecutor();
	private final List<Event> got = new ArrayList<>();
	private final EventReceiver receiver = got::add;

	@Test
	public void deliversEachTaskOnceWhenItsDelayHasPassed() throws Exception {
		Event later = new Event(1), now = new Event(2);
		executor.addTask(receiver, later, 300);
		executor.addTask(receiver, now, 0);
		executor.execute();
		// Only the zero-delay task is due at this point, while the 300 ms one still waits.
		assertEquals(Arrays.asList(now), got);
		Thread.sleep(350);
		executor.execute();
		// A second execute must not deliver the same task again.
		executor.execute();
		assertEquals(Arrays.asList(now, later), got);
	}

	@Test
	public void speedScalesTheDelay() throws Exception {
		// At speed 0.01 the 10000 ms delay shrinks to 100 ms, so 150 ms of sleep is enough.
		executor.setSpeed(0.01);
		executor.addTask(receiver, new Event(1), 10000);
		Thread.sleep(150);
		executor.execute();
		assertEquals(1, got.size());
	}

	@Test
	public void removeClearsEveryMatchingSlotOfThatReceiver() {
		Event e = new Event(1), other = new Event(2);
		executor.addTask(receiver, e, 0);
		executor.addTask(receiver, e, 0);
		executor.addTask(receiver, other, 0);
		// Removes both slots that hold e for this receiver.
		executor.removeTask(receiver, e);
		// A different receiver matches nothing, so other stays queued.
		executor.removeTask(ev -> true, other);
		executor.execute();
		assertEquals(Arrays.asList(other), got);
	}

	@Test
	public void poolGrowsPastHundredPendingTasks() {
		// All 150 tasks must arrive in a single execute.
		for (int i = 0; i < 150; i++) {
			executor.addTask(receiver, new Event(i), 0);
		}
		executor.execute();
		assertEquals(150, got.size());
	}

	@Test
	public void releaseDropsTasksAndEndsTheFrameQuietly() {
		TaskExecutor fresh = new TaskExecutor();
		fresh.addTask(ev -> { throw new NullPointerException(); }, new Event(0), 0);
		// Without a release, an exception thrown by a receiver leaves execute.
		assertThrows(NullPointerException.class, fresh::execute);

		// the game ends inside a delivery: the receiver releases, then trips over released state
		executor.addTask(ev -> { executor.release(); throw new NullPointerException(); }, new Event(1), 0);
		executor.addTask(receiver, new Event(2), 0);
		// The release inside the delivery also drops Event(2), and execute ends without passing on
		// the exception.
		executor.execute();
		executor.addTask(receiver, new Event(3), 0);
		executor.execute();
		// Event(3), added after the release, is not delivered either.
		assertTrue(got.isEmpty());
	}
}
