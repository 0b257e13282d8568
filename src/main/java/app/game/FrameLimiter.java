/*
 * Paces the frame loop of TaskScheduler through the shared instance from getInstance. Each frame
 * collectIfNeeded plays queued sounds, waits out the frame interval, counts frames per second and
 * drives a two-step screen refresh. onBegin remembers the previous form type, screen and speaker
 * to adjust a FacilityScreen on entry, and confirmExit asks before exiting.
 */
package app.game;

import game.state.GameEngine;
import ralrarex.android.scene.FrameHooks;
import ralrarex.android.task.Task;
import ralrarex.android.task.TaskScheduler;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.ScreenManager;

public final class FrameLimiter extends TaskScheduler {
	private static FrameLimiter instance = null;

	private long lastFrameTime = System.currentTimeMillis();
	/**
	 * Stored one above the requested rate: setTargetFps(20) stores 21, giving 1000 / 21 = 47 ms
	 * per frame, and getTargetFps subtracts the one again.
	 */
	private int targetFps = 20 + 1;
	private int fps = 1;
	private long lastFpsTime;
	private int frameCount;
	public int tickCount;
	/**
	 * 0 is idle, 1 refreshes on the next frame, 2 refreshes again once refreshDelayMillis runs
	 * out.
	 */
	private int pendingState;
	private int refreshDelayMillis;
	private int lastFormType = -1;
	private boolean paused;
	private int lastScreenId = -1;
	private int lastSpeakerIndex;

	protected FrameLimiter() {}

	public static FrameLimiter getInstance() {
		if (instance == null) {
			instance = new FrameLimiter();
		}

		return instance;
	}

	public final void setTargetFps(int fps) {
		targetFps = fps + 1;
	}

	@Override
	public final void pause() {
		super.pause();
	}

	@Override
	protected final void onBegin() {
		super.onBegin();
		Task task = peekTask();
		// Only form type 4 is cast to FacilityScreen.
		if (task.getFormType() == 4) {
			FacilityScreen screen = (FacilityScreen) task;
			// Re-entering screen 0 of that form with a different speaker gives it 5 wait frames.
			if (task.getFormType() == lastFormType && screen.screenId == 0 && screen.screenId == lastScreenId && screen.speakerIndex != lastSpeakerIndex) {
				screen.waitFrames = 5;
			}
		
			// Arriving from form type 2 stamps when screen 0 was shown.
			if (lastFormType == 2 && screen.screenId == 0) {
				screen.shownAt = System.currentTimeMillis();
			}
		
			lastScreenId = screen.screenId;
			lastSpeakerIndex = screen.speakerIndex;
		}
	
		lastFormType = task.getFormType();
	}

	@Override
	protected final void collectIfNeeded() {
		GameEngine.playPendingSounds();

		int frameMillis = 1000 / targetFps;
		if (!paused) {
			try {
				FrameHooks hooks = ScreenManager.getInstance().getHooks();

				// Wait until the frame interval has passed.
				while (0L <= System.currentTimeMillis() - lastFrameTime && System.currentTimeMillis() - lastFrameTime < frameMillis) {
					Thread.sleep(0L);
					hooks.poll();
				}
			} catch (Exception e) {
				;
			}
		}

		lastFrameTime = System.currentTimeMillis();
		long elapsed = System.currentTimeMillis() - lastFrameTime;
		// A negative elapsed time is replaced by one frame interval.
		if (elapsed < 0L) {
			elapsed = frameMillis;
		}

		// fps becomes the frame count of the last second, at least 1.
		if (System.currentTimeMillis() - lastFpsTime >= 1000L) {
			fps = frameCount;
			if (fps <= 0) {
				fps = 1;
			}

			frameCount = 0;
			lastFpsTime = System.currentTimeMillis();
		} else {
			++frameCount;
		}

		if (pendingState == 1) {
			ScreenManager.refreshScreen();
			pendingState = 2;
		} else if (pendingState == 2) {
			// The delay shrinks by elapsed each frame until it reaches zero.
			refreshDelayMillis = (int) (refreshDelayMillis - elapsed);
			if (refreshDelayMillis <= 0) {
				ScreenManager.refreshScreen();
				pendingState = 0;
				refreshDelayMillis = 0;
			}
		}

		tickCount = (tickCount + 1) % Integer.MAX_VALUE;
		super.collectIfNeeded();
	}

	public final int getTargetFps() {
		return targetFps - 1;
	}

	@Override
	protected final boolean confirmExit() {
		Dialog dialog = new Dialog(3, "確認");
		dialog.setMessage("ゲームを終了します");
		// Exit is confirmed only when the dialog returns 4.
		return dialog.show() == 4;
	}
}
