/*
 * Fills the static URL fields from a fixed base and jar name; initUrls() must run before any of
 * them is read, and mapAssetExtension() renames asset files to their bundled formats.
 */
package ralrarex.config;

import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

public final class GameUrls {
    public static boolean enabled = true;
    public static String jarUrl;
    public static String homeUrl;
    public static String rankingUrl;
    public static String registUrl;
    public static String registScoreUrl;
    public static String getScoreUrl;
    public static String saveUrl;
    public static String dataUrl;
    public static int level = 1;
    public static int revision;
    public static String carrier = "NULLGWDOCOMO";
    public static boolean debug = false;
    private static boolean[] flags = null;

	public static void initUrls() {
		String jarName = "onsen_android_enL";
		String base = "http://games.example/j7hjT4ua/gm32/";

		int delimIndex = jarName.indexOf('_');
		if (delimIndex != -1) {
			String prefix = jarName.substring(0, delimIndex);
		}
		jarUrl = base + jarName + ".jar";
		// baseDir keeps jarUrl up to and including its last slash, so every script and data URL
		// sits beside the jar.
		String baseDir = jarUrl.substring(0, jarUrl.lastIndexOf('/') + 1);
		int slash = baseDir.indexOf("/", 7);
		String rootDir = baseDir.substring(0, slash) + "/";
		String scriptDir = "" + baseDir;
		registUrl = scriptDir + "regist.php?uid=1&sid=PL91&pid=32";
		rankingUrl = scriptDir + "ranking.php?uid=1&sid=PL91&pid=32";
		registScoreUrl = scriptDir + "regist_score.php?uid=1&sid=PL91&pid=32";
		getScoreUrl = scriptDir + "get_score.php?uid=1&sid=PL91&pid=32";
		dataUrl = baseDir + "903/";
		homeUrl = rootDir + "?uid=1&sid=PL91&from=gm32";
		saveUrl = baseDir + "save.php?uid=1&sid=PL91&pid=32";

		final boolean isJapanese = LocaleUtil.isJapanese();

		jarUrl = base + jarName + ".jar";
		// The locale check replaces the homeUrl built above, so the earlier root-based value is
		// not kept.
		homeUrl = isJapanese ? "http://games.example/android/?pid=32&from=on50"
				: "http://games.example/android/en/?pid=32&from=on50";
	}

	// Maps legacy asset extensions to the ones bundled with the Android build.
	public static String mapAssetExtension(String name) {
		return StringUtil.replace(StringUtil.replace(name, ".gif", ".png"), ".mld", ".ogg");
	}
}
