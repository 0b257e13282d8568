package ralrarex.android.layer;

/** Something that lasts a while: an effect started from it runs for its duration. */
public interface TimedSource {
	long getDuration();
}
