/*
 * Reacts to ad loads for the container reached through its AdAttachTask: every load paints the ad
 * view black, and only the first sets adLoaded and loadedAtMillis.
 */
package ralrarex.android.ads;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

final class AdLoadListener extends AdListener {

	final AdAttachTask holder;

	AdLoadListener(AdAttachTask holder) {
		this.holder = holder;
	}

	@Override
	public final void onAdLoaded() {
		this.holder.container.adView.setBackgroundColor(Color.BLACK);
		if (!this.holder.container.adLoaded) {
			this.holder.container.adLoaded = true;
			this.holder.container.loadedAtMillis = System.currentTimeMillis();
		}
	}
}
