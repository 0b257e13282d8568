/*
 * Runs a stack of Task objects from the thread that keeps calling tick(): each call returns false
 * right after closing one task marked 4, opening one task in state 0 or stepping the top task's
 * update(), and otherwise polls the frame hooks, hands the queue to any waiting thread and paints
 * a frame. Other threads change the queue through pushTask, insertAfter and cancelTask, which wait
 * in waitForLock() until tick() parks in its hand-off loop. Soft-key labels follow the task on
 * top, and run() can keep drawing a pendingTask on a thread of its own.
 */
package ralrarex.android.task;

import android.app.KeyguardManager;
import android.content.Context;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.control.Channel;
import ralrarex.android.debug.Profiler;
import ralrarex.android.layer.Panel;
import ralrarex.android.scene.FrameHooks;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Feedback;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.ObjectList;

public class TaskScheduler implements Runnable {
	/**
	 * Drawn by run() on its own thread until tick() clears it; tick() closes it itself only when
	 * loopThread is null.
	 */
	protected volatile Task pendingTask;
	protected Task activeTask;
	protected Task screenTask;
	protected Thread runningThread;
	protected Thread loopThread;

	protected boolean stopped;
	protected boolean suspended;
	protected boolean lastKeyguard;
	protected boolean lastForeground = true;
	/**
	 * Stack kept bottom to top: the last item gets update() calls and supplies the shown soft-key
	 * labels.
	 */
	protected ObjectList taskQueue = new ObjectList();

	protected boolean pauseRequested;
	protected boolean removeRequested = false;
	protected boolean dirty = true;

	protected boolean skipFrame = false;
	protected boolean menuVisible = true;
	protected long lastGcMillis;
	protected long gcCostMillis;

	protected int slowLevel;
	protected int slowFrameCount;
	protected long lastSlowCheckMillis;
	protected boolean forceRedraw;
	protected volatile boolean lockRequested;
	protected volatile boolean lockGranted;
	/** The thread that holds the lock, which its nested calls don't ask for again. */
	private volatile Thread lockOwner;

	protected boolean transitionPending;
	protected Channel[] channels = { new Channel() };

	protected TaskScheduler() {
	}

