/*
 * Wraps one Google Mobile Ads banner in a view group that stretches each child over its bounds and
 * shows itself only while the display is taller than wide. load() marks it ready and posts an
 * AdAttachTask, and AdLoadListener writes adLoaded and loadedAtMillis back here.
 */
package ralrarex.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ralrarex.android.ui.IApplication;

public final class AdContainer extends ViewGroup {
	private static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	private static int cachedHeight = -1;

	public AdView adView;

	private boolean ready;
	long loadedAtMillis;
	boolean adLoaded;

	public static int getAdHeight() {
		if (cachedHeight == -1) {
			Display defaultDisplay = ((WindowManager) IApplication
					.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			defaultDisplay.getMetrics(displayMetrics);
			// 52 dp is converted to pixels and truncated, e.g. density 2.0 gives 104 and 1.5 gives
			// 78; -1 marks it as not yet computed, and after that the first result is kept.
			cachedHeight = (int) (52.0f * displayMetrics.density);
		}
		return cachedHeight;
	}

	public AdContainer(Activity activity) {
		this(activity, AdSize.BANNER, adUnitId);
	}

	private AdContainer(Activity activity, AdSize adSize,
			String unitId) {
		super(activity);
		this.adView = new AdView(activity);
		this.adView.setAdUnitId(unitId);
		this.adView.setAdSize(adSize);
	}

	public final void load() {
		this.ready = true;
		// ready is true at once, before the posted attach runs through the application's handler.
		IApplication.getInstance().getHandler().post(new AdAttachTask(this));
	}

	public final boolean isReady() {
		return this.ready;
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Throwable t) {
		}
	}

	@Override
	protected final boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean drawChild = true;
		try {
			// A child that throws is reported as drawn, and dispatchDraw swallows failures too, so
			// the parent's draw pass goes on.
			drawChild = super.drawChild(canvas, child, drawingTime);
		} catch (Throwable t) {
		}
		return drawChild;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		IApplication application = IApplication.getInstance();
		int width = application.getDisplayWidth();
		// INVISIBLE still occupies the measured space in landscape.
		if (application.getDisplayHeight() > width) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
}
