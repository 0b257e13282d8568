package ralrarex.android.config;

/** How fast the parts of a sprite sheet run: advance() moves them step frames every ticks calls. */
public final class ScreenConfig {
	public final int step;
	public final int ticks;

	private ScreenConfig(int step, int ticks) {
		this.step = step;
		this.ticks = ticks;
	}

	public static ScreenConfig get(int step, int ticks) {
		return new ScreenConfig(step, ticks);
	}
}
