package ralrarex.android.ads;

import com.google.android.gms.ads.a_2;

final class AdLoadListener extends a_2 {

	final AdAttachTask holder;

	AdLoadListener(AdAttachTask holder) {
		this.holder = holder;
	}

	@Override
	public final void a() {
		this.holder.container.adView.setBackgroundColor(-16777216);
		if (!this.holder.container.adLoaded) {
			this.holder.container.adLoaded = true;
			this.holder.container.loadedAtMillis = System.currentTimeMillis();
		}
	}
}
