/*
 * Exercises TaskScheduler with Probe tasks that count their open, update and close calls: one
 * task's life from start to cancel, ordering with append, insertAfter and switchTo, and a push
 * from a second thread picked up by a ticking thread. Each test gets a new scheduler and a running
 * activity with a ScreenManager.
 */
package ralrarex.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
	public static class App extends IApplication {
	}

	/** Counts its lifecycle calls; its update reports done at the given step. */
	static class Probe extends Task {
		int started, steps, disposed;
		final int doneAt;

		Probe(int doneAt) {
			super(4);
			this.doneAt = doneAt;
		}

		@Override
		public boolean open() {
			started++;
			return true;
		}

		@Override
		public boolean update() {
			// Pre-increments, so with doneAt 2 the second update is the first to report done.
			return ++steps >= doneAt;
		}

		@Override
		public boolean close() {
			disposed++;
			return true;
		}

		@Override
		public void draw(Graphics g) {
		}

		@Override
		public int getSettingValue(int id, int defVal) {
			return defVal;
		}

		@Override
		public void onOption(int id, int value) {
		}
	}

	private ActivityController<App> controller;
	private final TaskScheduler scheduler = new TaskScheduler();

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(App.class).setup();
		controller.windowFocusChanged(true);
		// The reference is not kept; the ScreenManager is created only for what its constructor
		// does.
		new ScreenManager(controller.get());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void aTaskStartsOnceStepsUntilDoneAndIsDisposedWhenCancelled() throws Exception {
		Probe task = new Probe(2);
		scheduler.pushTask(task);
		// The first tick only opens the task; ticks two and three call update, the third reporting
		// done, yet tick returns true only on the fourth, which neither reopens nor updates.
		assertFalse(scheduler.tick());
		assertEquals(1, task.started);
		assertFalse(scheduler.tick());
		assertFalse(scheduler.tick());
		assertEquals(2, task.steps);
		assertTrue(scheduler.tick());
		assertEquals(1, task.started);
		assertEquals(2, task.steps);

		// After cancel, the next tick closes the task once and removes it, leaving the scheduler
		// empty.
		task.cancel();
		assertFalse(scheduler.tick());
		assertEquals(1, task.disposed);
		assertEquals(0, scheduler.size());
	}

	@Test
	public void insertAfterAndSwitchToOrderTheTasks() throws Exception {
		Probe a = new Probe(1), b = new Probe(1), c = new Probe(1);
		scheduler.append(a);
		scheduler.append(b);
		scheduler.tick();
		scheduler.tick();
		// Per the asserts, c lands between a and b; switchTo then puts a where peekTask finds it
		// and moves c to index 0.
		scheduler.insertAfter(a, c);
		assertSame(a, scheduler.getTask(0));
		assertSame(c, scheduler.getTask(1));
		assertSame(b, scheduler.getTask(2));
		scheduler.switchTo(a);
		assertSame(a, scheduler.peekTask());
		assertSame(c, scheduler.getTask(0));
	}

	@Test
	public void aTaskPushedFromAnotherThreadIsQueuedAtTheNextTick() throws Exception {
		Probe a = new Probe(1), b = new Probe(1);
		scheduler.pushTask(a);
		Thread ticks = new Thread(() -> {
			try {
				// The loop ends only once the pushed task is on top and has been opened by a tick.
				while (scheduler.peekTask() != b || b.started == 0) {
					scheduler.tick();
				}
			} catch (Exception e) {
			}
		});
		// Daemon threads cannot keep the JVM alive if a loop never ends, and the 5-second joins
		// bound the wait.
		ticks.setDaemon(true);
		ticks.start();
		Thread other = new Thread(() -> scheduler.pushTask(b));
		other.setDaemon(true);
		other.start();
		other.join(5000);
		ticks.join(5000);
		assertFalse(other.isAlive());
		assertSame(b, scheduler.peekTask());
		assertEquals(1, b.started);
	}
}
