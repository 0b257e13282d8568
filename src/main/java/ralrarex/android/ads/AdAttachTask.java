package ralrarex.android.ads;

/** Puts the container's ad view into it and listens for the ad; run on the UI thread. */
final class AdAttachTask implements Runnable {
	final AdContainer container;

	AdAttachTask(AdContainer container) {
		this.container = container;
	}

	@Override
	public final void run() {
		container.addView(container.adView);
		container.adView.setAdListener(new AdLoadListener(this));
	}
}
