package ralrarex.android.resource;

import java.io.IOException;
import java.io.InputStream;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.DataStream;

public final class AssetLoader {
	/** The bytes of a file of the app's assets. */
	public static byte[] openAsset(String name) throws IOException {
		InputStream in = IApplication.getInstance().getAssets().open(name);
		try {
			return DataStream.readAll(in);
		} finally {
			in.close();
		}
	}
}
