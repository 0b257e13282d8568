/*
 * Checks how Label.wrap breaks text and turns <co> marks into per-character colors, how a
 * revealing label shows one character per update, which line a one-line panel shows with and
 * without setMultiline, and how LocaleUtil translates titles that end in a page number.
 */
package ralrarex.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.records.IntTable;
import ralrarex.android.util.LocaleUtil;

@RunWith(RobolectricTestRunner.class)
public class LabelTest {
	private static String text(Vector<Label.Line> lines, int i) {
		return lines.elementAt(i).text.toString();
	}

	@Test
	public void wrapsAtSpacesOrCharactersAndReadsTheMarks() {
		Font font = Font.create("");
		// The width fits "aaa bbb" plus one pixel, so the break falls after it with the space
		// kept; <br> and the newline force the other breaks, and the marks leave the text but
		// color both e's red, 0 marking the rest.
		Vector<Label.Line> lines = Label.wrap(font, "aaa bbb ccc<br>d<co=ff0000>ee</co>f\ngg",
				font.stringWidth("aaa bbb") + 1);
		assertEquals(4, lines.size());
		assertEquals("aaa bbb ", text(lines, 0));
		assertEquals("ccc", text(lines, 1));
		assertEquals("deef", text(lines, 2));
		assertArrayEquals(new int[] { 0, 0xFFFF0000, 0xFFFF0000, 0 }, Arrays.copyOf(lines.elementAt(2).colors, 4));
		assertEquals("gg", text(lines, 3));
		// With no space, seven characters break every three: aaa, aaa, a.
		lines = Label.wrap(font, "aaaaaaa", font.stringWidth("aaa") + 1);
		assertEquals("aaa", text(lines, 0));
		assertEquals("a", text(lines, 2));
	}

	@Test
	public void revealsOneCharacterPerUpdate() {
		Label label = new Label();
		label.setSize(1000, 100);
		label.setLineSpacing(6);
		// Three visible characters take three updates; the <br> mark costs none.
		label.setText("ab<br>c");
		label.update();
		label.update();
		assertFalse(label.isFinished());
		label.update();
		assertTrue(label.isFinished());
		// Two 12-pixel lines plus the 6-pixel spacing set above.
		assertEquals(12 + 6 + 12, label.getTextHeight());
		label.setText("next");
		assertFalse(label.isFinished());
		// layout completes the reveal at once, and a Label built with false shows its text whole
		// from the start.
		label.layout();
		assertTrue(label.isFinished());
		Label whole = new Label(false);
		whole.setText("abc");
		assertTrue(whole.isFinished());
	}

	/** A multiline panel one line high shows its last revealed line: here the blue one. */
	@Test
	public void multilinePanelScrollsToTheLastLine() {
		for (boolean multiline : new boolean[] { false, true }) {
			Image image = Image.createImage(40, 14);
			Label label = new Label(false);
			label.setSize(40, 12);
			if (multiline) {
				label.setMultiline();
			}
			label.setText("<co=ff0000>MM</co><br><co=0000ff>MM</co>");
			label.draw(image.getGraphics(), 0, 0);
			// The label is 12 pixels high, so only one line fits; strongestColor reports the first
			// fully opaque pixel from the top.
			assertEquals(multiline ? Color.BLUE : Color.RED, strongestColor((Bitmap) image.getNativeImage()));
		}
	}

	/** A title with its page number: its key with the space or without; an English title and the Japanese build stay. */
	@Test
	public void translatesTitlesWithAPageNumber() {
		String[] table = IntTable.nameTable;
		Locale locale = Locale.getDefault();
		// The first key keeps the space before the page number, the second does not; both give the
		// English title, one space, then the page.
		IntTable.nameTable = new String[] { "投資計画書 \tPlan ", "ハイスコア\tHigh score" };
		try {
			assertEquals("Plan 2/2", LocaleUtil.translate("投資計画書 2/2"));
			assertEquals("High score 1/2", LocaleUtil.translate("ハイスコア 1/2"));
			assertEquals("All facilities list 1/2", LocaleUtil.translate("All facilities list 1/2"));
			Locale.setDefault(Locale.JAPANESE);
			assertEquals("投資計画書 2/2", LocaleUtil.translate("投資計画書 2/2"));
		} finally {
			Locale.setDefault(locale);
			IntTable.nameTable = table;
		}
	}

	/**
	 * Scans rows from the top and returns the first pixel with alpha 255, or 0 when there is none.
	 */
	private static int strongestColor(Bitmap bitmap) {
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				if (Color.alpha(pixel) == 255) {
					return pixel;
				}
			}
		}
		return 0;
	}
}
