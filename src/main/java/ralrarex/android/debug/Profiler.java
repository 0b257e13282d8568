package ralrarex.android.debug;

/** Counts the scheduler's form steps; the scheduler marks a failure when a tick throws and then clears the count. */
public final class Profiler {
	private static final Profiler instance = new Profiler();

	public boolean failed;
	public int counter;

	public static Profiler getInstance() {
		return instance;
	}

	/** Counts one step. */
	public void mark() {
		counter++;
	}
}
