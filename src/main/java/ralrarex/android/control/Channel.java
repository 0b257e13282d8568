package ralrarex.android.control;

/** A control channel of the scheduler; the screens test its state (0 until something sets it). */
public final class Channel {
	int state;

	public int getState() {
		return state;
	}
}
