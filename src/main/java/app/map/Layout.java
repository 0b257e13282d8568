package app.map;

/** The map view a form keeps while it is open, given back when it closes: the speaker and the camera. */
public final class Layout {
	/** The speaker shown (saveData.values[8]). */
	public int speaker;
	/** The area the camera looks at (GameEngine.resolveArea). */
	public int area;
	public int x;
	public int y;
	public int zoom;
}
