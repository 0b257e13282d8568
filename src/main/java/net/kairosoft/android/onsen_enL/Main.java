package net.kairosoft.android.onsen_enL;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbevio.cp.c_2;

import app.game.BootForm;
import app.game.FrameLimiter;
import app.menu.MainScreen;
import ralrarex.android.ads.AdContainer;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;
import ralrarex.config.GameUrls;

/** The start: the activity that holds the game's view and the ad banner, and runs the game loop. */
public final class Main extends IApplication implements Runnable {
	/** A sound waiting to be played; cleared when a fanfare takes its place. */
	public static Object pendingSound;

	private Thread loop;
	private volatile boolean running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view fills the frame and the banner lies over its lower edge, at the height
		// AdContainer reports.
		c_2.c(this);
		FrameLayout root = new FrameLayout(this);
		ScreenManager view = new ScreenManager(this);
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		AdContainer banner = new AdContainer(this);
		root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdContainer.getAdHeight(), Gravity.BOTTOM));
		setContentView(root);
		view.requestFocus();
		banner.load();
		GameUrls.initUrls();
		MainScreen.init();
		// The boot form is the first task; the loop runs until no task is left.
		FrameLimiter.getInstance().pushTask(new BootForm());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the thread starts, or the loop would read false and end at once.
		running = true;
		loop = new Thread(this);
		loop.start();
	}

	@Override
	protected void onPause() {
		// Cleared first so the loop leaves at its next check; the join waits at most two seconds,
		// and pausing goes on either way.
		running = false;
		FrameLimiter.getInstance().pause();
		try {
			loop.join(2000);
		} catch (InterruptedException e) {
		}
		super.onPause();
	}

	/** The game loop: one frame of the forms after the other, until the last form ends. */
	@Override
	public void run() {
		try {
			FrameLimiter scheduler = FrameLimiter.getInstance();
			while (running) {
				scheduler.tick();
				// No form left means the game is over, so the activity closes itself.
				if (scheduler.size() == 0) {
					finish();
					return;
				}
			}
		} catch (Exception e) {
			// An exception from a frame ends the activity as well.
			e.printStackTrace();
			finish();
		}
	}
}
