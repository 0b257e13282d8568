package ralrarex.android.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import ralrarex.android.config.ScreenConfig;
import ralrarex.android.resource.AssetLoader;
import ralrarex.android.util.FileArchive;
import ralrarex.android.util.StringUtil;

/**
 * A sprite sheet: pictures (images) and parts (animations), each part a row of frames made of pieces cut from the
 * pictures. A sheet is stored as a zip archive holding the pictures as 0.png, 1.png, ... and the parts as parts.txt,
 * one line per part: its frames separated by '/', a frame's pieces by ';', a piece's eight numbers by ','
 * ("type,image,x,y,width,height,dx,dy": type 0 draws the rectangle x, y, width, height of picture image with its
 * top left at dx, dy from the drawing point; another type marks a place that is not drawn). An empty frame draws
 * nothing. load(data) reads such an archive; new Screen(pictures, parts) reads two from the app's assets, the
 * pictures from the first and the parts from the second (an archive without pictures or parts.txt keeps those).
 */
public final class Screen {
	public Skin[] animations = new Skin[0];
	public Image[] images = new Image[0];

	public Screen() {
	}

	public Screen(String pictures, String parts) throws IOException {
		load(AssetLoader.openAsset(pictures));
		load(AssetLoader.openAsset(parts));
	}

	public void load(byte[] data) throws IOException {
		FileArchive archive = new FileArchive(data);
		try {
			if (archive.getSize("parts.txt") != -1L) {
				String[] lines = StringUtil.readLines(archive, "parts.txt");
				animations = new Skin[lines.length];
				for (int i = 0; i < lines.length; i++) {
					animations[i] = new Skin(lines[i]);
				}
			}
			Vector<Image> pictures = new Vector<Image>();
			for (int i = 0; archive.getSize(i + ".png") != -1L; i++) {
				InputStream in = archive.open(i + ".png");
				try {
					pictures.addElement(Image.createImage(in));
				} finally {
					in.close();
				}
			}
			if (!pictures.isEmpty()) {
				images = pictures.toArray(new Image[pictures.size()]);
			}
		} finally {
			archive.close();
		}
	}

	/** Sets the pace of the parts' advance(). */
	public void setConfig(ScreenConfig config) {
		for (int i = 0; i < animations.length; i++) {
			animations[i].config = config;
		}
	}

	/** Draws the frame that the part is at. */
	public void draw(Graphics g, float x, float y, int part) {
		animations[part].draw(g, x, y, images);
	}

	public void drawFrame(Graphics g, float x, float y, int part, int frame) {
		animations[part].draw(g, x, y, images, frame);
	}

	public void dispose() {
		for (int i = 0; i < images.length; i++) {
			images[i].dispose();
		}
	}
}
