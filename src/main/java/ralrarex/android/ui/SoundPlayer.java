package ralrarex.android.ui;

/**
 * The game's sound: channel 0 the music, 1 the effects, volumes 0 to 255. The game has no sound data, so nothing is
 * heard; the player keeps what it is told (what plays, volumes, mutes, pause) like one that plays.
 */
public final class SoundPlayer {
	private static final SoundPlayer instance = new SoundPlayer();

	private final int[] volumes = { 255, 255 };
	private final boolean[] mutes = new boolean[2];
	/** The levels in effect: the volumes as of the last apply(), 0 when muted. */
	private final int[] levels = { 255, 255 };
	private final int[] sounds = { -1, -1 };
	private boolean paused;

	public static SoundPlayer getInstance() {
		return instance;
	}

	public void setVolume(int channel, int volume) {
		volumes[channel] = volume;
	}

	public void setMute(int channel, boolean mute) {
		mutes[channel] = mute;
	}

	/** Puts the volumes and mutes into effect. */
	public void apply() {
		for (int i = 0; i < levels.length; i++) {
			levels[i] = mutes[i] ? 0 : volumes[i];
		}
	}

	/** Plays the sound on the channel, in place of the one there. */
	public void play(int channel, int sound) {
		sounds[channel] = sound;
	}

	/** Holds the sounds while the game is not in front. */
	public void pauseAll() {
		paused = true;
	}

	public void resumeAll() {
		paused = false;
	}
}
