/*
 * Packs one PNG and a parts list into an in-memory zip, loads it as a Screen, and checks the
 * parsed animation and the pixels its frames draw.
 */
package ralrarex.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/** A sheet of one red 2x2 picture and one part: frame 0 draws the picture at (1, 1), frame 1 is empty. */
	@Test
	public void loadsASheetAndDrawsItsFrames() throws Exception {
		// The picture is a red 2x2 bitmap encoded as PNG and stored as 0.png beside parts.txt.
		Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("0.png"));
		out.write(png.toByteArray());
		out.putNextEntry(new ZipEntry("parts.txt"));
		out.write("0,0,0,0,2,2,1,1/\n".getBytes(StandardCharsets.UTF_8));
		out.close();

		Screen sheet = new Screen();
		sheet.load(zip.toByteArray());
		assertEquals(1, sheet.animations.length);
		assertEquals(2, sheet.animations[0].frameCount());
		// Frame 0's rectangle is the picture placed at (1, 1) with its 2x2 size.
		assertArrayEquals(new short[] { 1, 1, 2, 2 }, sheet.animations[0].getRect(0));

		Image canvas = Image.createImage(4, 4);
		sheet.draw(canvas.getGraphics(), 0, 0, 0);
		Bitmap drawn = (Bitmap) canvas.getNativeImage();
		// Drawn at (1, 1), the picture covers pixels 1 to 2, so (2, 2) is red while (0, 0) stays
		// transparent.
		assertEquals(Color.RED, drawn.getPixel(2, 2));
		assertEquals(0, drawn.getPixel(0, 0));
		sheet.animations[0].advance();
		// The canvas is wiped before the redraw so that red left from frame 0 cannot pass for
		// frame 1's output.
		drawn.eraseColor(0);
		sheet.draw(canvas.getGraphics(), 0, 0, 0);
		assertEquals(0, drawn.getPixel(2, 2));
	}
}
