package ralrarex.android.calc;

public final class Calc {
	/**
	 * The value between start and end at time t of duration. percent shapes the curve: 50 is a straight line,
	 * more moves fast first and slow at the end, less slow first.
	 */
	public static long interpolate(long start, long end, long duration, long t, int percent) {
		if (duration <= 0 || t >= duration) {
			return end;
		}
		if (t <= 0) {
			return start;
		}
		double p = (double) t / duration;
		double eased = 2 * (1 - p) * p * percent / 100.0 + p * p;
		return start + Math.round((end - start) * eased);
	}

	public static int interpolate(int start, int end, int duration, int t, int percent) {
		return (int) interpolate((long) start, (long) end, (long) duration, (long) t, percent);
	}
}
