package ralrarex.android.ui;

import ralrarex.android.util.LocaleUtil;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;

/**
 * Drawing on a Canvas in the game's coordinates: a point (x, y) lands on the canvas at
 * matrix * ((origin + (x, y)) * zoom / 100). setClip takes game coordinates and keeps the clip in canvas pixels.
 * Strings are placed by their top; the anchors are 1 left (the default), 2 centre, 4 right. setBlend(1, a, 255 - a)
 * draws with the alpha a (the callers always pass 255 - a as the third value), setBlend(0, 255, 0) opaque.
 */
public final class Graphics {
	private Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint imagePaint = new Paint();
	private final Matrix matrix = new Matrix();
	private final Matrix transform = new Matrix();
	private final Vector<Object[]> saved = new Vector<Object[]>();
	private int originX, originY;
	private int zoom = 100;
	private RectF clip;
	private int color = 0xFF000000;
	private int alpha = 255;
	private boolean antiAlias;
	private CursorList cursorList;

	Graphics(Canvas canvas) {
		this.canvas = canvas;
	}

	public static int rgb(int r, int g, int b) {
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	/** Back to the start of a frame: no origin, clip, blend or matrix, zoom 100, black. */
	void reset(boolean antiAlias) {
		originX = originY = 0;
		zoom = 100;
		clip = null;
		color = 0xFF000000;
		alpha = 255;
		matrix.reset();
		saved.clear();
		setAntiAlias(antiAlias);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setRgb(int r, int g, int b) {
		color = rgb(r, g, b);
	}

	public int getColor() {
		return color;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/** Where the matrix moves the drawing, in canvas pixels. */
	public int[] getOffset() {
		float[] values = new float[9];
		matrix.getValues(values);
		return new int[] { (int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y] };
	}

	public Matrix getMatrix() {
		return new Matrix(matrix);
	}

	public void setMatrix(Matrix matrix) {
		this.matrix.set(matrix);
	}

	public boolean isAntiAlias() {
		return antiAlias;
	}

	/** Smooth edges and filtered (scaled) pictures. */
	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
		paint.setAntiAlias(antiAlias);
		imagePaint.setFilterBitmap(antiAlias);
	}

	/**
	 * Starts a block of drawing that endDraw closes: the state (origin, zoom, clip, colour, blend, matrix, anti-alias)
	 * is saved, and anti-alias set as given. The two sizes (48 in every call) are not needed on a Canvas.
	 */
	public void beginDraw(boolean antiAlias, int width, int height) {
		saved.addElement(new Object[] { originX, originY, zoom, clip, color, alpha, new Matrix(matrix), this.antiAlias });
		setAntiAlias(antiAlias);
	}

	public void endDraw() {
		Object[] state = saved.remove(saved.size() - 1);
		originX = (Integer) state[0];
		originY = (Integer) state[1];
		zoom = (Integer) state[2];
		clip = (RectF) state[3];
		color = (Integer) state[4];
		alpha = (Integer) state[5];
		matrix.set((Matrix) state[6]);
		setAntiAlias((Boolean) state[7]);
	}

	public void setClip(float x, float y, float width, float height) {
		clip = new RectF(x, y, x + width, y + height);
		updateTransform().mapRect(clip);
	}

	public void clearClip() {
		clip = null;
	}

	public void setBlend(int mode, int src, int dst) {
		alpha = mode == 0 ? 255 : src;
	}

	public void resetBlend() {
		setBlend(0, 255, 0);
	}

	public Font getFont() {
		return Font.DEFAULT;
	}

	public void setCursorList(CursorList cursorList) {
		this.cursorList = cursorList;
	}

	/** Lets go of the canvas; the Graphics is not used after this. */
	public void release() {
		canvas = null;
	}

	public void fillRect(float x, float y, float width, float height) {
		paint.setStyle(Paint.Style.FILL);
		begin().drawRect(x, y, x + width, y + height, colored(paint));
		canvas.restore();
	}

	/** The outline of the rectangle, width + 1 by height + 1 pixels. */
	public void drawRect(float x, float y, float width, float height) {
		paint.setStyle(Paint.Style.STROKE);
		begin().drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, colored(paint));
		canvas.restore();
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		paint.setStyle(Paint.Style.STROKE);
		begin().drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, colored(paint));
		canvas.restore();
	}