	// Waits until the tick thread has acknowledged the lock request; one waiter at a time.
	private synchronized void waitForLock() {
		// First wait for an earlier holder to release and for tick() to withdraw its grant, so
		// requests never overlap; the second loop then blocks until a tick() call reaches its
		// hand-off loop.
		while (this.lockRequested || this.lockGranted) {
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
			}
		}
		this.lockGranted = false;
		this.lockRequested = true;
		while (!this.lockGranted) {
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
			}
		}
		this.lockOwner = Thread.currentThread();
	}

	private void drawOverlayTask(Graphics g) {
		g.setOrigin(0, 0);
		g.clearClip();
		try {
			Dialog.drawActive(g);
		} catch (Exception e) {
		}
	}

	public static boolean isActive(Task task) {
		return task.state != 4;
	}

	public final void drawAll(Graphics g) {
		try {
			for (int i = 0; i < this.taskQueue.size; i++) {
				Task task = (Task) this.taskQueue.items[i];
				// Without dirty only the top task repaints; with it every task draws bottom to
				// top, e.g. size 3 with dirty false draws index 2 alone.
				if (this.dirty || i == this.taskQueue.size - 1) {
					try {
						this.activeTask = task;
						// States 0 (not opened) and 4 (closing) are skipped; activeTask names the
						// drawing task so getCurrentTask() returns it meanwhile.
						if (task.state != 0 && task.state != 4) {
							task.draw(g);
						}
					} finally {
						this.activeTask = null;
					}
				}
			}
		} catch (Exception e) {
		}
		dirty = false;
	}

	public final boolean pushTask(Task task) {
		if (!this.stopped) {
			// Only a thread other than the tick thread that does not already hold the lock has to
			// wait; before tick() first runs nothing waits.
			boolean otherThread = this.runningThread != null
					&& this.runningThread != Thread.currentThread() && this.lockOwner != Thread.currentThread();
			if (otherThread)
				waitForLock();
			try {
				int index = this.taskQueue.indexOf(task);
				if (index != -1) {
					this.taskQueue.remove(index);
				}
				// All other tasks are marked 4, so the pushed task is left alone once tick() has
				// closed them; a task already queued keeps its state, moves to the top and gets
				// its labels back.
				for (int i = 0; i < this.taskQueue.size; i++) {
					((Task) this.taskQueue.items[i]).state = 4;
				}
				if (index == -1) {
					insertAfter(null, task);
				} else {
					this.taskQueue.add(task);
					ScreenManager.getInstance().setSoftKeyLabels(task.leftLabel, task.rightLabel);
				}
			} finally {
				if (otherThread) {
					this.lockOwner = null;
					this.lockRequested = false;
				}
			}
		}
		return true;
	}

	public final Task getTask(int index) {
		return (Task) this.taskQueue.items[index];
	}

	public void pause() {
		this.removeRequested = true;
		ScreenManager screenManager = ScreenManager.getInstance();
		FrameHooks hooks = screenManager.getHooks();
		if (hooks != null)
			hooks.prepare();
		screenManager.reset();
	}

	public final boolean append(Task task) {
		return insertAfter(null, task);
	}

	public final boolean insertAfter(Task prev, Task dest) {
		if (!this.stopped) {
			boolean otherThread = this.runningThread != null
					&& this.runningThread != Thread.currentThread() && this.lockOwner != Thread.currentThread();
			if (otherThread)
				waitForLock();
			try {
				int startIdx = this.taskQueue.indexOf(dest);
				if (startIdx != -1) {
					this.taskQueue.remove(startIdx);
				}
				// dest goes right above prev only if prev is queued and neither 0 nor 4, otherwise
				// on top; e.g. [A,B,C] with insertAfter(A, D) gives [A,D,B,C] and the labels stay
				// C's.
				int insertIdx = (prev == null || prev.state == 0 || prev.state == 4) ? -1
						: this.taskQueue.indexOf(prev);
				// Only a newly added task is reset to 0 for tick() to open; a moved one keeps its
				// state.
				if (startIdx == -1)
					dest.state = 0;
				if (insertIdx != -1) {
					this.taskQueue.insert(dest, insertIdx + 1);
				} else {
					this.taskQueue.add(dest);
				}
				this.dirty = true;
				// Labels are blanked first when dest is alone or the bottom task is closing, then
				// taken from the top task.
				if (this.taskQueue.size == 1
						|| ((Task) this.taskQueue.items[0]).state == 4) {
					ScreenManager.getInstance().setSoftKeyLabels("", "");
				}
				Task task = peekTask();
				ScreenManager.getInstance().setSoftKeyLabels(task.leftLabel, task.rightLabel);
				dest.owner = this;
			} finally {
				if (otherThread) {
					this.lockOwner = null;
					this.lockRequested = false;
				}
			}
		}
		return true;
	}

	protected void onBegin() {
	}

	public final boolean cancelTask(Task task) {
		if (this.taskQueue.size != 0) {
			boolean otherThread = this.runningThread != null
					&& this.runningThread != Thread.currentThread() && this.lockOwner != Thread.currentThread();
			if (otherThread)
				waitForLock();
			try {
				// null means the top. The task is only marked 4; tick() calls close() and removes
				// it later. An empty queue is left alone.
				Task target = task == null ? (Task) this.taskQueue.last() : task;
				target.state = 4;
				this.dirty = true;
				// The highest task not marked 4 supplies the labels, and if it had finished its
				// cycle (3) it goes back to 1 so tick() begins it again.
				if (this.taskQueue.size > 1) {
					ScreenManager screen = ScreenManager.getInstance();
					for (int i = this.taskQueue.size - 1; i >= 0; i--) {
						Task below = (Task) this.taskQueue.items[i];
						if (below.state != 4) {
							screen.setSoftKeyLabels(below.leftLabel, below.rightLabel);
							if (below.state == 3) {
								below.state = 1;
							}
							break;
						}
					}
				}
			} finally {
				if (otherThread) {
					this.lockOwner = null;
					this.lockRequested = false;
				}
			}
		}
		return true;
	}

	protected void collectIfNeeded() {
		ScreenManager screenManager = ScreenManager.getInstance();
		if (this.menuVisible) {
			screenManager.clear();
		}
		this.menuVisible = true;
		ScreenManager.refreshScreen();
		screenManager.update();
		long currentTimeMillis = System.currentTimeMillis();
		long elapsedSec = (currentTimeMillis - this.lastGcMillis) / 1000;
		long gcAllowance = (this.gcCostMillis * 100) / 1000;
		// gcAllowance is a tenth of the last collection's cost, in seconds: a 50 ms collection
		// gives 5, so the next one runs after more than 25 s, or after more than 7 s (5 + 5/2 in
		// integer math) while free memory is under 2 MiB. A negative elapsed time forces one, and
		// the first call collects because lastGcMillis starts at 0.
		if (elapsedSec < 0 || elapsedSec > 20 + gcAllowance
				|| (elapsedSec > 5 + (gcAllowance / 2) && Runtime.getRuntime().freeMemory() < 2097152L)) {
			long gcStartMillis = System.currentTimeMillis();
			System.gc();
			this.gcCostMillis = System.currentTimeMillis() - gcStartMillis;
			this.lastGcMillis = currentTimeMillis;
		}
	}

	public final void switchTo(Task task) {
		// Unlike pushTask this takes no lock and changes no task's state; skipFrame drops the next
		// paint and menuVisible false skips the next screen clear.
		this.taskQueue.removeElement(task);
		this.taskQueue.add(task);
		ScreenManager.getInstance().setSoftKeyLabels(task.leftLabel, task.rightLabel);
		this.skipFrame = true;
		this.dirty = true;
		this.menuVisible = false;
	}

	public final void restartWith(Task task) {
		this.taskQueue.removeElement(task);
		this.taskQueue.insert(task, 0);
		ScreenManager screenManager = ScreenManager.getInstance();
		Task top = (Task) this.taskQueue.last();
		screenManager.setSoftKeyLabels(top.leftLabel, top.rightLabel);
		this.skipFrame = true;
		this.dirty = true;
		this.menuVisible = false;
	}

	protected boolean confirmExit() {
		Dialog dialog = new Dialog(3, "確認");
		dialog.setMessage("ゲームを終了します");
		return dialog.show() == 4;
	}

	public final boolean cancelTop() {
		return cancelTask(null);
	}

	public final boolean tick() throws IOException, InterruptedException {
		Profiler profiler = Profiler.getInstance();
		try {
			this.runningThread = Thread.currentThread();
			ScreenManager screenManager = ScreenManager.getInstance();
			IApplication app = IApplication.getInstance();
			if (this.taskQueue.size == 0) {
				return true;
			}
			if (app.isTerminated()) {
				this.taskQueue.clear();
				return true;
			}
			SoundPlayer soundPlayer = SoundPlayer.getInstance();
			Feedback feedback = Feedback.getInstance();
			boolean isKeyguardRestrictedInputMode = ((KeyguardManager) app
					.getSystemService(Context.KEYGUARD_SERVICE))
					.inKeyguardRestrictedInputMode();
			boolean foreground = app.isActive();
			if (feedback != null) {
				// Events fire only on entering the keyguard (2) or leaving the foreground (1), not
				// on every tick while that lasts.
				if (isKeyguardRestrictedInputMode != this.lastKeyguard
						&& isKeyguardRestrictedInputMode) {
					feedback.onEvent(2);
				}
				if (foreground != this.lastForeground && !foreground) {
					feedback.onEvent(1);
				}
			}
			this.lastKeyguard = isKeyguardRestrictedInputMode;
			this.lastForeground = foreground;
			// While locked, in the background or unfocused, the queue is untouched and each call
			// sleeps about 100 ms; sound pauses only in the first two cases.
			if (isKeyguardRestrictedInputMode || !foreground) {
				soundPlayer.pauseAll();
				IApplication.sleepFrame(100);
				return true;
			} else if (!app.hasWindowFocus()) {
				IApplication.sleepFrame(100);
				return true;
			} else {
				soundPlayer.resumeAll();
				FrameHooks hooks = screenManager.getHooks();
				if (feedback != null)
					feedback.update();
				if (this.removeRequested) {
					Task task = (Task) this.taskQueue.last();
					try {
						this.activeTask = task;
						this.removeRequested = false;
					} finally {
						this.activeTask = null;
					}
					return false;
				} else {
					// One closing task per call, scanning from the top; close() may change the
					// state away from 4 to keep the task queued.
					for (int i = this.taskQueue.size - 1; i >= 0; i--) {
						Task disposed = (Task) this.taskQueue.items[i];
						if (disposed.state == 4) {
							try {
								this.activeTask = disposed;
								disposed.close();
								if (disposed.state == 4) {
									this.taskQueue.remove(i);
								}
							} finally {
								this.activeTask = null;
							}
							if (hooks != null) {
								Vector<Panel> panels = hooks.getChildren();
								for (int k = 0; k < panels.size(); k++) {
									Panel panel = panels.elementAt(k);
									if (panel.isActive()) {
										panel.refresh();
									}
								}
							}
							screenManager.reset();
							return false;
						}
					}
					// One new task per call, scanning from the bottom, with the app marked not
					// ready during open(); a task left at 0 becomes 1.
					for (int i = 0; i < this.taskQueue.size; i++) {
						Task created = (Task) this.taskQueue.items[i];
						if (created.state == 0) {
							app.setReady(false);
							try {
								this.activeTask = created;
								created.open();
								if (created.state == 0) {
									created.state = 1;
								}
							} finally {
								app.setReady(true);
								this.activeTask = null;
							}
							if (hooks != null) {
								Vector<Panel> panels = hooks.getChildren();
								for (int k = 0; k < panels.size(); k++) {
									Panel panel = panels.elementAt(k);
									if (panel.isActive()) {
										panel.refresh();
									}
								}
							}
							screenManager.reset();
							return false;
						}
					}
					if (this.pendingTask != null) {
						if (this.loopThread == null && this.pendingTask != null) {
							try {
								this.pendingTask.close();
							} catch (Exception e) {
							}
						}
						this.pendingTask = null;
						if (this.pendingTask != null) {
							try {
								this.pendingTask.open();
							} catch (Exception e) {
							}
						}
					}
					if (app.isTerminated()) {
						this.taskQueue.clear();
						return true;
					}
					// Confirming the exit dialog sets stopped, which makes pushTask and
					// insertAfter do nothing, and marks every task for closing.
					if (this.pauseRequested) {
						this.pauseRequested = false;
						if (confirmExit()) {
							if (feedback != null) {
								feedback.onEvent(8);
							}
							this.stopped = true;
							cancelAll();
							return true;
						}
					}
					if (hooks != null) {
						hooks.poll();
					}
					if (hooks != null) {
						hooks.beforeUpdate();
					}
					if (hooks != null) {
						hooks.poll();
					}
					if (!this.suspended) {
						if (!this.transitionPending) {
							this.transitionPending = true;
							Task peekTask = peekTask();
							if (profiler != null) {
								profiler.mark();
							}
							if (peekTask != peekTask()) {
								return true;
							}
						}
						// stepCount counts update() calls of the top task only; tasks beneath it
						// are reset to 0.
						for (int i = 0; i < this.taskQueue.size - 1; i++) {
							((Task) this.taskQueue.items[i]).stepCount = 0;
						}
						Task top = (Task) this.taskQueue.last();
						// State 1 begins a cycle with onBegin(). In state 2 each call runs one
						// update() and returns false without painting, until update() returns true
						// with the state still 2, which sets 3; e.g. an update that first returns
						// true on its third call adds 3 to stepCount before a frame is painted.
						if (top.state == 1) {
							onBegin();
							top.state = 2;
						}
						if (top.state == 2) {
							try {
								this.activeTask = top;
								if (top.update() && top.state == 2) {
									top.state = 3;
								}
							} finally {
								this.activeTask = null;
							}
							top.stepCount++;
							return false;
						}
					}
					if (feedback != null)
						feedback.setEnabled(true);
					collectIfNeeded();
					this.transitionPending = false;
					if (hooks != null) {
						hooks.poll();
					}
					// Hand the lock to a thread waiting in waitForLock() until it releases it.
					while (this.lockRequested) {
						// tick() keeps granting until the waiter clears lockRequested; the 10 ms
						// pause afterwards lets another waiter request before the condition is
						// checked again.
						this.lockGranted = true;
						while (this.lockRequested) {
							try {
								Thread.sleep(1L);
							} catch (Exception e) {
							}
						}
						this.lockGranted = false;
						try {
							Thread.yield();
							Thread.sleep(10L);
						} catch (Exception e) {
						}
					}
					for (int i = 0; i < this.taskQueue.size; i++) {
						if (((Task) this.taskQueue.items[i]).state == 0) {
							return true;
						}
					}
					if (hooks != null) {
						hooks.prepare();
					}
					if (!this.skipFrame) {
						if (hooks != null) {
							hooks.layout();
						}
						long currentTimeMillis = System.currentTimeMillis();
						Graphics g = screenManager
								.beginFrame();
						if (g != null) {
							if (this.forceRedraw) {
								this.dirty = true;
								this.forceRedraw = false;
							}
							// Layer order: paint, paintUnder, the active dialog when screenTask is
							// set, paintOverlay, then paintTop above everything.
							if (hooks != null) {
								hooks
										.paint(g);
							}
							if (hooks != null) {
								hooks.paintUnder(g);
							}
							if (this.screenTask != null) {
								drawOverlayTask(g);
							}
							if (hooks != null) {
								hooks.paintOverlay(g);
							}
							if (hooks != null) {
								hooks.paintTop(g);
							}
							screenManager.endFrame();
							long frameEndMillis = System.currentTimeMillis();
							long frameMillis = frameEndMillis - currentTimeMillis;
							if (frameMillis < 100) {
								this.slowLevel = 0;
							}
							// Slow frames repeatedly: reset the drawing cache and collect garbage.
							if (frameEndMillis - this.lastSlowCheckMillis > (this.slowLevel >= 2 ? 60000L
									: 4000L)) {
								// lastSlowCheckMillis moves only when a reset runs, so until then
								// every frame is checked; three slow frames with no fast one
								// between them trigger a reset (a frame under 100 ms clears the
								// count and slowLevel), after which checks pause for 4 s, or 60 s
								// while slowLevel is 2 or more.
								if (frameMillis >= 100) {
									this.slowFrameCount++;
									if (this.slowFrameCount >= 3) {
										try {
											screenManager.setDrawingCacheEnabled(false);
											screenManager.setDrawingCacheEnabled(true);
											screenManager.buildDrawingCache();
											screenManager.destroyDrawingCache();
											screenManager.setDrawingCacheEnabled(false);
											System.gc();
											Thread.sleep(50L);
											Thread.yield();
										} catch (Exception e) {
										}
										this.lastSlowCheckMillis = frameEndMillis;
										this.slowLevel++;
										this.slowFrameCount = 0;
									}
								} else {
									this.slowFrameCount = 0;
								}
							}
						}
					}
					// After the frame pass the top task returns to 1, so the next call starts a
					// new cycle with onBegin().
					Task top = (Task) this.taskQueue.last();
					if (top.state != 0 && top.state != 4) {
						top.state = 1;
					}
					this.skipFrame = false;
					if (app.isTerminated()) {
						this.taskQueue.clear();
					}
					if (hooks != null) {
						hooks.poll();
					}
					return true;
				}
			}
		} catch (Exception e) {
			if (profiler != null && !profiler.failed) {
				profiler.failed = true;
			}
			throw e;
		} catch (Error e) {
			if (profiler != null && !profiler.failed) {
				profiler.failed = true;
			}
			throw e;
		} finally {
			if (profiler != null && profiler.failed) {
				if (profiler.counter != 0) {
					profiler.counter = 0;
				}
			}
		}
	}

	public final void invalidate() {
		this.dirty = true;
	}

	public final int size() {
		return this.taskQueue.size;
	}

	public final Task peekTask() {
		return this.taskQueue.size == 0 ? null : (Task) this.taskQueue.last();
	}

	public final boolean cancelAll() {
		for (int i = 0; i < this.taskQueue.size; i++) {
			((Task) this.taskQueue.items[i]).state = 4;
		}
		Feedback feedback = Feedback.getInstance();
		if (feedback != null) {
			feedback.onEvent(8);
		}
		return true;
	}

	public final Task getCurrentTask() {
		// While a task is drawn, opened, updated or closed this is that task; otherwise the top,
		// or null for an empty queue.
		return this.activeTask == null ? peekTask() : this.activeTask;
	}

	public final void requestPause() {
		this.pauseRequested = true;
	}

	public final boolean isPauseRequested() {
		return this.pauseRequested;
	}

	public final boolean isSuspended() {
		return this.suspended;
	}

	public final void requestRedraw() {
		this.forceRedraw = true;
	}

	public final Channel getChannel(int index) {
		return this.channels[index];
	}

	@Override
	public void run() {
	    // The task seen at start is closed once tick() sets pendingTask to null; drawing errors
	    // are ignored, and clearing loopThread lets tick() close later pending tasks itself.
	    Task pending = this.pendingTask;
	    while (this.pendingTask != null) {
	        try {
	            ScreenManager screenManager = ScreenManager.getInstance();
	            Graphics g = screenManager.beginFrame();
	            this.pendingTask.draw(g);
	            if (this.screenTask != null) {
	                drawOverlayTask(g);
	            }
	            screenManager.endFrame();
	            Thread.sleep(50L);
	        } catch (Exception e) {
	        }
	    }
	    if (pending != null) {
	        try {
	            pending.close();
	        } catch (Exception e) {
	        }
	    }
	    this.loopThread = null;
	}
}
