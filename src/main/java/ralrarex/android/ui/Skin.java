package ralrarex.android.ui;

import ralrarex.android.config.ScreenConfig;
import ralrarex.android.util.StringUtil;

/**
 * A part of a sprite sheet (see Screen): its frames, each a list of pieces {type, image, x, y, width, height, dx, dy},
 * and the frame it is at, which advance() moves on.
 */
public final class Skin {
	private final int[][][] frames;
	private int frame;
	private int ticks;
	ScreenConfig config = ScreenConfig.get(1, 1);

	/** A line of parts.txt. */
	Skin(String line) {
		// Empty frames are kept so that frame numbers match the slashes. An empty frame has no
		// pieces.
		String[] frameTexts = StringUtil.split(line, "/", true);
		frames = new int[frameTexts.length][][];
		for (int i = 0; i < frames.length; i++) {
			String[] pieces = StringUtil.split(frameTexts[i], ";");
			frames[i] = new int[pieces.length][8];
			for (int j = 0; j < pieces.length; j++) {
				String[] values = StringUtil.split(pieces[j], ",");
				for (int k = 0; k < 8; k++) {
					// Each piece needs at least 8 comma-separated integers. Fewer values, or one
					// that is not a number, throws.
					frames[i][j][k] = Integer.parseInt(values[k]);
				}
			}
		}
	}

	public int frameCount() {
		return frames.length;
	}

	/** One call of the sheet's pace (ScreenConfig): every ticks calls the frame moves step frames, round. */
	public void advance() {
		if (++ticks >= config.ticks) {
			ticks = 0;
			// Wraps round. With 4 frames and step 3, the frames go 0, 3, 2, 1.
			frame = (frame + config.step) % frames.length;
		}
	}

	public void reset() {
		frame = 0;
		ticks = 0;
	}

	/** Puts the part at the frame. */
	public void setFrame(int frame) {
		// The frame is not checked. A frame out of range throws when it is drawn.
		this.frame = frame;
	}

	/** The pieces of the frame. */
	public int[][] getFrameData(int frame) {
		return frames[frame];
	}

	public int[] getPart(int frame, int piece) {
		return frames[frame][piece];
	}

	/** The rectangle that the frame's pieces cover around the drawing point: x, y, width, height. */
	public short[] getRect(int frame) {
		// A frame with no pieces gives all zeros. With pieces at dx -4 width 10 and dx 2 width 12,
		// left is -4, right 14 and the width 18.
		int left = 0, top = 0, right = 0, bottom = 0;
		for (int i = 0; i < frames[frame].length; i++) {
			int[] piece = frames[frame][i];
			left = i == 0 ? piece[6] : Math.min(left, piece[6]);
			top = i == 0 ? piece[7] : Math.min(top, piece[7]);
			right = i == 0 ? piece[6] + piece[4] : Math.max(right, piece[6] + piece[4]);
			bottom = i == 0 ? piece[7] + piece[5] : Math.max(bottom, piece[7] + piece[5]);
		}
		return new short[] { (short) left, (short) top, (short) (right - left), (short) (bottom - top) };
	}

	/** Draws the frame the part is at. */
	public void draw(Graphics g, float x, float y, Image[] images) {
		draw(g, x, y, images, frame);
	}

	public void draw(Graphics g, float x, float y, Image[] images, int frame) {
		int[][] pieces = frames[frame];
		for (int i = 0; i < pieces.length; i++) {
			int[] p = pieces[i];
			// Only pieces of type 0 are drawn. The others are skipped.
			if (p[0] == 0) {
				g.drawImage(images[p[1]], x + p[6], y + p[7], p[4], p[5], p[2], p[3], p[4], p[5]);
			}
		}
	}
}
