package ralrarex.android.geometry;

public final class GeometryUtil {
	/** Whether two rectangles (x, y, width, height) touch or overlap. */
	public static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		return x1 <= x2 + width2 && y1 <= y2 + height2 && x1 + width1 >= x2 && y1 + height1 >= y2;
	}
}
