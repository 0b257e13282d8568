package game.state;

import app.records.Bonus;
import app.records.Card;
import app.records.Track;
import ralrarex.android.util.SaveRecord;
import ralrarex.android.util.StringUtil;

/** The game itself: the data, the running game's state and its rules. */
public final class GameEngine {
	private static GameEngine instance;

	/** Staff and guest types (charas.txt). */
	public Card[] characters;
	/** Facility types (chips.txt). */
	public app.records.Unit[] shopItems;
	/** Item catalogue (items.txt). */
	public Track[] buildings;
	/** Item categories (category.txt). */
	public Bonus[] itemTypes;

	/** The running game's record: values[1] the month, values[2] the minute within the month; texts[0] the inn's name. */
	public SaveRecord saveData;
	/** The device-wide record: options, save slots, byteData[0] the characters seen. */
	public SaveRecord systemData;

	public static GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}

	/** "1,2,3" as {1, 2, 3}; an empty text is an empty array. */
	public static int[] parseIntArray(String text) {
		String[] cells = StringUtil.split(text, ",");
		int[] values = new int[cells.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt(cells[i].trim());
		}
		return values;
	}

	/** Rows separated by '/', values within a row by ',': "1,2/3,4" as {{1, 2}, {3, 4}}. */
	public static int[][] parseIntGrid(String text) {
		String[] rows = StringUtil.split(text, "/");
		int[][] grid = new int[rows.length][];
		for (int i = 0; i < grid.length; i++) {
			grid[i] = parseIntArray(rows[i]);
		}
		return grid;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int clamp(int value, int low, int high) {
		return value < low ? low : value > high ? high : value;
	}

	/** The season of a month (0 = January): 0 spring (March to May), 1 summer, 2 autumn, 3 winter. */
	public static int getSeason(int month) {
		return (month + 10) % 12 / 3;
	}

	/** The minute within the month: a month is 43800 minutes. */
	public int currentTimeSlot() {
		return saveData.values[2];
	}

	/** Night runs from 18:00 to 6:00. */
	public boolean isNight() {
		int hour = currentTimeSlot() / 60 % 24;
		return hour < 6 || hour >= 18;
	}

	/** Plays a scripted event: its rows are the event's steps, args its tab-separated texts. */
	public void showEventForm(int[][] script, String args, int[] extra, int mode) {
	}
}