	public void drawString(String text, float x, float y) {
		drawString(Font.DEFAULT, text, x, y, 1);
	}

	public void drawString(String text, float x, float y, int anchor) {
		drawString(Font.DEFAULT, text, x, y, anchor);
	}

	public void drawString(Font font, String text, float x, float y) {
		drawString(font, text, x, y, 1);
	}

	public void drawString(Font font, String text, float x, float y, int anchor) {
		text = LocaleUtil.translate(text);
		text(font, text, 0, text.length(), align(x, font.paint.measureText(text), anchor), y, color);
	}

	/** The number, its right end at x. */
	public void drawNumber(long value, float x, float y) {
		drawString(String.valueOf(value), x, y, 4);
	}

	/** The string in the current colour over a one-pixel outline of the given colour. */
	public void drawOutlinedString(String text, float x, float y, int outlineColor, int anchor) {
		float left = align(x, Font.DEFAULT.paint.measureText(text), anchor);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				text(Font.DEFAULT, text, 0, text.length(), left + dx, y + dy, outlineColor);
			}
		}
		text(Font.DEFAULT, text, 0, text.length(), left, y, color);
	}

	/** Text with the marks of a Label (<co=rrggbb>...</co>, <br>), one line under the other. */
	public void drawRichText(Font font, String text, float x, float y) {
		drawLines(font, Label.wrap(font, text, 0), x, y, 1);
	}

	public void drawRichText(String text, float x, float y, int anchor) {
		drawLines(Font.DEFAULT, Label.wrap(Font.DEFAULT, text, 0), x, y, anchor);
	}

	/** Plain text whose lines end at '\n', each line placed by the anchor. */
	public void drawMultilineString(String text, float x, float y, int anchor) {
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			drawString(lines[i], x, y + i * (Font.DEFAULT.size + 4), anchor);
		}
	}

	public void drawImage(Image image, float x, float y, float width, float height, int sx, int sy, int sw, int sh) {
		imagePaint.setAlpha(alpha);
		begin().drawBitmap(image.bitmap, new Rect(sx, sy, sx + sw, sy + sh), new RectF(x, y, x + width, y + height),
				imagePaint);
		canvas.restore();
	}

	/** A part of the image at its own size. */
	public void drawRegion(Image image, int x, int y, int sx, int sy, int width, int height) {
		drawImage(image, x, y, width, height, sx, sy, width, height);
	}

	/** Lines of a Label, the first at y, one below the other by the font's size and spacing. */
	void drawLines(Font font, Vector<Label.Line> lines, float x, float y, int anchor) {
		for (int i = 0; i < lines.size(); i++) {
			drawTextLine(font, lines.elementAt(i), lines.elementAt(i).length(), x, y + i * (font.size + 4), color, anchor);
		}
	}

	/** The first count characters of a line of a Label; the characters without a colour of their own in color. */
	void drawTextLine(Font font, Label.Line line, int count, float x, float y, int color, int anchor) {
		float left = align(x, font.paint.measureText(line.text, 0, count), anchor);
		for (int start = 0, end; start < count; start = end) {
			int own = line.colors[start];
			for (end = start + 1; end < count && line.colors[end] == own; end++) {
			}
			text(font, line.text, start, end, left, y, own == 0 ? color : own);
			left += font.paint.measureText(line.text, start, end);
		}
	}

	private static float align(float x, float width, int anchor) {
		return (anchor & 2) != 0 ? x - width / 2 : (anchor & 4) != 0 ? x - width : x;
	}

	private void text(Font font, CharSequence text, int start, int end, float x, float y, int color) {
		font.paint.setColor(color);
		font.paint.setAlpha(Color.alpha(color) * alpha / 255);
		begin().drawText(text, start, end, x, y + font.top(), font.paint);
		canvas.restore();
	}

	private Paint colored(Paint paint) {
		paint.setColor(color);
		paint.setAlpha(Color.alpha(color) * alpha / 255);
		return paint;
	}

	private Matrix updateTransform() {
		transform.set(matrix);
		transform.preScale(zoom / 100f, zoom / 100f);
		transform.preTranslate(originX, originY);
		return transform;
	}

	/** Saves the canvas and sets the clip and the transformation; the caller restores it after drawing. */
	private Canvas begin() {
		canvas.save();
		if (clip != null) {
			canvas.clipRect(clip);
		}
		canvas.concat(updateTransform());
		return canvas;
	}
}
