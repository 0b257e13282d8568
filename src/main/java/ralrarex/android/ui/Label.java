package ralrarex.android.ui;

import ralrarex.android.util.LocaleUtil;
import java.util.Arrays;
import java.util.Vector;

/**
 * A text panel. Its text may carry marks: <br> or a line feed ends a line, <co=rrggbb>...</co> colours a part.
 * Lines wrap at the panel's width, after the last space that fits or else between characters. A panel made with
 * new Label() reveals its text one character per update(); new Label(false), showAll() and layout() show it whole.
 * A multiline panel scrolls up as the revealed lines pass its height. Lines are the font's size (12) plus the line
 * spacing apart; drawWrapped without a spacing uses 4.
 */
public final class Label {
	/** Bumped by refreshAll: each label lays its text out again when its layout is older. */
	private static int generation;

	private final boolean reveal;
	private float width, height;
	private boolean multiline;
	private int color = 0xFF000000;
	private int lineSpacing;
	private Font font = Font.DEFAULT;
	private String text = "";
	private Vector<Line> lines;
	private int laidOut;
	private int shown;

	public Label() {
		this(true);
	}

	public Label(boolean reveal) {
		this.reveal = reveal;
	}

	/** Lays every label out again (after a change of fonts) when it is next used. */
	public static void refreshAll() {
		generation++;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		lines = null;
	}

	public void setMultiline() {
		multiline = true;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	/** The text size in pixels. */
	public void setFontSize(int size) {
		font = Font.create(String.valueOf(size));
		lines = null;
	}

	public void setText(String text) {
		this.text = LocaleUtil.translate(text);
		lines = null;
		shown = reveal ? 0 : Integer.MAX_VALUE;
	}

	/** Lays the text out now and shows all of it. */
	public void layout() {
		lines();
		showAll();
	}

	public int getTextHeight() {
		int count = lines().size();
		return count * font.size + (count - 1) * lineSpacing;
	}

	/** Reveals one more character. */
	public void update() {
		if (!isFinished()) {
			shown++;
		}
	}

	public boolean isFinished() {
		int count = 0;
		for (int i = 0; i < lines().size(); i++) {
			count += lines.elementAt(i).length();
		}
		return shown >= count;
	}

	public void showAll() {
		shown = Integer.MAX_VALUE;
	}

	public void draw(Graphics g, float x, float y) {
		int last = 0;
		for (int count = 0; last < lines().size() - 1 && count + lines.elementAt(last).length() < shown; last++) {
			count += lines.elementAt(last).length();
		}
		int pitch = font.size + lineSpacing;
		int visible = (int) (height + lineSpacing) / pitch;
		draw(g, x, y, multiline && last >= visible ? (last - visible + 1) * pitch : 0);
	}

	/** Draws the lines that lie wholly in the panel when its text is moved up by scroll pixels. */
	public void draw(Graphics g, float x, float y, int scroll) {
		int left = shown;
		for (int i = 0; i < lines().size() && left > 0; i++) {
			Line line = lines.elementAt(i);
			int top = i * (font.size + lineSpacing) - scroll;
			if (top >= 0 && top + font.size <= height) {
				g.drawTextLine(font, line, Math.min(left, line.length()), x, y + top, color, 1);
			}
			left -= line.length();
		}
	}

	public static void drawWrapped(Graphics g, String text, float x, float y, float width, float height, int color) {
		drawWrapped(Font.DEFAULT, g, text, x, y, width, height, color, 4, 1);
	}

	public static void drawWrapped(Graphics g, String text, float x, float y, float width, float height, int color,
			int lineSpacing) {
		drawWrapped(Font.DEFAULT, g, text, x, y, width, height, color, lineSpacing, 1);
	}

	public static void drawWrapped(Font font, Graphics g, String text, float x, float y, float width, float height,
			int color, int lineSpacing) {
		drawWrapped(font, g, text, x, y, width, height, color, lineSpacing, 1);
	}

	/**
	 * Wraps the text into the box and draws the lines that fit its height. anchor: 1 left, 2 centre, 4 right within
	 * the width; 32 centres the lines in the height.
	 */
	public static void drawWrapped(Font font, Graphics g, String text, float x, float y, float width, float height,
			int color, int lineSpacing, int anchor) {
		Vector<Line> lines = wrap(font, LocaleUtil.translate(text), width);
		int pitch = font.size + lineSpacing;
		int count = 0;
		while (count < lines.size() && count * pitch + font.size <= height) {
			count++;
		}
		float top = (anchor & 32) != 0 ? y + (height - count * pitch + lineSpacing) / 2 : y;
		float left = (anchor & 2) != 0 ? x + width / 2 : (anchor & 4) != 0 ? x + width : x;
		for (int i = 0; i < count; i++) {
			g.drawTextLine(font, lines.elementAt(i), lines.elementAt(i).length(), left, top + i * pitch, color, anchor);
		}
	}

	private Vector<Line> lines() {
		if (lines == null || laidOut != generation) {
			lines = wrap(font, text, width);
			laidOut = generation;
		}
		return lines;
	}

	/** The lines of a marked text, wrapped at the width (0: only at the marks). */
	static Vector<Line> wrap(Font font, String text, float width) {
		Vector<Line> lines = new Vector<Line>();
		Line line = new Line();
		lines.addElement(line);
		int color = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || text.startsWith("<br>", i)) {
				i += c == '\n' ? 0 : 3;
				line = new Line();
				lines.addElement(line);
			} else if (text.startsWith("<co=", i)) {
				int end = text.indexOf('>', i);
				color = 0xFF000000 | Integer.parseInt(text.substring(i + 4, end), 16);
				i = end;
			} else if (text.startsWith("</co>", i)) {
				color = 0;
				i += 4;
			} else {
				line.add(c, color);
				if (width > 0 && line.length() > 1 && font.paint.measureText(line.text, 0, line.length()) > width) {
					int cut = line.text.lastIndexOf(" ") + 1;
					line = line.split(cut > 0 ? cut : line.length() - 1);
					lines.addElement(line);
				}
			}
		}
		return lines;
	}

	/** A line of laid-out text: its characters, and each one's colour (0: the colour it is drawn in). */
	static final class Line {
		final StringBuilder text = new StringBuilder();
		int[] colors = new int[16];

		int length() {
			return text.length();
		}

		void add(char c, int color) {
			if (text.length() == colors.length) {
				colors = Arrays.copyOf(colors, colors.length * 2);
			}
			colors[text.length()] = color;
			text.append(c);
		}

		/** Moves the characters from the index on to a new line, which it returns. */
		Line split(int index) {
			Line next = new Line();
			for (int i = index; i < text.length(); i++) {
				next.add(text.charAt(i), colors[i]);
			}
			text.setLength(index);
			return next;
		}
	}
}
