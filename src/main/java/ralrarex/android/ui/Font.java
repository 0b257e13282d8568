package ralrarex.android.ui;

import android.graphics.Paint;

/**
 * A text style. create(spec) reads "size,spacing,offset": the text size in pixels, the extra pixels between
 * characters, and how many pixels below the given top the text is drawn; a missing or empty field, or a size of -1,
 * keeps the default (12, 0, 0), and "+n" is n.
 */
public final class Font {
	static final Font DEFAULT = create("");

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int size;
	final int offset;

	private Font(int size, int spacing, int offset) {
		this.size = size;
		this.offset = offset;
		paint.setTextSize(size);
		paint.setLetterSpacing((float) spacing / size);
	}

	public static Font create(String spec) {
		String[] fields = (spec + ",,").split(",", -1);
		return new Font(fields[0].isEmpty() || fields[0].equals("-1") ? 12 : Integer.parseInt(fields[0]),
				fields[1].isEmpty() ? 0 : Integer.parseInt(fields[1]),
				fields[2].isEmpty() ? 0 : Integer.parseInt(fields[2]));
	}

	public float stringWidth(String text) {
		return paint.measureText(text);
	}

	/** The distance from the top of a line to its baseline. */
	float top() {
		return offset - paint.ascent();
	}
}
