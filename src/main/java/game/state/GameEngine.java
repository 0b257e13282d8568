package game.state;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import android.os.Build;

import app.game.BuildForm;
import app.game.CityView;
import app.game.FacilityScreen;
import app.game.GameForm;
import app.game.FrameLimiter;
import app.game.TitleForm;
import app.map.MapBoard;
import app.map.Structure;
import app.map.Tile;
import app.records.Bonus;
import app.records.Campaign;
import app.records.Card;
import app.records.Entity;
import app.records.IntTable;
import app.records.Ledger;
import app.records.Option;
import app.records.Room;
import app.records.ScheduledItem;
import app.records.Track;
import ralrarex.android.io.Network;
import ralrarex.android.io.RecordStore;
import ralrarex.android.task.Task;
import ralrarex.android.task.TaskScheduler;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.ui.Skin;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.FileArchive;
import ralrarex.android.util.SaveRecord;
import ralrarex.android.util.StringUtil;
import ralrarex.config.GameUrls;

/**
 * The game itself: the data, the running game's state and its rules.
 * <p>
 * Store 0 holds record 0, the system record (systemData, then settings), records 1 and 2, the save slots, and records
 * 3 and 4, their autosaves. A slot begins with the running game's record in the order util.SaveDecoder reads it
 * (see emptyStates), followed by the state of the records, the map and the characters.
 */
public final class GameEngine {
	private static GameEngine instance;

	/** A month is 43800 minutes; a day 1440. */
	private static final int MONTH = 43800;
	private static final int DAY = 1440;
	/** Game minutes per frame: normal and fast (settings.values[11] == 1). */
	private static final int[] MINUTES_PER_FRAME = { 6, 12 };
	/** Pixels a character walks per game minute, twice over. */
	private static final int WALK = 1;
	/** Guests come from 7:00 to 16:00 and use the facilities from 6:00 to 22:00. */
	private static final int[] ARRIVALS = { 7 * 60, 17 * 60 };
	private static final int[] VISITS = { 6 * 60, 22 * 60 };
	/** At most this many guests on the map. */
	private static final int MAX_GUESTS = 40;
	/** The uses a facility keeps of a month. */
	private static final int USES_KEPT = 50;
	/** The year whose end closes the game with the result tally (0-based: the end of the 15th year). */
	private static final int LAST_YEAR = 15;

	/** A guest's order: order[0] one of these, [1] the step of the path, [2] minutes left, [3] visits today, [4] visits planned. */
	private static final int GO_DESK = 0;
	private static final int GO_ROOM = 1;
	private static final int REST = 2;
	private static final int GO_FACILITY = 3;
	private static final int USE = 4;
	private static final int LEAVE = 5;
	/** Guest flags: using a facility, day visitor. */
	private static final int USING = 16;
	private static final int DAY_VISIT = 4096;

	/** talk.txt: "speaker\tnext\tline\tline..." by index (FacilityScreen.load). */
	public static String[] talks;

	/** Soft-key captions by command number (GameEngine.checkKey compares with them). */
	public static final String[] softKeyLabels = { "", "ﾒﾆｭｰ", "戻る", "ｾｰﾌﾞ", "ﾊｲｽｺｱ", "送信", "ｹﾞｰﾑ一覧", "詳細", "並替", "名前",
			"説明", "相性" };
	/** The names the high-score pages show while no score is kept (systemData.texts[0], [1]). */
	public static final String[] defaultTexts = { "--------", "--------" };
	/** The income and spending categories of monthlyCounters; addStatistic's category is the index. */
	public static final String[] expenseNames = { "ｱｲﾃﾑ", "宿泊", "施設", "建築", "維持費", "賞金", "投資" };
	/** Bit 1: the category has income; bit 2: it has spending. The last entry is inn info's Total row, which has both. */
	public static final int[] expenseKinds = { 2, 1, 1, 2, 2, 1, 2, 3 };
	/** Parts of uiSheet reset to state 0 at boot, and parts set to state 1. */
	public static final int[] tabIndices = { 0, 1, 2, 3 };
	public static final int[] pageIndices = { 4, 5 };
	/** Resource records by store and number, read when the system record is loaded: [1][4] is uiSheet's sheet. */
	public static final byte[][][] storeRecords = new byte[2][5][];

	/**
	 * The schema of the running game's record, as a new game starts it and in the order a slot holds it (the order
	 * SaveDecoder reads): the byte tables (emptyStates), the ints (statusParams), the longs (monthlyGoals), the flags
	 * (goalFlags), the texts (goalNames).
	 * <p>
	 * byteData[0]: one byte per event id, the events seen.
	 */
	public static final byte[][] emptyStates = { new byte[0] };
	/**
	 * values: [0] year (0-based), [1] month (0 = January), [2] week (0..3), [3] minute within the month, [4] months
	 * played, [6] hint and menu bits (2 purchase, 4 invest, 8 guide books, 256/512/2048 hints), [8] the speaker of the
	 * talks, [22] guests so far, [33] best hot spring (efficacies), [34] best view, [35] purchase stage, [37] the save
	 * format (1), [38] the month of the guide book announcement.
	 */
	public static final int[] statusParams = new int[40];
	/** funds: [0] the money, [1] the most money within the first 15 years. */
	public static final long[] monthlyGoals = { 0L, 0L };
	/** texts: [0] the inn's name, [4] the best hot spring's name, [5] the best view's name. */
	public static final String[] goalNames = { "", "", "", "", "", "" };
	/** flags: [0] the result tally of the 15th year was shown. */
	public static final boolean[] goalFlags = { false };

	static {
		// A new game starts in April (month 3) at 8:00, with speaker 2 and save format 1.
		statusParams[1] = 3;
		statusParams[3] = 8 * 60;
		statusParams[8] = 2;
		statusParams[37] = 1;
	}

	/** Staff and guest types (charas.txt). */
	public Card[] characters;
	public String[] characterLines;
	/** Facility types (chips.txt). */
	public app.records.Unit[] shopItems;
	/** Item catalogue (items.txt). */
	public Track[] items;
	/** Item categories (category.txt). */
	public Bonus[] itemTypes;
	/** Investment plans (invests.txt). */
	public ScheduledItem[] investments;
	/** Customer zones (customerZones.txt). */
	public Option[] customerZones;
	/** Hot-spring efficacies (efficacies.txt). */
	public Campaign[] efficacies;
	/** Guide books (guideBooks.txt). */
	public Ledger[] guideBooks;
	/** Combinations of facilities (combinations.txt). */
	public Room[] combinations;
	/** Events (events.txt): index the event id, firstTalk the talk opened first, script the script, conditions the conditions. */
	public IntTable[] events;
	/** The pages of the manual (manual.txt). */
	public String[] manualPages;
	/** Newsletters (news.txt): the month of play they come out in, their titles and texts. */
	public int[] newsMonths;
	public String[] newsTitles;
	public String[] newsTexts;
	/** Picture events (evtmsgs.txt): "picture&text\tpicture&text..." (FacilityScreen.createPictureEvent). */
	public String[] eventMessages;
	/** The map a new game starts with: map.txt of the data archive (read when first needed). */
	public String mapText;

	/** Marks over the map (store 1 entry 9). */
	public Screen iconSheet;
	/** Building chips of unitCost below 100 (entry 6). */
	public Screen spriteSetA;
	/** Building chips of unitCost 100 and more (entry 7). */
	public Screen spriteSetB;
	public Screen sprites;
	public Screen spriteSheet;
	public Screen tileSheet;
	public Screen effectSheet;
	public Screen uiSheet;
	/** The guide books' covers: the sheet of entry 12 (tileSheet), set when a game starts. */
	public Screen coverSprites;
	/** The y offset of each character animation of spriteSheet. */
	public int[] spriteOffsets;

	/** The inn map. */
	public MapBoard mapData;
	/** Every guest and staff member on the map (app.map.Unit). */
	public Vector characterList = new Vector();
	public Camera camera = new Camera();
	public StatsCollection statsCollection = new StatsCollection();

	/** Directions as {dx, dy} in cells: up, right, down, left (MapBoard's flood and route chips). */
	public static final int[][] directionOffsetsA = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
	/** The same directions in the order MapBoard's path search tries them; directionOrder gives each one's heading. */
	public static final int[][] directionOffsetsC = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
	/** Headings: 0 down-left (row + 1), 1 down-right (column + 1), 2 up-right (row - 1), 3 up-left (column - 1). */
	public static final int[] directionOrder = {0, 1, 2, 3};

	/** The running game's record (see statusParams). */
	public SaveRecord saveData;
	/**
	 * The device-wide record. values: [0] version, [3] music and [4] sound volume (0..5), [5] boots before the next
	 * licence check, [6..9] the date of records 1..4 (year * 10000 + month * 100 + week, -1 = empty), [11] fast
	 * speed allowed, [12..17] facilities kept for new games, [19] rotation, [20] currency. texts: [0], [1] the
	 * high-score names, [2], [3] the slots' inn names, [4], [5] their money, [6], [7] and [8], [9] the same for the
	 * autosaves, [10] the last error. funds: [0] the best clear points, [1] the most money within 15 years.
	 * byteData: [0] characters seen, [1] combinations, [2] efficacies, [3] the best customer levels, [4], [5] the
	 * efficacy levels of facility types 65 and 66.
	 */
	public SaveRecord systemData;
	/** Display settings, kept with the system record: values[10] drawing, [11] speed, [21] the info panel's mode. */
	public SaveRecord settings;
	/** The flags of the running game (see goalFlags). */
	public boolean[] gameFlags;

	/** The stay log, newest first: {minute of the day, card, kind (0 in, 1 out, 2 another night, 3 month), value}. */
	public Vector logEntries = new Vector();
	/** The customer types advertised to (card indexes, -1 = empty). */
	public int[] cardSlots = { -1, -1, -1 };
	/** [0 this month, 1 this year][0 income, 1 spending][category; income [7] the guests]. */
	public long[][][] monthlyCounters = new long[2][2][8];
	/** Uses of each facility type by guests. */
	public int[] visitCounts = new int[0];
	/** The items owned, by items index. */
	public int[] itemCounts = new int[0];
	/** The builds left for types with a build limit (flag 64): buildLimit less those standing. */
	public int[] buildRemaining = new int[0];

	public TitleForm titleForm;
	public CityView mainTask;
	public BuildForm buildForm;

	/** Where the last save failed: 1 the game's data, 2 the slot, 3 the system record. */
	public int errorCode;
	/** The device, for the transfer header (known once the system record is loaded). */
	public String platformName = "";

	/** The inn's name and the money a new game starts with (the map file's header). */
	private String mapName = "";
	private long startFunds;
	/** The save slot being played (1 or 2); its autosave is slot + 2. */
	private int slot = 1;
	private final Random randomizer = new Random();
	private static int pendingSound = -1;
	private static int pendingMusic = -1;
	/** An announced guide book that enters the next contest by itself (flag 4), once its announcement has closed. */
	private Ledger announced;
	/** The investment whose script runs (for its arrivals). */
	private ScheduledItem runningProject;
	/** The data's customer levels, before the levels kept from earlier games are added. */
	private int[] baseLevels;

	private GameEngine() {
		titleForm = new TitleForm();
		mainTask = new CityView();
		buildForm = new BuildForm();
	}

	public static GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Persistence

	/** Reads the system record at boot; false when there is none (BootForm then starts a fresh store). */
	public boolean loadSystem() {
		platformName = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
		try {
			// A missing resource record leaves the entry null and does not stop the boot.
			storeRecords[1][4] = RecordStore.readRecord(1, 4);
		} catch (IOException e) {
			storeRecords[1][4] = null;
		}
		try {
			InputStream in = new ByteArrayInputStream(RecordStore.readRecord(0, 0));
			systemData = readRecord(in);
			settings = readRecord(in);
		} catch (Exception e) {
			return false;
		}
		SoundPlayer player = SoundPlayer.getInstance();
		for (int channel = 0; channel < 2; channel++) {
			// Levels 0..5 times 51 give volumes 0..255, and level 0 also mutes the channel.
			player.setVolume(channel, systemData.values[3 + channel] * 51);
			player.setMute(channel, systemData.values[3 + channel] == 0);
		}
		player.apply();
		ScreenManager.getInstance().setAntiAlias(settings.values[10] == 1);
		IApplication.getInstance().setRotation(systemData.values[19]);
		return true;
	}

	/** A fresh system record and settings. */
	public void initSystem() {
		// The counts are values, texts, funds and byteData, in the order readRecord passes them.
		systemData = new SaveRecord(24, 11, 2, 6);
		for (int i = 0; i < systemData.byteData.length; i++) {
			systemData.byteData[i] = new byte[0];
		}
		systemData.values[0] = 127;
		systemData.values[3] = 3;
		systemData.values[4] = 3;
		systemData.values[5] = 30;
		// -1 marks the date of an empty slot.
		for (int i = 6; i <= 9; i++) {
			systemData.values[i] = -1;
		}
		systemData.values[19] = -1;
		systemData.texts[0] = defaultTexts[0];
		systemData.texts[1] = defaultTexts[1];
		settings = new SaveRecord(22, 0, 0, 0);
	}

	/** Writes the system record, with the combinations and efficacies found (byteData[1], [2]). */
	public void saveSystem() throws IOException {
		if (combinations != null) {
			ByteArrayOutputStream rooms = new ByteArrayOutputStream();
			// ByteArrayOutputStream.write keeps the low 8 bits, so the count and each
			// selectedIndex are stored as one byte each.
			rooms.write(combinations.length);
			for (int i = 0; i < combinations.length; i++) {
				rooms.write(combinations[i].selectedIndex);
				DataStream.writeBoolean(rooms, combinations[i].reserved);
			}
			systemData.byteData[1] = rooms.toByteArray();
		}
		if (efficacies != null) {
			ByteArrayOutputStream found = new ByteArrayOutputStream();
			// Here the count is a full int, but each status is still a single byte.
			DataStream.writeInt(found, efficacies.length);
			for (int i = 0; i < efficacies.length; i++) {
				found.write(efficacies[i].status);
				DataStream.writeBoolean(found, efficacies[i].active);
			}
			systemData.byteData[2] = found.toByteArray();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeRecord(out, systemData);
		writeRecord(out, settings);
		RecordStore.writeRecord(0, out.toByteArray());
	}

	/** Saves the running game in its slot (screen 8). */
	public void saveGame() throws Exception {
		writeSlot(slot);
	}

	/** Starts a running game from a slot (1, 2, or the autosaves 3, 4). */
	public void loadSlot(int slot) throws Exception {
		byte[] data = RecordStore.readRecord(0, slot);
		readGame(new ByteArrayInputStream(data));
		// After loading an autosave (3 or 4), play and later saves go on in its slot (1 or 2).
		this.slot = slot > 2 ? slot - 2 : slot;
		startRunning();
	}

	/** Empties a slot. */
	public void deleteSlot(int slot) throws IOException {
		// An empty record marks the slot as unused. The slot's date, name and money in the system
		// record are cleared to match.
		RecordStore.writeRecord(slot, new byte[0]);
		int[] places = slotPlaces(slot);
		systemData.values[places[0]] = -1;
		systemData.texts[places[1]] = "";
		systemData.texts[places[2]] = "";
		saveSystem();
	}

	/** {date value, name text, money text} of a slot's entries in systemData. */
	private static int[] slotPlaces(int slot) {
		// Slot 1 gives {6, 2, 4}, slot 2 {7, 3, 5}, autosave 3 {8, 6, 8} and autosave 4 {9, 7, 9}.
		return slot <= 2 ? new int[]{5 + slot, 1 + slot, 3 + slot} : new int[]{5 + slot, 3 + slot, 5 + slot};
	}

	private void writeSlot(int record) throws Exception {
		// When a step throws, errorCode keeps that step's number. It returns to 0 only after all
		// three steps succeed.
		errorCode = 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeGame(out);
		errorCode = 2;
		RecordStore.writeRecord(record, out.toByteArray());
		int[] places = slotPlaces(record);
		// Year 2, month 3, week 1 is stored as 20301.
		systemData.values[places[0]] = saveData.values[0] * 10000 + saveData.values[1] * 100 + saveData.values[2];
		systemData.texts[places[1]] = saveData.texts[0];
		systemData.texts[places[2]] = String.valueOf(saveData.funds[0]);
		errorCode = 3;
		saveSystem();
		errorCode = 0;
	}

	/**
	 * readRecord reads the same four length-prefixed groups back in the same order.
	 */
	private static void writeRecord(OutputStream out, SaveRecord record) throws IOException {
		DataStream.writeInt(out, record.values.length);
		for (int i = 0; i < record.values.length; i++) {
			DataStream.writeInt(out, record.values[i]);
		}
		DataStream.writeInt(out, record.texts.length);
		for (int i = 0; i < record.texts.length; i++) {
			DataStream.writeString(out, record.texts[i]);
		}
		DataStream.writeInt(out, record.funds.length);
		for (int i = 0; i < record.funds.length; i++) {
			DataStream.writeLong(out, record.funds[i]);
		}
		DataStream.writeInt(out, record.byteData.length);
		for (int i = 0; i < record.byteData.length; i++) {
			DataStream.writeBytes(out, record.byteData[i], true);
		}
	}

	private static SaveRecord readRecord(InputStream in) throws IOException {
		int[] values = new int[DataStream.readInt(in)];
		for (int i = 0; i < values.length; i++) {
			values[i] = DataStream.readInt(in);
		}
		String[] texts = new String[DataStream.readInt(in)];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = DataStream.readString(in);
		}
		long[] funds = new long[DataStream.readInt(in)];
		for (int i = 0; i < funds.length; i++) {
			funds[i] = DataStream.readLong(in);
		}
		// The fourth count comes straight from the stream; it sizes byteData before the arrays
		// read above replace the others.
		SaveRecord record = new SaveRecord(values.length, texts.length, funds.length, DataStream.readInt(in));
		record.values = values;
		record.texts = texts;
		record.funds = funds;
		for (int i = 0; i < record.byteData.length; i++) {
			record.byteData[i] = DataStream.readBytes(in);
		}
		return record;
	}

	/** The running game: its record (as SaveDecoder reads it), then the records' state, the map and the characters. */
	private void writeGame(OutputStream out) throws IOException {
		for (int i = 0; i < saveData.byteData.length; i++) {
			DataStream.writeBytes(out, saveData.byteData[i], true);
		}
		for (int i = 0; i < saveData.values.length; i++) {
			DataStream.writeInt(out, saveData.values[i]);
		}
		for (int i = 0; i < saveData.funds.length; i++) {
			DataStream.writeLong(out, saveData.funds[i]);
		}
		for (int i = 0; i < gameFlags.length; i++) {
			DataStream.writeBoolean(out, gameFlags[i]);
		}
		for (int i = 0; i < saveData.texts.length; i++) {
			DataStream.writeString(out, saveData.texts[i]);
		}
		// shopItems, characters, guideBooks, items, investments and itemTypes are written with no
		// count, so a slot loads only against data files with the same numbers of records.
		for (int i = 0; i < shopItems.length; i++) {
			shopItems[i].writeState(out);
		}
		for (int i = 0; i < characters.length; i++) {
			characters[i].writeState(out);
			DataStream.writeInt(out, characters[i].level);
		}
		for (int i = 0; i < guideBooks.length; i++) {
			guideBooks[i].writeState(out);
		}
		for (int i = 0; i < items.length; i++) {
			Track item = items[i];
			int[] state = {item.timer, item.cycle, item.repeat, item.step, item.elapsed, item.value};
			writeInts(out, state);
			DataStream.writeBoolean(out, item.active);
		}
		for (int i = 0; i < investments.length; i++) {
			ScheduledItem plan = investments[i];
			writeInts(out, new int[]{plan.state, plan.locked, plan.counter, plan.level});
			DataStream.writeBoolean(out, plan.pending);
		}
		for (int i = 0; i < itemTypes.length; i++) {
			DataStream.writeInt(out, itemTypes[i].flags);
		}
		writeInts(out, cardSlots);
		writeInts(out, itemCounts);
		writeInts(out, visitCounts);
		for (int period = 0; period < 2; period++) {
			for (int side = 0; side < 2; side++) {
				for (int i = 0; i < 8; i++) {
					DataStream.writeLong(out, monthlyCounters[period][side][i]);
				}
			}
		}
		DataStream.writeInt(out, logEntries.size());
		for (int i = 0; i < logEntries.size(); i++) {
			writeInts(out, (int[]) logEntries.elementAt(i));
		}
		// The announced book is stored as its index, or -1 when there is none.
		DataStream.writeInt(out, announced == null ? -1 : announced.index);
		mapData.save(out);
		DataStream.writeInt(out, characterList.size());
		for (int i = 0; i < characterList.size(); i++) {
			app.map.Unit unit = (app.map.Unit) characterList.elementAt(i);
			// Sites are stored as positions in mapData.units and the owner as a position in
			// characterList. -1 stands for null.
			writeInts(out, new int[]{unit.side, unit.cardIndex, unit.posX, unit.posY, unit.heading, unit.elevation, unit.flags,
					unit.state, unit.nightsStayed, unit.funds, unit.nightsLeft, siteIndex(unit.homeSite), siteIndex(unit.reservedSite),
					siteIndex(unit.targetSite), siteIndex(unit.currentSite), characterList.indexOf(unit.owner)});
			// -1 means no path, which is kept apart from an empty one.
			DataStream.writeInt(out, unit.path == null ? -1 : unit.path.length);
			for (int step = 0; unit.path != null && step < unit.path.length; step++) {
				writeInts(out, unit.path[step]);
			}
			DataStream.writeBoolean(out, unit.order != null);
			if (unit.order != null) {
				writeInts(out, unit.order);
			}
			DataStream.writeInt(out, unit.useLog.size());
			for (int use = 0; use < unit.useLog.size(); use++) {
				Object[] entry = (Object[]) unit.useLog.elementAt(use);
				DataStream.writeString(out, (String) entry[0]);
				writeInts(out, (int[]) entry[1]);
			}
		}
	}

	private void readGame(InputStream in) throws IOException {
		saveData = new SaveRecord(statusParams.length, goalNames.length, monthlyGoals.length, emptyStates.length);
		for (int i = 0; i < saveData.byteData.length; i++) {
			saveData.byteData[i] = DataStream.readBytes(in);
		}
		for (int i = 0; i < saveData.values.length; i++) {
			saveData.values[i] = DataStream.readInt(in);
		}
		for (int i = 0; i < saveData.funds.length; i++) {
			saveData.funds[i] = DataStream.readLong(in);
		}
		gameFlags = new boolean[goalFlags.length];
		for (int i = 0; i < gameFlags.length; i++) {
			gameFlags[i] = DataStream.readBoolean(in);
		}
		for (int i = 0; i < saveData.texts.length; i++) {
			saveData.texts[i] = DataStream.readString(in);
		}
		// Resetting the guide books moves the announcement month: the slot's is kept.
		int announcement = saveData.values[38];
		resetRecords();
		saveData.values[38] = announcement;
		// The slot's visit counts are held aside and zeroed while the map and characters are
		// rebuilt, then put back at the end, so the slot's numbers are what remain.
		int[] visits = new int[shopItems.length];
		for (int i = 0; i < shopItems.length; i++) {
			shopItems[i].readState(in);
			visits[i] = shopItems[i].visits;
			shopItems[i].visits = 0;
		}
		for (int i = 0; i < characters.length; i++) {
			characters[i].readState(in);
			characters[i].level = DataStream.readInt(in);
		}
		for (int i = 0; i < guideBooks.length; i++) {
			guideBooks[i].readState(in);
		}
		for (int i = 0; i < items.length; i++) {
			Track item = items[i];
			int[] state = readInts(in);
			item.timer = state[0];
			item.cycle = state[1];
			item.repeat = state[2];
			item.step = state[3];
			item.elapsed = state[4];
			item.value = state[5];
			item.active = DataStream.readBoolean(in);
		}
		for (int i = 0; i < investments.length; i++) {
			ScheduledItem plan = investments[i];
			int[] state = readInts(in);
			plan.state = state[0];
			plan.locked = state[1];
			plan.counter = state[2];
			plan.level = state[3];
			plan.pending = DataStream.readBoolean(in);
		}
		for (int i = 0; i < itemTypes.length; i++) {
			itemTypes[i].flags = DataStream.readInt(in);
		}
		cardSlots = readInts(in);
		itemCounts = readInts(in);
		visitCounts = readInts(in);
		for (int period = 0; period < 2; period++) {
			for (int side = 0; side < 2; side++) {
				for (int i = 0; i < 8; i++) {
					monthlyCounters[period][side][i] = DataStream.readLong(in);
				}
			}
		}
		logEntries = new Vector();
		for (int count = DataStream.readInt(in); count > 0; count--) {
			logEntries.addElement(readInts(in));
		}
		int ledger = DataStream.readInt(in);
		announced = ledger == -1 ? null : guideBooks[ledger];

		characterList = new Vector();
		mapData = new MapBoard();
		// The map is parsed from map.txt first; mapData.load then reads the slot's map state.
		mapData.parseMap(getMapText());
		mapData.load(in);
		int characterCount = DataStream.readInt(in);
		// An owner may come later in the list, so owners are linked in a second pass once every
		// character exists.
		int[][] links = new int[characterCount][];
		for (int i = 0; i < characterCount; i++) {
			int[] fields = readInts(in);
			app.map.Unit unit = new app.map.Unit(fields[0], fields[1]);
			unit.posX = fields[2];
			unit.posY = fields[3];
			unit.heading = fields[4];
			unit.elevation = fields[5];
			unit.flags = fields[6];
			unit.setState(fields[7]);
			unit.nightsStayed = fields[8];
			unit.funds = fields[9];
			unit.nightsLeft = fields[10];
			unit.homeSite = site(fields[11]);
			unit.reservedSite = site(fields[12]);
			unit.targetSite = site(fields[13]);
			unit.currentSite = site(fields[14]);
			links[i] = fields;
			int steps = DataStream.readInt(in);
			if (steps != -1) {
				unit.path = new int[steps][];
				for (int step = 0; step < steps; step++) {
					unit.path[step] = readInts(in);
				}
			}
			if (DataStream.readBoolean(in)) {
				unit.order = readInts(in);
			}
			for (int uses = DataStream.readInt(in); uses > 0; uses--) {
				unit.useLog.addElement(new Object[]{DataStream.readString(in), readInts(in)});
			}
			characterList.addElement(unit);
		}
		for (int i = 0; i < characterCount; i++) {
			int owner = links[i][15];
			((app.map.Unit) characterList.elementAt(i)).owner = owner == -1 ? null : (app.map.Unit) characterList.elementAt(owner);
		}
		// Cells are relinked only after the whole map and every character have been read.
		mapData.refreshAll();
		for (int i = 0; i < shopItems.length; i++) {
			shopItems[i].visits = visits[i];
		}
	}

	private int siteIndex(Structure site) {
		return site == null ? -1 : mapData.units.indexOf(site);
	}

	private Structure site(int index) {
		return index == -1 ? null : (Structure) mapData.units.elementAt(index);
	}

	private static void writeInts(OutputStream out, int[] values) throws IOException {
		DataStream.writeInt(out, values.length);
		for (int i = 0; i < values.length; i++) {
			DataStream.writeInt(out, values[i]);
		}
	}

	private static int[] readInts(InputStream in) throws IOException {
		int[] values = new int[DataStream.readInt(in)];
		for (int i = 0; i < values.length; i++) {
			values[i] = DataStream.readInt(in);
		}
		return values;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// A new game

	/** A fresh running game: the record from the schema, the records reset, the map and the money of map.txt. */
	public void newGame() {
		saveData = new SaveRecord(statusParams.length, goalNames.length, monthlyGoals.length, emptyStates.length);
		System.arraycopy(statusParams, 0, saveData.values, 0, statusParams.length);
		System.arraycopy(monthlyGoals, 0, saveData.funds, 0, monthlyGoals.length);
		System.arraycopy(goalNames, 0, saveData.texts, 0, goalNames.length);
		for (int i = 0; i < emptyStates.length; i++) {
			saveData.byteData[i] = emptyStates[i].clone();
		}
		// The seen-events table has one byte per id up to the highest: ids 0, 3 and 7 give 8
		// bytes.
		int eventCount = 0;
		for (int i = 0; i < events.length; i++) {
			eventCount = max(eventCount, events[i].index + 1);
		}
		saveData.byteData[0] = new byte[eventCount];
		gameFlags = goalFlags.clone();
		resetRecords();

		characterList = new Vector();
		mapData = new MapBoard();
		mapData.loadMap(getMapText());
		saveData.funds[0] = startFunds;
		saveData.texts[0] = mapName;
		slot = 1;
		startRunning();
	}

	/** The records as a new game has them; the levels and facilities kept from earlier games are put back. */
	private void resetRecords() {
		// kept[i] goes with systemData.values[12 + i]. A 1 there makes that type available (state
		// 1) in a new game.
		int[] kept = { 51, 35, 52, 54, 56, 55 };
		for (int i = 0; i < shopItems.length; i++) {
			app.records.Unit type = shopItems[i];
			// Types with no unitLevel above 0 start available.
			type.state = type.unitLevel <= 0 ? 1 : 0;
			type.open = false;
			type.feeBonus = 0;
			type.popularityBonus = 0;
			type.visits = 0;
			type.returns = 0;
			type.score = 0;
			type.streak = 0;
			type.sellCount = 0;
			type.zoneLiking = type.startZoneLiking.clone();
			type.flagBytes = new byte[items.length];
			type.efficacyLevels = new int[efficacies.length];
			for (int j = 0; j < type.efficacyLevels.length && j < type.startEfficacies.length; j++) {
				type.efficacyLevels[j] = type.startEfficacies[j];
			}
		}
		for (int i = 0; i < kept.length; i++) {
			if (systemData.values[12 + i] == 1) {
				shopItems[kept[i]].state = 1;
			}
		}
		for (int k = 0; k < 2; k++) {
			// byteData[4] and [5] hold the efficacy levels of types 65 and 66. Only as many as
			// both tables have are copied.
			byte[] levels = systemData.byteData[4 + k];
			for (int j = 0; j < levels.length && j < efficacies.length; j++) {
				shopItems[65 + k].efficacyLevels[j] = levels[j];
			}
		}
		// Taken once, so repeated resets do not stack kept levels on top of levels already raised.
		// Taken again if the number of characters changes.
		if (baseLevels == null || baseLevels.length != characters.length) {
			baseLevels = new int[characters.length];
			for (int i = 0; i < characters.length; i++) {
				baseLevels[i] = characters[i].level;
			}
		}
		byte[] best = systemData.byteData[3];
		for (int i = 0; i < characters.length; i++) {
			Card card = characters[i];
			// The level is the data's level or the best kept level, whichever is higher.
			card.level = i < best.length ? max(baseLevels[i], best[i]) : baseLevels[i];
			card.resetTurn();
			card.stays = 0;
			card.stock = 0;
			card.armed = false;
		}
		for (int i = 0; i < items.length; i++) {
			items[i].preview();
		}
		for (int i = 0; i < investments.length; i++) {
			ScheduledItem plan = investments[i];
			plan.state = 0;
			plan.locked = 0;
			plan.pending = false;
			plan.counter = 0;
			plan.level = 0;
			if (plan.hasFlag(2)) {
				plan.setState(1);
			}
		}
		for (int i = 0; i < guideBooks.length; i++) {
			guideBooks[i].reset();
		}
		cardSlots = new int[]{-1, -1, -1};
		itemCounts = new int[items.length];
		visitCounts = new int[shopItems.length];
		buildRemaining = new int[shopItems.length];
		monthlyCounters = new long[2][2][8];
		logEntries = new Vector();
		announced = null;
	}

	/** The game runs: the view on the inn, the counts of the map. */
	private void startRunning() {
		coverSprites = tileSheet;
		camera.zoom = 100;
		// cells are indexed [row][col]. The camera starts on the middle cell of the lot.
		camera.focusCell(mapData.cells[(mapData.lotTop + mapData.lotBottom) / 2][(mapData.lotLeft + mapData.lotRight) / 2]);
		countBuilds();
	}

	private String getMapText() {
		if (mapText == null) {
			try {
				FileArchive archive = new FileArchive(RecordStore.readRecord(1, 0));
				try {
					mapText = StringUtil.decodeString(DataStream.readAll(archive.open("map.txt")));
					// Trailing line breaks are removed so that the map's last line is not followed
					// by an empty one.
					while (mapText.endsWith("\n") || mapText.endsWith("\r")) {
						mapText = mapText.substring(0, mapText.length() - 1);
					}
				} finally {
					archive.close();
				}
			} catch (IOException e) {
				// A missing data archive or map file becomes an unchecked exception, because a
				// game cannot start without it.
				throw new IllegalStateException(e);
			}
		}
		return mapText;
	}

	/** The first line of a map file: the inn's name, then the money a new game starts with. */
	public static void parseHeader(String header) {
		String[] columns = StringUtil.split(header, "\t", true);
		GameEngine engine = getInstance();
		engine.mapName = columns[0];
		// Without a second column the start money is 0. A column that is not a number throws
		// NumberFormatException.
		engine.startFunds = columns.length > 1 ? Long.parseLong(columns[1].trim()) : 0L;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// The clock

	/** One frame of the running game: the clock, the buildings, the guests, the month's end and its autosave. */
	public void tick() {
		// The announced book enters on the next frame and is cleared, so it enters only once.
		if (announced != null) {
			announced.enter();
			announced = null;
		}
		int before = saveData.values[3];
		// The clock stops at exactly MONTH. From minute 43798 the next frame ends at 43800, not
		// 43804.
		int after = minInt(before + MINUTES_PER_FRAME[settings.values[11] == 1 ? 1 : 0], MONTH);
		long start = (long) saveData.values[4] * MONTH;
		saveData.values[3] = after;
		// The week is after * 4 / MONTH: minute 21900 is week 2, and 43800 would give 4, which is
		// capped at 3.
		saveData.values[2] = minInt(after * 4 / MONTH, 3);
		// Each hour start crossed in this frame is handled once. Months played times MONTH keeps
		// the hours running on across months. Going from 474 to 480 in month 0 handles hour 8.
		for (long hour = (start + before) / 60 + 1; hour <= (start + after) / 60; hour++) {
			// The hour start's minute of the day; 360 is 6:00.
			long minute = hour * 60 % DAY;
			if (minute == 6 * 60) {
				newDay();
			}
			if (minute >= ARRIVALS[0] && minute < ARRIVALS[1]) {
				arrivals();
			}
		}
		// Buildings run before the guests move in the same frame.
		for (int i = 0; i < mapData.units.size(); i++) {
			((Structure) mapData.units.elementAt(i)).gameTick();
		}
		mapData.finishTurnActions();
		// Runs back to front because moveGuest can remove the guest from characterList.
		for (int i = characterList.size() - 1; i >= 0; i--) {
			app.map.Unit unit = (app.map.Unit) characterList.elementAt(i);
			if (unit.side == 1) {
				moveGuest(unit, after - before);
			}
		}
		countBuilds();
		// The month ends only on the frame the clamped clock reaches MONTH.
		if (after == MONTH) {
			endMonth();
		}
	}

	/** The minute of the day; the days run on from month to month. */
	private int minuteOfDay() {
		// Month 1, minute 0 gives 43800 % 1440 = 600, that is 10:00.
		return (int) (((long) saveData.values[4] * MONTH + minuteOfMonth()) % DAY);
	}

	/** The minute within the month: a month is 43800 minutes. */
	public int minuteOfMonth() {
		return saveData.values[3];
	}

	/** Night runs from 18:00 to 6:00. */
	public boolean isNight() {
		int hour = minuteOfDay() / 60;
		return hour < 6 || hour >= 18;
	}

	/** The season of a month (0 = January): 0 spring (March to May), 1 summer, 2 autumn, 3 winter. */
	public static int getSeason(int month) {
		// March (2) gives 12 % 12 / 3 = 0, June (5) gives 1, and January (0), February (1) and
		// December (11) give 3.
		return (month + 10) % 12 / 3;
	}

	/**
	 * 6:00: the guests pay their night; on the last day of its stay a guest leaves after its visits. The investments'
	 * days, and the events whose conditions came true.
	 */
	private void newDay() {
		for (int i = characterList.size() - 1; i >= 0; i--) {
			app.map.Unit guest = (app.map.Unit) characterList.elementAt(i);
			// Day visitors have no room and pay no night.
			if (guest.side != 1 || guest.homeSite == null) {
				continue;
			}
			payNight(guest);
			guest.nightsLeft--;
			// When nightsLeft reaches 0 no night is added; afterVisit then checks the guest out.
			if (guest.nightsLeft > 0) {
				guest.nightsStayed++;
				log(guest.cardIndex, 2, guest.nightsStayed);
			}
			if (guest.order != null) {
				// The daily visit count starts again each morning.
				guest.order[3] = 0;
			}
		}
		for (int i = 0; i < investments.length; i++) {
			advanceProject(investments[i]);
		}
		for (int i = 0; i < events.length; i++) {
			IntTable event = events[i];
			if (event.conditions.length > 0 && !hasSeenEvent(event.index) && conditionsHold(event.conditions)) {
				runEvent(event.index, saveData.texts[0], null);
				// At most one event runs each day; the rest wait for the next morning.
				break;
			}
		}
	}

	/**
	 * Event conditions, all to hold, each {kind, a, b}: 0 year >= a, 1 months played >= a, 2 money >= a, 3 guests so
	 * far >= a, 4 popularity >= a, 5 at least b facilities of type a, 6 event a seen, 7 customer types >= a.
	 */
	private boolean conditionsHold(int[][] conditions) {
		for (int i = 0; i < conditions.length; i++) {
			int[] row = conditions[i];
			int value;
			int least = row[1];
			switch (row[0]) {
				case 0: value = saveData.values[0]; break;
				case 1: value = saveData.values[4]; break;
				// Money is capped at Integer.MAX_VALUE so the int comparison cannot wrap.
				case 2: value = (int) minLong(saveData.funds[0], Integer.MAX_VALUE); break;
				case 3: value = saveData.values[22]; break;
				case 4: value = getPopularity(); break;
				// Kind 5 takes its least count from b, not a.
				case 5: value = mapData.unitsByType[row[1]].size(); least = row[2]; break;
				case 6: value = hasSeenEvent(row[1]) ? 1 : 0; least = 1; break;
				// Kind 7, and any other kind, counts customer types.
				default: value = customerTypes(); break;
			}
			if (value < least) {
				return false;
			}
		}
		return true;
	}

	private int customerTypes() {
		int count = 0;
		for (int i = 0; i < characters.length; i++) {
			if (characters[i].phase != 0 && characters[i].isGuest()) {
				count++;
			}
		}
		return count;
	}

	/** The month's end: upkeep, the guide book's announcement, the next month, newsletters, the tally and the autosave. */
	private void endMonth() {
		int upkeep = monthlyUpkeep();
		spendMoney(upkeep);
		addStatistic(1, 4, upkeep);
		Vector forms = new Vector();
		if (guideBooks.length > 0 && (saveData.values[6] & 8) != 0) {
			Ledger book = guideBooks[currentContestIndex()];
			// The result shows only when the month just ended is the announcement month in
			// values[38].
			if (book.entered && saveData.values[1] == saveData.values[38]) {
				FacilityScreen result = new FacilityScreen(24);
				result.guideBook = book;
				forms.addElement(result);
				if (book.hasFlag(4)) {
					announced = book;
				}
			}
		}
		// The best money counts only before the end of year 15; the device record keeps the inn's
		// name with it.
		if (saveData.values[0] < LAST_YEAR && saveData.funds[0] > saveData.funds[1]) {
			saveData.funds[1] = saveData.funds[0];
			if (saveData.funds[1] > systemData.funds[1]) {
				systemData.funds[1] = saveData.funds[1];
				systemData.texts[1] = saveData.texts[0];
			}
		}

		int month = saveData.values[1];
		saveData.values[3] = 0;
		saveData.values[2] = 0;
		saveData.values[4]++;
		// The month wraps after December; the year and its counters turn only when the new month
		// is January.
		saveData.values[1] = (month + 1) % 12;
		monthlyCounters[0] = new long[2][8];
		if (saveData.values[1] == 0) {
			saveData.values[0]++;
			monthlyCounters[1] = new long[2][8];
		}
		// Kind 3 marks a month in the log. The log keeps the 60 newest entries.
		logEntries.insertElementAt(new int[]{0, 0, 3, month}, 0);
		while (logEntries.size() > 60) {
			logEntries.removeElementAt(60);
		}
		for (int i = 0; i < mapData.units.size(); i++) {
			Structure site = (Structure) mapData.units.elementAt(i);
			if (site.hasFlag(32768)) {
				// Called with the month just begun.
				site.clearUses(saveData.values[1]);
			}
		}
		for (int i = 0; newsMonths != null && i < newsMonths.length; i++) {
			if (newsMonths[i] == saveData.values[4]) {
				forms.addElement(FacilityScreen.createSummary(i, saveData.texts[0]));
			}
		}
		// The first time year 15 is reached: fast speed is allowed on the device and the tally is
		// shown, once.
		if (saveData.values[0] == LAST_YEAR && !gameFlags[0]) {
			gameFlags[0] = true;
			systemData.values[11] = 1;
			forms.addElement(new FacilityScreen(11));
		}
		// A failed autosave does not stop the month. The error's text is kept in
		// systemData.texts[10].
		try {
			writeSlot(slot + 2);
		} catch (Exception e) {
			systemData.texts[10] = String.valueOf(e);
		}
		open(forms);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Guests

	/** Every hour from 7:00 to 16:00 each customer type may send a guest: more with popularity, appeal and advertising. */
	private void arrivals() {
		int[] appeal = new int[customerZones.length];
		Vector sites = facilitiesInUse();
		for (int i = 0; i < sites.size(); i++) {
			Structure site = (Structure) sites.elementAt(i);
			for (int zone = 0; zone < appeal.length; zone++) {
				appeal[zone] += site.getZoneLiking(zone);
			}
		}
		int guests = 0;
		for (int i = 0; i < characterList.size(); i++) {
			guests += ((app.map.Unit) characterList.elementAt(i)).side == 1 ? 1 : 0;
		}
		for (int i = 0; i < characters.length && guests < MAX_GUESTS; i++) {
			Card card = characters[i];
			if (card.phase == 0 || !card.isGuest()) {
				continue;
			}
			// Popularity 20, appeal 40 and no bonus give 20 + 10 = 30. Advertising makes it 60,
			// and half of that capped at 50 gives a 30% chance.
			int chance = card.popularity + appeal[card.zone] / 4 + projectBonus(i);
			if (indexOf(cardSlots, i) != -1) {
				chance *= 2;
			}
			// A guest that cannot arrive (no desk, gate or route) is not counted.
			if (random(100) < minInt(chance / 2, 50) && arrive(i) != null) {
				guests++;
			}
		}
	}

	/** The arrival bonus of the running investments (state 4) for a customer type: primaryTable rows {card, bonus}. */
	private int projectBonus(int cardIndex) {
		int bonus = 0;
		for (int i = 0; i < investments.length; i++) {
			if (investments[i].state == 4) {
				int[][] rows = investments[i].primaryTable;
				for (int j = 0; j < rows.length; j++) {
					if (rows[j][0] == cardIndex) {
						bonus += rows[j][1];
					}
				}
			}
		}
		return bonus;
	}

	/** A guest of the type comes in by a road to the front desk (a kind-9 building); null when the inn has none. */
	private app.map.Unit arrive(int cardIndex) {
		Structure desk = frontDesk();
		if (desk == null || desk.gateCells == null || desk.gateCells.length == 0) {
			return null;
		}
		Tile gate = desk.gateCells[random(desk.gateCells.length)];
		int[][] route = route(gate.col, gate.row, desk);
		if (route == null) {
			return null;
		}
		Card card = characters[cardIndex];
		app.map.Unit guest = new app.map.Unit(1, cardIndex);
		int[] start = gridOf(gate.col, gate.row);
		guest.posX = start[0];
		guest.posY = start[1];
		guest.funds = card.budget;
		// A guest stays 1 or 2 nights and plans 1 to 3 visits a day.
		guest.nightsLeft = 1 + random(2);
		guest.currentSite = desk;
		guest.path = route;
		guest.order = new int[]{GO_DESK, 0, 0, 0, 1 + random(3)};
		guest.setState(1);
		characterList.addElement(guest);
		saveData.values[22]++;
		monthlyCounters[0][0][7]++;
		monthlyCounters[1][0][7]++;
		return guest;
	}

	private Structure frontDesk() {
		Structure[] desks = mapData.getUnitsByKind(9);
		for (int i = 0; i < desks.length; i++) {
			if (!desks[i].isBuilding()) {
				return desks[i];
			}
		}
		return null;
	}

	/** The facilities guests use: flag-32768 buildings that are finished, each large one once. */
	private Vector facilitiesInUse() {
		Vector sites = new Vector();
		for (int i = 0; i < mapData.units.size(); i++) {
			Structure site = (Structure) mapData.units.elementAt(i);
			Structure whole = mapData.cells[site.row][site.col].getOccupant();
			// A cell of a large facility gives its anchor's Structure, so each large facility is
			// listed once, through its anchor.
			if (site.hasFlag(32768) && !site.isBuilding() && (whole == null || whole == site)) {
				sites.addElement(site);
			}
		}
		return sites;
	}

	/** One frame of a guest: walking its path, or spending the minutes of what it does. */
	private void moveGuest(app.map.Unit guest, int minutes) {
		int[] order = guest.order;
		// A guest without an order leaves.
		if (order == null) {
			leave(guest);
			return;
		}
		switch (order[0]) {
			case GO_DESK:
				if (walk(guest, minutes)) {
					checkIn(guest);
				}
				break;
			case GO_ROOM:
				if (guest.homeSite == null) {
					leave(guest);
				} else if (walk(guest, minutes)) {
					// State 0 hides the guest while it is in its room.
					guest.setState(0);
					guest.currentSite = guest.homeSite;
					order[0] = REST;
					// A rest lasts 60 to 179 minutes.
					order[2] = 60 + random(120);
				}
				break;
			case REST:
				order[2] -= minutes;
				// A rest that ends outside 6:00 to 22:00 goes on until visiting hours.
				if (order[2] <= 0 && visitingHours()) {
					afterVisit(guest);
				}
				break;
			case GO_FACILITY:
				if (guest.targetSite == null) {
					afterVisit(guest);
				} else if (walk(guest, minutes)) {
					guest.setState(0);
					guest.flags |= USING;
					guest.currentSite = guest.targetSite;
					order[0] = USE;
					// useTime counts half hours: a useTime of 2 is 60 minutes.
					order[2] = 30 * guest.targetSite.getTerrain().useTime;
				}
				break;
			case USE:
				order[2] -= minutes;
				// If the facility went away during use, no fee is paid and the visit does not
				// count.
				if (guest.targetSite == null) {
					guest.flags &= ~USING;
					guest.setState(1);
					afterVisit(guest);
				} else if (order[2] <= 0) {
					use(guest, guest.targetSite);
					guest.flags &= ~USING;
					guest.setState(1);
					guest.targetSite = null;
					order[3]++;
					afterVisit(guest);
				}
				break;
			default:
				// LEAVE: the guest is removed at the end of its path, or at once if it has none.
				if (guest.path == null || walk(guest, minutes)) {
					characterList.removeElement(guest);
				}
				break;
		}
	}

	private boolean visitingHours() {
		int minute = minuteOfDay();
		return minute >= VISITS[0] && minute < VISITS[1];
	}

	/** Moves the guest along its path, as far as it walks in the minutes; true once at its end. order[1] is the next step. */
	private boolean walk(app.map.Unit guest, int minutes) {
		// Moves along dx and dy in proportion to the Manhattan distance; integer division can
		// round a short move to 0 on one axis.
		int pace = minutes * WALK / 2;
		int[][] path = guest.path;
		int step = guest.order[1];
		if (path == null || step >= path.length) {
			return true;
		}
		int[] target = gridOf(path[step][0], path[step][1]);
		int dx = target[0] - guest.posX;
		int dy = target[1] - guest.posY;
		int distance = Math.abs(dx) + Math.abs(dy);
		if (distance <= pace) {
			guest.posX = target[0];
			guest.posY = target[1];
			guest.order[1] = ++step;
			if (step < path.length) {
				int dc = path[step][0] - path[step - 1][0];
				int dr = path[step][1] - path[step - 1][1];
				// Matches directionOrder: row + 1 is 0, column + 1 is 1, row - 1 is 2, otherwise
				// 3.
				guest.heading = dr > 0 ? 0 : dc > 0 ? 1 : dr < 0 ? 2 : 3;
			}
		} else {
			guest.posX += dx * pace / distance;
			guest.posY += dy * pace / distance;
		}
		return step >= path.length;
	}

	/** At the front desk: a free room makes a stay, else the guest visits for the day. */
	private void checkIn(app.map.Unit guest) {
		Structure desk = guest.currentSite;
		Structure room = null;
		for (int i = 0; desk != null && desk.roomCells != null && i < desk.roomCells.length && room == null; i++) {
			Tile cell = desk.roomCells[i];
			Structure candidate = cell.structure;
			// The large facility's anchor Structure is tried first, then the building on the cell.
			if (candidate == null || candidate.getTerrain().unitKind != 0) {
				candidate = cell.getStructure();
			}
			// A room counts as free only when restTicks is Integer.MAX_VALUE. checkOut sets it to
			// 0.
			if (candidate != null && candidate.getTerrain().unitKind == 0 && candidate.guest == null && !candidate.isBuilding()
					&& candidate.restTicks == Integer.MAX_VALUE) {
				room = candidate;
			}
		}
		if (room == null) {
			// No free room: the guest stays for the day only, with no nights.
			guest.nightsLeft = 0;
			guest.nightsStayed = 0;
			guest.flags |= DAY_VISIT;
			visit(guest);
			return;
		}
		room.guest = guest;
		room.hasOwner = true;
		room.units.addElement(guest);
		guest.homeSite = room;
		guest.nightsStayed = 1;
		log(guest.cardIndex, 0, 0);
		goRoom(guest);
	}

	private void goRoom(app.map.Unit guest) {
		int[] cell = cellOf(guest);
		int[][] route = route(cell[0], cell[1], guest.homeSite);
		if (route == null) {
			checkOut(guest);
			return;
		}
		setPath(guest, GO_ROOM, route);
	}

	/** Off to a facility, chosen by its appeal for the guest's customer zone. */
	private void visit(app.map.Unit guest) {
		Vector sites = facilitiesInUse();
		int zone = characters[guest.cardIndex].zone;
		int[] cell = cellOf(guest);
		for (int tries = 0; tries < 3 && sites.size() > 0; tries++) {
			int total = 0;
			for (int i = 0; i < sites.size(); i++) {
				// Weights are liking, with negatives taken as 0, plus 1. Likings 5, -2 and 0 give
				// 6, 1 and 1 out of 8.
				total += max(((Structure) sites.elementAt(i)).getZoneLiking(zone), 0) + 1;
			}
			int pick = random(total);
			Structure site = null;
			// pick is below the total, so the loop always ends on a site.
			for (int i = 0; site == null; i++) {
				pick -= max(((Structure) sites.elementAt(i)).getZoneLiking(zone), 0) + 1;
				if (pick < 0) {
					site = (Structure) sites.elementAt(i);
				}
			}
			int[][] route = route(cell[0], cell[1], site);
			// A site the guest cannot reach or afford is dropped; the choice is tried up to 3
			// times.
			if (route != null && site.getTerrain().getIncome() <= guest.funds) {
				guest.targetSite = site;
				setPath(guest, GO_FACILITY, route);
				return;
			}
			sites.removeElement(site);
		}
		// With nothing found, today's visits count as done.
		guest.order[3] = guest.order[4];
		afterVisit(guest);
	}

	/** After a visit (or a rest): another one, the room, the bill on the stay's last day, or home. */
	private void afterVisit(app.map.Unit guest) {
		if (guest.order[3] < guest.order[4] && visitingHours()) {
			visit(guest);
		} else if (guest.homeSite == null) {
			leave(guest);
		} else if (guest.nightsLeft <= 0) {
			checkOut(guest);
		} else if (guest.order[0] != REST) {
			goRoom(guest);
		}
	}

	/** The guest uses the facility: pays its fee, finds it to its liking, and votes for it in the guide books entered. */
	private void use(app.map.Unit guest, Structure site) {
		app.records.Unit type = site.getTerrain();
		// The fee is capped at the guest's money, so paying never takes funds below 0.
		int fee = minInt(type.getIncome(), guest.funds);
		int zone = characters[guest.cardIndex].zone;
		// Liking 4 and scenery 35 give 4 + 3 + 1 = 8 points.
		int points = site.getZoneLiking(zone) + site.scenery / 10 + 1;
		if (type.unitKind == 2 && site.efficacyLevels != null) {
			for (int i = 0; i < site.efficacyLevels.length; i++) {
				// A hot spring (kind 2) adds its levels of the efficacies found so far.
				points += efficacies[i].status != 0 ? site.efficacyLevels[i] : 0;
			}
		}
		guest.funds -= fee;
		addMoney(fee);
		addStatistic(0, 2, fee);
		site.recordUse(guest, fee, points);
		// A month's record of uses keeps its newest entries (a slot stores their count in a byte).
		Vector uses = site.usesByMonth[saveData.values[1]];
		while (uses.size() > USES_KEPT) {
			uses.removeElementAt(uses.size() - 1);
		}
		String name = site.showBare ? site.label : type.unitName + " " + site.label;
		guest.useLog.addElement(new Object[]{name, new int[]{guest.cardIndex, fee, points}});
		visitCounts[type.index]++;
		for (int i = 0; i < guideBooks.length; i++) {
			if (guideBooks[i].entered) {
				guideBooks[i].record(guest.cardIndex, site, points * 5);
			}
		}
	}

	/** A night's lodging: the room's fee. */
	private void payNight(app.map.Unit guest) {
		Structure room = guest.homeSite;
		int fee = minInt(room.getTerrain().getIncome(), guest.funds);
		guest.funds -= fee;
		addMoney(fee);
		addStatistic(0, 1, fee);
		String name = room.showBare ? room.label : room.getTerrain().unitName + " " + room.label;
		// Points -1 marks a night; satisfy counts negative points as 0.
		guest.useLog.addElement(new Object[]{name, new int[]{guest.cardIndex, fee, -1}});
	}

	/** The stay ends: the bill in the log, the room to be cleaned, the guest's liking raises its type's popularity. */
	private void checkOut(app.map.Unit guest) {
		Structure room = guest.homeSite;
		if (room != null) {
			room.guest = null;
			room.units.removeElement(guest);
			// The room stays unavailable to checkIn until restTicks is back at Integer.MAX_VALUE.
			room.restTicks = 0;
			guest.homeSite = null;
		}
		int paid = 0;
		for (int i = 0; i < guest.useLog.size(); i++) {
			// Adds every fee in the log, nights included.
			paid += ((int[]) ((Object[]) guest.useLog.elementAt(i))[1])[1];
		}
		log(guest.cardIndex, 1, paid);
		characters[guest.cardIndex].stays++;
		guest.setState(1);
		leave(guest);
	}

	/** Home by a road the front desk reaches; the guest's liking counts for its customer type. */
	private void leave(app.map.Unit guest) {
		// A guest already on its way out is not scored again.
		if (guest.order == null || guest.order[0] != LEAVE) {
			satisfy(characters[guest.cardIndex], guest);
		}
		guest.targetSite = null;
		guest.flags &= ~USING;
		guest.setState(1);
		Structure desk = frontDesk();
		int[] cell = cellOf(guest);
		int[][] route = null;
		if (desk != null && desk.gateCells != null && desk.gateCells.length > 0) {
			Tile gate = desk.gateCells[random(desk.gateCells.length)];
			// A guest off the map gets no route and is removed.
			route = mapData.inBounds(cell[0], cell[1]) ? routeTo(mapData.findPathCostsChecked(cell[0], cell[1], gate.col,
					gate.row, -1, true), gate.col, gate.row) : null;
		}
		if (guest.order == null) {
			// order[0] must exist for setPath.
			guest.order = new int[5];
		}
		if (route == null) {
			characterList.removeElement(guest);
			return;
		}
		setPath(guest, LEAVE, route);
	}

	/**
	 * The points of the guest's uses fill its type's gauge, the less the harder the type is to please (difficulty); a
	 * full gauge raises the type's popularity (and level), and its budget by its rise (budgetRise).
	 */
	private void satisfy(Card card, app.map.Unit guest) {
		int points = 0;
		for (int i = 0; i < guest.useLog.size(); i++) {
			points += max(((int[]) ((Object[]) guest.useLog.elementAt(i))[1])[2], 0);
		}
		// Difficulty 2 divides by 12, so 30 points fill 2.
		card.satisfaction += points / (4 + 4 * max(card.difficulty, 0));
		// One guest can raise the popularity more than once.
		while (card.satisfaction >= card.satisfactionNeeded()) {
			card.satisfaction -= card.satisfactionNeeded();
			card.popularity++;
			card.level = max(card.level, card.popularity);
			card.budget += card.budgetRise;
		}
	}

	private void setPath(app.map.Unit guest, int activity, int[][] route) {
		guest.path = route;
		guest.order[0] = activity;
		guest.order[1] = 0;
		guest.setState(1);
	}

	/** The route from a cell to a building's cell, {col, row} each; null = no way. */
	private int[][] route(int col, int row, Structure site) {
		// A start on the target cell gives a one-step route without a search.
		if (col == site.col && row == site.row) {
			return new int[][]{{col, row}};
		}
		return routeTo(mapData.findPathCostsChecked(col, row, site.col, site.row, -1, true), site.col, site.row);
	}

	/** The cell a character stands on (gridOf turned round). */
	private static int[] cellOf(app.map.Unit unit) {
		// Inverse of gridOf: centre (90, 75) gives across 2 and down 4, so cell (3, 1).
		int across = Math.floorDiv(unit.posX - 30 + 15, 30);
		int down = Math.floorDiv(unit.posY - 15 + 7, 15);
		return new int[]{Math.floorDiv(across + down, 2), Math.floorDiv(down - across, 2)};
	}

	private void log(int cardIndex, int kind, int value) {
		logEntries.insertElementAt(new int[]{minuteOfDay(), cardIndex, kind, value}, 0);
		while (logEntries.size() > 60) {
			logEntries.removeElementAt(60);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Investments, money, statistics

	/** A confirmed investment is paid for and starts its preparation (ScheduledItem.delay days). */
	public void startProject(ScheduledItem plan) {
		spendMoney(plan.cost);
		addStatistic(1, 6, plan.cost);
		plan.pending = false;
		plan.state = 2;
		plan.counter = 0;
		// Preparation takes at least one day.
		plan.level = max(plan.delay, 1);
	}

	/**
	 * A day of an investment: when prepared it runs its script (secondaryTable), then for intervalSeconds / 86400 weeks
	 * (state 4) brings its customers (primaryTable); done, it is finished (3), or offered again with flag 1.
	 */
	private void advanceProject(ScheduledItem plan) {
		if (plan.state != 2 && plan.state != 4) {
			return;
		}
		plan.counter++;
		if (plan.counter < plan.level) {
			return;
		}
		// intervalSeconds / 86400 is taken as weeks: 172800 gives 2 weeks, 14 days.
		int weeks = plan.intervalSeconds / 86400;
		if (plan.state == 2) {
			// Set only while the script runs, so that command 14 shows this investment; finally
			// clears it even when the script throws.
			runningProject = plan;
			try {
				showEventForm(plan.secondaryTable, saveData.texts[0] + "\t" + plan.name, null, 0);
			} finally {
				runningProject = null;
			}
			if (weeks > 0) {
				plan.state = 4;
				plan.counter = 0;
				plan.level = weeks * 7;
				return;
			}
		}
		plan.counter = 0;
		// Flag 1 offers the investment again; without it the investment is finished.
		if (plan.hasFlag(1)) {
			plan.setState(1);
		} else {
			plan.state = 3;
		}
	}

	public void spendMoney(int amount) {
		saveData.funds[0] -= amount;
	}

	public void addMoney(int amount) {
		saveData.funds[0] += amount;
	}

	/** Books an amount (0 income, 1 spending) of a category in this month's and this year's counters. */
	public void addStatistic(int side, int category, int amount) {
		monthlyCounters[0][side][category] += amount;
		monthlyCounters[1][side][category] += amount;
	}

	/** A prize {6, item, count}: the items are the player's; mode 0 shows the message. */
	public void giveReward(int[] reward, int mode, String message) {
		if (reward[0] == 6) {
			itemCounts[reward[1]] += reward[2];
		}
		if (mode == 0 && message != null) {
			Vector forms = new Vector();
			forms.addElement(FacilityScreen.create(message));
			open(forms);
		}
	}

	/** The monthly upkeep: upkeep of every building standing. */
	public int monthlyUpkeep() {
		int total = 0;
		for (int i = 0; i < mapData.unitsByType.length; i++) {
			total += shopItems[i].upkeep * mapData.unitsByType[i].size();
		}
		return total;
	}

	/** The builds left of the types with a build limit. */
	private void countBuilds() {
		for (int i = 0; i < shopItems.length; i++) {
			// Never below 0, even when more are standing than the limit.
			buildRemaining[i] = max(shopItems[i].buildLimit - mapData.unitsByType[i].size(), 0);
		}
	}

	/** The inn's popularity: the popularity of its customer types added up. */
	public int getPopularity() {
		int total = 0;
		for (int i = 0; i < characters.length; i++) {
			if (characters[i].phase != 0 && characters[i].isGuest()) {
				total += characters[i].popularity;
			}
		}
		return total;
	}

	/** The guide book entered (the one that closes next), or the first book. */
	public int currentContestIndex() {
		for (int i = 0; i < guideBooks.length; i++) {
			// Books of flag 4 come second; with none entered the index is 0.
			if (guideBooks[i].entered && !guideBooks[i].hasFlag(4)) {
				return i;
			}
		}
		for (int i = 0; i < guideBooks.length; i++) {
			if (guideBooks[i].entered) {
				return i;
			}
		}
		return 0;
	}

	/** The best clear points (high-score page 0). */
	public long getBestScore() {
		return systemData.funds[0];
	}

	public void setBestScore(long score) {
		systemData.funds[0] = score;
	}

	/** The most money within 15 years (high-score page 1). */
	public long getBestFunds() {
		return systemData.funds[1];
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Events and conversations

	/** Whether event n has run in this game. */
	public boolean hasSeenEvent(int id) {
		byte[] seen = saveData.byteData[0];
		// Ids beyond the table count as not seen.
		return id < seen.length && seen[id] != 0;
	}

	/** Runs event n (events.txt): its talk (firstTalk), then its script (script). Returns the first form it opens. */
	public FacilityScreen runEvent(int id, String args, int[] values) {
		Vector forms = new Vector();
		collectEvent(id, args, values, forms);
		return open(forms);
	}

	private void collectEvent(int id, String args, int[] values, Vector forms) {
		byte[] seen = saveData.byteData[0];
		// Ids beyond the table run but are not recorded.
		if (id < seen.length) {
			seen[id] = 1;
		}
		for (int i = 0; i < events.length; i++) {
			if (events[i].index == id) {
				if (events[i].firstTalk >= 0) {
					forms.addElement(FacilityScreen.load(events[i].firstTalk, args));
				}
				collect(events[i].script, args, values, forms);
				return;
			}
		}
	}

	/**
	 * Plays a script and returns its first form (null when it opens none). The forms open one after another above
	 * the form that runs, in the script's order. A script changing the speaker or the view gives both back when its
	 * last form closes (FacilityScreen.savedView).
	 */
	public FacilityScreen showEventForm(int[][] script, String args, int[] extra, int mode) {
		Vector forms = new Vector();
		int speaker = saveData.values[8];
		app.map.Layout view = new app.map.Layout();
		view.speaker = speaker;
		view.area = 0;
		view.x = camera.getScrollX();
		view.y = camera.getScrollY();
		view.zoom = camera.zoom;
		boolean moved = collect(script, args, extra, forms);
		// The view is kept only if there is a form to give it back when it closes.
		if ((moved || speaker != saveData.values[8]) && forms.size() > 0) {
			((FacilityScreen) forms.lastElement()).savedView = view;
		}
		return open(forms);
	}

	/**
	 * The script's rows, each {command, ...}: 0 talk n; 1 picture event n (evtmsgs.txt); 2 newsletter n; 3 money a
	 * (-1: extra[0]); 4 facility type a can be built; 5 customer types a, b... come; 6 item a, b of them; 7 investment
	 * a offered; 8 saveData.values[6] |= a; 9 guide book a open; 10 efficacy a found; 11 efficacy a shown; 12 the
	 * speaker a; 13 the view on cell (a, b); 14 b guests of type a arrive; 15 saveData.values[a] = b; 16 item category
	 * a on sale; 17 item a new; 18 event a; 19 the choice of a guide book to enter. Returns whether the view moved.
	 */
	private boolean collect(int[][] script, String args, int[] extra, Vector forms) {
		boolean moved = false;
		for (int i = 0; i < script.length; i++) {
			int[] row = script[i];
			switch (row[0]) {
				case 0:
					forms.addElement(FacilityScreen.load(row[1], args));
					break;
				case 1:
					forms.addElement(FacilityScreen.createPictureEvent(eventMessages[row[1]], args == null ? "" : args));
					break;
				case 2:
					forms.addElement(FacilityScreen.createSummary(row[1], args == null ? "" : args));
					break;
				case 3: {
					// -1 takes the amount from extra[0].
					int amount = row[1] == -1 ? extra[0] : row[1];
					addMoney(amount);
					addStatistic(0, 5, amount);
					break;
				}
				case 4: {
					app.records.Unit type = shopItems[row[1]];
					// A type already available (state 1) gets no form.
					if (type.state != 1) {
						type.markUsed();
						FacilityScreen form = new FacilityScreen(17);
						form.unit = type;
						forms.addElement(form);
					}
					break;
				}
				case 5: {
					Vector added = new Vector();
					for (int j = 1; j < row.length; j++) {
						// Only types that have not come yet are added and shown.
						if (characters[row[j]].phase == 0) {
							characters[row[j]].setPhase(1);
							added.addElement(Integer.valueOf(row[j]));
						}
					}
					if (added.size() > 0) {
						FacilityScreen form = new FacilityScreen(35);
						form.choiceIndices = toIntArray(added);
						forms.addElement(form);
					}
					break;
				}
				case 6:
					giveReward(row, 1, null);
					break;
				case 7:
					if (investments[row[1]].state == 0) {
						investments[row[1]].setState(1);
					}
					break;
				case 8:
					saveData.values[6] |= row[1];
					break;
				case 9:
					guideBooks[row[1]].markOpen();
					break;
				case 10:
					if (efficacies[row[1]].status == 0) {
						grantBonus(row[1], true);
					}
					break;
				case 11: {
					FacilityScreen form = new FacilityScreen(41);
					form.amenityInfo = efficacies[row[1]];
					forms.addElement(form);
					break;
				}
				case 12:
					saveData.values[8] = row[1];
					break;
				case 13:
					// cells are [row][col], so b picks the row.
					camera.focusCell(mapData.cells[row[2]][row[1]]);
					moved = true;
					break;
				case 14: {
					for (int j = 0; j < row[2]; j++) {
						arrive(row[1]);
					}
					if (runningProject != null) {
						FacilityScreen form = new FacilityScreen(26);
						form.facility = runningProject;
						form.guestType = characters[row[1]];
						forms.addElement(form);
					}
					break;
				}
				case 15:
					saveData.values[row[1]] = row[2];
					break;
				case 16:
					itemTypes[row[1]].flags |= 1;
					break;
				case 17:
					items[row[1]].active = true;
					break;
				// Command 18 and any unknown command fall through to the event run by default.
				case 19:
					forms.addElement(new FacilityScreen(33));
					break;
				default:
					collectEvent(row[1], args, extra, forms);
					break;
			}
		}
		return moved;
	}

	/**
	 * Opens the forms one after another above the running form (or above the top one): the first is shown first.
	 * Returns the first, or null.
	 */
	private FacilityScreen open(Vector forms) {
		if (forms.size() == 0) {
			return null;
		}
		FrameLimiter limiter = FrameLimiter.getInstance();
		Task below = limiter.getCurrentTask();
		// With no running form, the forms go above the top one.
		if (below == null && limiter.size() > 0) {
			below = limiter.peekTask();
		}
		if (below == null || !TaskScheduler.isActive(below)) {
			// The forms go in in reverse on append, and each insertAfter puts a later form nearer
			// to below. Either way the first form is shown first.
			for (int i = forms.size() - 1; i >= 0; i--) {
				limiter.append((Task) forms.elementAt(i));
			}
		} else {
			for (int i = 0; i < forms.size(); i++) {
				limiter.insertAfter(below, (Task) forms.elementAt(i));
			}
		}
		return (FacilityScreen) forms.firstElement();
	}

	/** An efficacy found for the first time takes effect; with announce its event is shown. */
	public void grantBonus(int index, boolean announce) {
		if (announce) {
			// Only the announcing path goes through setStatus.
			efficacies[index].setStatus(1);
		} else {
			efficacies[index].status = 1;
		}
	}

	/** Queues a sound effect; playPendingSounds plays it before the frame's wait. */
	public void playSound(int id) {
		pendingSound = id;
	}

	public void playMusic(int id) {
		pendingMusic = id;
	}

	/** Every frame, before the frame's wait: the sounds asked for during the frame start. */
	public static void playPendingSounds() {
		SoundPlayer player = SoundPlayer.getInstance();
		// Only the last request of each kind in a frame plays: music on channel 0, sounds on
		// channel 1.
		if (pendingMusic != -1) {
			player.play(0, pendingMusic);
			pendingMusic = -1;
		}
		if (pendingSound != -1) {
			player.play(1, pendingSound);
			pendingSound = -1;
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// The camera

	/** The area of a kept view (Layout.area) that the camera can show again: 0 the map; -1 none (no running map). */
	public int resolveArea(int area) {
		return mapData == null ? -1 : area;
	}

	/** Puts a kept view back. */
	public void moveCamera(int area, int x, int y, int zoom) {
		if (area < 0) {
			return;
		}
		// Camera.focusCell puts a cell's middle (pixelX + 30, pixelY + 15) on the middle of the board (120, 120).
		Tile point = new Tile();
		// Scroll (0, 0) gives pixel (90, 105), whose middle (120, 120) is the board's middle.
		point.pixelX = 90 - x;
		point.pixelY = 105 - y;
		camera.focusCell(point);
		camera.zoom = zoom;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// The licence check (BootForm stage 2)

	/** Asks the game server for the configuration; its second line is the newest version. */
	public static byte[] authenticate() throws Exception {
		return Network.request(GameUrls.registUrl, null, false);
	}

	/** The text shown when the licence check failed. */
	public static String failureMessage() {
		int status = Network.lastStatus();
		if (status == 0) {
			return "通信に失敗しました。電波の良い所で再度お試しください。";
		}
		return "認証に失敗しました。【" + status + "】";
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Helpers

	/** Sorts the records by their index and returns the same array. */
	public static Entity[] sortRecords(Entity[] records, int key) {
		for (int i = 1; i < records.length; i++) {
			Entity moved = records[i];
			int j = i - 1;
			// An insertion sort: records with equal indexes keep their order.
			for (; j >= 0 && records[j].index > moved.index; j--) {
				records[j + 1] = records[j];
			}
			records[j + 1] = moved;
		}
		return records;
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

	/** A Vector of Integer as an int[]. */
	public static int[] toIntArray(Vector values) {
		int[] array = new int[values.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = ((Integer) values.elementAt(i)).intValue();
		}
		return array;
	}

	/** 0 .. n - 1. */
	public static int random(int n) {
		return getInstance().randomizer.nextInt(n);
	}

	/** A number with its thousands marked by commas, without a currency. */
	public static String formatNumber(long value) {
		String digits = String.valueOf(Math.abs(value));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// 1234567 gives "1,234,567" and -1500 gives "-1,500".
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				out.append(',');
			}
			out.append(digits.charAt(i));
		}
		return (value < 0 ? "-" : "") + out;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int minInt(int a, int b) {
		return a < b ? a : b;
	}

	public static long minLong(long a, long b) {
		return a < b ? a : b;
	}

	public static int clamp(int value, int low, int high) {
		return value < low ? low : value > high ? high : value;
	}

	/** The position of a value in the array, or -1. */
	public static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// The map's geometry and searches

	/** The map is isometric: the top-left corner of cell (col, row)'s 60x30 diamond, in map pixels. */
	public static int gridX(int col, int row) {
		// Cell (3, 1) starts at x 60, y 60; one column right moves 30 right and 15 down.
		return (col - row) * 30;
	}

	public static int gridY(int col, int row) {
		return (col + row) * 15;
	}

	/** The centre of a cell in map pixels. */
	public int[] gridOf(int col, int row) {
		return new int[]{gridX(col, row) + 30, gridY(col, row) + 15};
	}

	/** The cell {col, row} under a point of the board, after the camera's scroll (gridX/gridY turned round). */
	public int[] screenToTile(int x, int y) {
		int dx = x - camera.getScrollX() - 30;
		int dy = y - camera.getScrollY() - 15;
		// With no scroll, point (90, 75) gives cell (3, 1), the middle of that cell's diamond.
		return new int[]{Math.floorDiv(dx + 2 * dy + 30, 60), Math.floorDiv(2 * dy - dx + 30, 60)};
	}

	/**
	 * The entry of a MapBoard search grid for a cell ([0] the cost, ten per step). A cell the search did not enter
	 * (a building) counts as reached through its cheapest neighbour, the cell in front of it.
	 */
	public int[] costAt(int[][][] grid, int col, int row) {
		int[] best = grid[row][col];
		// Integer.MAX_VALUE marks a cell the search did not reach.
		if (best[0] != Integer.MAX_VALUE) {
			return best;
		}
		for (int i = 0; i < directionOffsetsA.length; i++) {
			int x = col + directionOffsetsA[i][0];
			int y = row + directionOffsetsA[i][1];
			if (y >= 0 && y < grid.length && x >= 0 && x < grid[y].length && grid[y][x][0] < best[0]) {
				best = grid[y][x];
			}
		}
		return best;
	}

	/** The cells that a search grid reaches (see costAt). */
	public Tile[] collectCells(Tile[] cells, int[][][] grid) {
		Vector reached = new Vector();
		for (int i = 0; i < cells.length; i++) {
			if (costAt(grid, cells[i].col, cells[i].row)[0] != Integer.MAX_VALUE) {
				reached.addElement(cells[i]);
			}
		}
		return vectorToTiles(reached);
	}

	/** The route to (col, row) in a grid of MapBoard's path search, {col, row} from the start on; null = no route. */
	public int[][] routeTo(int[][][] grid, int col, int row) {
		// An entry holds [0] the cost, [2] and [3] its col and row, and [4] and [5] the previous
		// cell's col and row, with -1 at the start.
		int[] cell = grid[row][col];
		if (cell[0] == Integer.MAX_VALUE) {
			return null;
		}
		Vector steps = new Vector();
		while (true) {
			// Walks back from the target and inserts at the front, so the route runs from the
			// start.
			steps.insertElementAt(new int[]{cell[2], cell[3]}, 0);
			if (cell[4] == -1) {
				break;
			}
			cell = grid[cell[5]][cell[4]];
		}
		int[][] route = new int[steps.size()][];
		steps.copyInto(route);
		return route;
	}

	public static Tile[] vectorToTiles(Vector tiles) {
		Tile[] array = new Tile[tiles.size()];
		tiles.copyInto(array);
		return array;
	}

	public static Structure[] toUnitArray(Vector structures) {
		Structure[] array = new Structure[structures.size()];
		structures.copyInto(array);
		return array;
	}

	/** The record a structure of this type uses: the type itself. */
	public app.records.Unit resolveUnit(app.records.Unit unit) {
		return unit;
	}

	/** A character of a structure that is gone stands free on the map again. */
	public void register(app.map.Unit unit) {
		unit.currentSite = null;
	}

	/** Whether a structure's new mark (MapBoard's effect ids) replaces the shown one: none is shown, or its id is not higher. */
	public static boolean compareRank(int id, int shown) {
		// An equal id replaces the one shown.
		return shown == -1 || id >= shown;
	}

	/** Window and panel colours: the dark edge, the title bar, the window body, the panel and its edge. */
	private static final int WINDOW_EDGE = Graphics.rgb(51, 25, 18);
	private static final int WINDOW_TITLE = Graphics.rgb(108, 57, 46);
	private static final int WINDOW_BODY = Graphics.rgb(240, 226, 196);
	private static final int PANEL_FILL = Graphics.rgb(232, 216, 184);
	private static final int PANEL_EDGE = Graphics.rgb(168, 95, 80);
	private static final int TEXT_LIGHT = Graphics.rgb(255, 255, 255);
	private static final int TEXT_DARK = Graphics.rgb(30, 30, 30);
	private static final int TEXT_LABEL = Graphics.rgb(60, 100, 200);
	private static final int FOCUS = Graphics.rgb(239, 154, 22);

	/** The font of drawTick, made when first used. */
	private static Font smallFont;

	/** The window centred on the 240x240 board, moved down by dy: a 16-pixel title bar over its body. */
	public void drawWindow(Graphics g, int width, int height, int dy, String title) {
		int color = g.getColor();
		// Centred on the 240x240 board: a 200-wide window starts at x 20.
		int left = 120 - width / 2;
		int top = 120 - height / 2 + dy;
		g.setColor(WINDOW_EDGE);
		g.fillRect(left, top, width, height);
		g.setColor(WINDOW_BODY);
		g.fillRect(left + 1, top + 1, width - 2, height - 2);
		g.setColor(WINDOW_TITLE);
		// The 15-pixel bar sits inside the 1-pixel edge, 16 pixels down from the window's top.
		g.fillRect(left + 1, top + 1, width - 2, 15);
		g.setColor(TEXT_LIGHT);
		g.drawString(title, 120, top + 2, 2);
		g.setColor(color);
	}

	/** The inner box of a window, from (left, top) to (right, bottom) inclusive. */
	public void drawPanel(Graphics g, int left, int top, int right, int bottom) {
		int color = g.getColor();
		g.setColor(PANEL_FILL);
		g.fillRect(left, top, right - left + 1, bottom - top + 1);
		g.setColor(PANEL_EDGE);
		// drawRect covers width + 1 pixels, so right and bottom are included.
		g.drawRect(left, top, right - left, bottom - top);
		g.setColor(color);
	}

	/** A frame of a part scaled by sx and sy per mille about (x, y). */
	public static void drawScaled(Graphics g, int x, int y, Skin part, Image[] images, int frame, int sx, int sy) {
		drawPieces(g, x, y, part.getFrameData(frame), images, 0, sx, sy, -Float.MAX_VALUE, -Float.MAX_VALUE,
				Float.MAX_VALUE, Float.MAX_VALUE);
	}

	/** A frame of a part scaled like drawScaled, only its first width pixels from x (a gauge filled that far). */
	public static void drawGauge(Graphics g, int x, int y, Skin part, Image[] images, int frame, int sx, int sy,
			int width) {
		drawPieces(g, x, y, part.getFrameData(frame), images, 0, sx, sy, x, -Float.MAX_VALUE, x + width, Float.MAX_VALUE);
	}

	/** The icon that is frame index of a part of sprites, cut to a box of width w and height h from (x, y). */
	public static void drawIcon(Graphics g, int x, int y, Skin part, int index, int w, int h) {
		drawPieces(g, x, y, part.getFrameData(index), getInstance().sprites.images, 0, 1000, 1000, x, y, x + w, y + h);
	}

	/** An item or investment icon: frame icon of the icon part (sprites part 15). */
	public void drawIcon(Graphics g, int x, int y, int icon) {
		sprites.drawFrame(g, x, y, 15, icon);
	}

	/**
	 * A horizontal bar width pixels long from a frame of a part of sprites: one piece is stretched over the width;
	 * with more, the first is the left end, the last the right end, and the second is stretched between them.
	 * height -1 keeps the pieces' own height.
	 */
	public static void drawBar(Graphics g, int x, int y, Skin part, int frame, int width, int height) {
		Image[] images = getInstance().sprites.images;
		int[][] pieces = part.getFrameData(frame);
		int[] first = pieces[0];
		int[] last = pieces[pieces.length - 1];
		if (pieces.length == 1) {
			drawBarPiece(g, images, first, x, y, width, height);
			return;
		}
		drawBarPiece(g, images, first, x, y, first[4], height);
		if (pieces.length > 2) {
			drawBarPiece(g, images, pieces[1], x + first[4], y, width - first[4] - last[4], height);
		}
		drawBarPiece(g, images, last, x + width - last[4], y, last[4], height);
	}

	private static void drawBarPiece(Graphics g, Image[] images, int[] piece, int x, int y, int width, int height) {
		// Only pieces of kind 0 are drawn; a zero width draws nothing.
		if (piece[0] == 0 && width > 0) {
			g.drawImage(images[piece[1]], x, y + piece[7], width, height == -1 ? piece[5] : height, piece[2], piece[3],
					piece[4], piece[5]);
		}
	}

	/**
	 * Draws the pieces of a frame at (x, y) scaled by sx and sy per mille, only what lies inside left..right and
	 * top..bottom; a piece of image 0 is drawn from image zero.
	 */
	private static void drawPieces(Graphics g, float x, float y, int[][] pieces, Image[] images, int zero, int sx,
			int sy, float left, float top, float right, float bottom) {
		for (int i = 0; i < pieces.length; i++) {
			int[] p = pieces[i];
			// Per mille: a 40-pixel piece at sx 500 is 20 pixels wide.
			float width = p[4] * sx / 1000f;
			float height = p[5] * sy / 1000f;
			if (p[0] != 0 || width <= 0 || height <= 0) {
				continue;
			}
			float x1 = x + p[6] * sx / 1000f;
			float y1 = y + p[7] * sy / 1000f;
			float cutLeft = Math.max(x1, left);
			float cutTop = Math.max(y1, top);
			float cutRight = Math.min(x1 + width, right);
			float cutBottom = Math.min(y1 + height, bottom);
			// The source is cut in proportion: a cut of 5 drawn pixels at half scale skips 10
			// source pixels.
			int srcX = p[2] + (int) ((cutLeft - x1) * p[4] / width);
			int srcY = p[3] + (int) ((cutTop - y1) * p[5] / height);
			// Adding 0.5 rounds the source size to the nearest pixel.
			int srcW = (int) ((cutRight - cutLeft) * p[4] / width + 0.5f);
			int srcH = (int) ((cutBottom - cutTop) * p[5] / height + 0.5f);
			if (srcW > 0 && srcH > 0) {
				// Image index 0 is drawn from the chosen picture, so one shared part serves every
				// character.
				g.drawImage(images[p[1] == 0 ? zero : p[1]], cutLeft, cutTop, cutRight - cutLeft, cutBottom - cutTop, srcX,
						srcY, srcW, srcH);
			}
		}
	}

	/** The small "Lv" mark in front of a level. */
	public static void drawTick(Graphics g, int x, int y) {
		if (smallFont == null) {
			smallFont = Font.create("10");
		}
		int color = g.getColor();
		g.setColor(TEXT_LABEL);
		g.drawString(smallFont, "Lv", x, y);
		g.setColor(color);
	}

	/** Starts the status bar drawn over the bottom of the board: the same Graphics, its state saved, no clip. */
	public Graphics beginOverlay(Graphics g) {
		g.beginDraw(true, 48, 48);
		g.clearClip();
		g.resetBlend();
		return g;
	}

	/** Ends the status bar and gives back g; its height is not used. */
	public Graphics endOverlay(Graphics overlay, int height) {
		overlay.endDraw();
		return overlay;
	}

	/** A number in a sprite font (see the next one), its right end at x. */
	public void drawNumber(Graphics g, int font, long value, int x, int y) {
		drawNumber(g, font, String.valueOf(value), x, y, 4);
	}

	/**
	 * Text in a sprite font, placed by the anchor (1 left, 2 centre, 4 right): outlined text in the font's colour,
	 * fonts 29 and 74 dark, 24 orange, the others white.
	 */
	public void drawNumber(Graphics g, int font, String text, int x, int y, int anchor) {
		int color = g.getColor();
		int fill = font == 29 || font == 74 ? TEXT_DARK : font == 24 ? FOCUS : TEXT_LIGHT;
		g.setColor(fill);
		g.drawOutlinedString(text, x, y, fill == TEXT_DARK ? TEXT_LIGHT : TEXT_DARK, anchor);
		g.setColor(color);
	}

	public void drawNumber(Graphics g, int font, String text, int x, int y) {
		drawNumber(g, font, text, x, y, 1);
	}

	/** prefix, number and suffix in a sprite font, gap pixels apart, the whole placed by the anchor. */
	public void drawLabeledNumber(Graphics g, int font, String prefix, int value, String suffix, int x, int y, int gap,
			int anchor) {
		String[] parts = { prefix, String.valueOf(value), suffix };
		Font metrics = g.getFont();
		float width = -gap;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				width += metrics.stringWidth(parts[i]) + gap;
			}
		}
		// Anchor bit 2 centres the whole and bit 4 right-aligns it; otherwise x is the left end.
		float left = (anchor & 2) != 0 ? x - width / 2 : (anchor & 4) != 0 ? x - width : x;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				drawNumber(g, font, parts[i], (int) left, y);
				left += metrics.stringWidth(parts[i]) + gap;
			}
		}
	}

	/**
	 * A text button: the text in g's colour placed at (x, y) by the anchor, and, when framed, a box padding pixels
	 * wider on each side whose edge blinks while the form is on top. Returns the box {x, y, width, height}.
	 */
	public int[] drawTextBox(Graphics g, String text, int x, int y, int anchor, int padding, boolean framed,
			FacilityScreen form, int tick) {
		int color = g.getColor();
		int textWidth = (int) g.getFont().stringWidth(text);
		int textLeft = (anchor & 2) != 0 ? x - textWidth / 2 : (anchor & 4) != 0 ? x - textWidth : x;
		// The box is 16 high, starting 2 pixels above the text.
		int[] box = { textLeft - padding, y - 2, textWidth + padding * 2, 16 };
		if (framed) {
			g.setColor(PANEL_FILL);
			g.fillRect(box[0], box[1], box[2], box[3]);
			g.setColor(isOnTop(form) && tick % 20 < 10 ? FOCUS : WINDOW_TITLE);
			g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
		}
		g.setColor(color);
		g.drawString(text, textLeft, y);
		return box;
	}

	/** The bounds {left, right} of column i of n between left and right, gap pixels between the columns. */
	public int[] columnBounds(int left, int right, int gap, int i, int n) {
		// Left 0, right 100, gap 4, n 3: each column is 30 wide, and column 1 runs from 34 to 64.
		int width = (right - left - gap * (n - 1)) / n;
		int columnLeft = left + i * (width + gap);
		return new int[] { columnLeft, columnLeft + width };
	}

	/**
	 * A character, its feet at (x, y): frame of the character part anim (spriteSheet). The parts are shared; their
	 * pieces of image 0 are drawn from the character's own picture, image 1 + its Card index (the template, image 0,
	 * when the sheet has no such picture).
	 */
	public void drawCharacter(Graphics g, int x, int y, int anim, int frame, Card card) {
		drawFigure(g, x, y, anim, frame, card.index, Float.MAX_VALUE);
	}

	/** A character standing still (frame 0) with its lowest depth pixels hidden (in the water of a bath). */
	public void drawCharacter(Graphics g, int x, int y, int anim, Card card, int depth) {
		drawFigure(g, x, y, anim, 0, card.index, y - depth);
	}

	/** A character drawn with the picture of another one: the figure id (Card.figureId) names its Card index. */
	public void drawCharacter(Graphics g, int x, int y, int anim, int frame, int figure) {
		drawFigure(g, x, y, anim, frame, figure, Float.MAX_VALUE);
	}

	private void drawFigure(Graphics g, int x, int y, int anim, int frame, int figure, float bottom) {
		// Picture 1 + figure, or the template 0 when the sheet has fewer images.
		int picture = 1 + figure < spriteSheet.images.length ? 1 + figure : 0;
		drawPieces(g, x, y, spriteSheet.animations[anim].getFrameData(frame), spriteSheet.images, picture, 1000, 1000,
				-Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, bottom);
	}

	/** A guest or staff member on the map: its Card's character, frame of part anim, its feet at (x, y). */
	public void drawUnit(Graphics g, int x, int y, int anim, int frame, app.map.Unit unit) {
		drawCharacter(g, x, y, anim, frame, characters[unit.cardIndex]);
	}

	/** An effect over a character: part id of effectSheet, at the frame that tick has reached. */
	public void drawEffect(Graphics g, int x, int y, int id, int tick) {
		// The tick wraps at the part's frame count, so the effect loops.
		effectSheet.drawFrame(g, x, y, id, tick % effectSheet.animations[id].frameCount());
	}

	/** A facility type as its build picture: drawUnit's picture with its own rotation, without ground. */
	public void drawFacility(Graphics g, app.records.Unit unit, int x, int y) {
		drawUnit(g, unit, x, y, false, max(unit.rotation, 0));
	}

	/**
	 * A facility type as it stands on the map, (x, y) the top left of its anchor cell's diamond (the bottom-right
	 * cell, the others lying up the board from it). With ground, the plain ground (tileSheet part 0) under each
	 * cell first. A one-cell type shows its chip at the rotation; a larger one each cell's chip (cellChips, as
	 * MapBoard places them) at that chip's own rotation, back to front.
	 */
	public void drawUnit(Graphics g, app.records.Unit unit, int x, int y, boolean ground, int rotation) {
		if (ground) {
			for (int row = 0; row < unit.getHeight(); row++) {
				for (int col = 0; col < unit.getWidth(); col++) {
					// Each cell's ground goes up the board from the anchor at (x, y).
					tileSheet.drawFrame(g, x - (col - row) * 30, y - (col + row) * 15, 0, 0);
				}
			}
		}
		int[][] cells = unit.cellChips;
		int rows = cells.length;
		int cols = cells[0].length;
		if (rows * cols == 1) {
			drawChip(g, shopItems[cells[0][0]], x, y, rotation);
			return;
		}
		// Drawn by diagonals from the back, so nearer chips cover farther ones.
		for (int diagonal = 0; diagonal < rows + cols - 1; diagonal++) {
			for (int i = 0; i < rows; i++) {
				int j = diagonal - i;
				if (j >= 0 && j < cols) {
					app.records.Unit chip = shopItems[cells[i][j]];
					// dc and dr are never above 0: the anchor is the last row and column.
					int dc = j - (cols - 1);
					int dr = i - (rows - 1);
					drawChip(g, chip, x + (dc - dr) * 30, y + (dc + dr) * 15, max(chip.rotation, 0));
				}
			}
		}
	}

	/** A chip: part unitCost % 100 of spriteSetA (unitCost below 100) or spriteSetB, its frame the rotation. */
	private void drawChip(Graphics g, app.records.Unit chip, int x, int y, int rotation) {
		(chip.unitCost >= 100 ? spriteSetB : spriteSetA).drawFrame(g, x, y, chip.unitCost % 100, rotation);
	}

	/** A guidebook's trophy (frame ledger.index of sprites part 77), with a glint for a few frames of every 40. */
	public void drawLedgerMark(Graphics g, Ledger ledger, int x, int y, int tick) {
		sprites.drawFrame(g, x, y, 77, ledger.index);
		// The glint shows for 4 of every 40 frames, at the frame's top-right.
		if (tick % 40 < 4) {
			short[] rect = sprites.animations[77].getRect(ledger.index);
			int gx = x + rect[0] + rect[2] - 3;
			int gy = y + rect[1] + 2;
			int color = g.getColor();
			g.setColor(TEXT_LIGHT);
			g.drawLine(gx - 2, gy, gx + 2, gy);
			g.drawLine(gx, gy - 2, gx, gy + 2);
			g.setColor(color);
		}
	}

	/** The soft key labelled softKeyLabels[label] was pressed in this frame (a key without a label is no command). */
	public static boolean checkKey(int label) {
		ScreenManager manager = ScreenManager.getInstance();
		String text = softKeyLabels[label];
		// Bit 21 is the left soft key and bit 22 the right one; a key counts only while its label
		// matches.
		return text.length() > 0 && (manager.isPressed(1 << 21) && text.equals(manager.getSoftKeyLabel(0))
				|| manager.isPressed(1 << 22) && text.equals(manager.getSoftKeyLabel(1)));
	}

	/** The soft key labelled softKeyLabels[label], or one of the keys, was pressed. */
	public static boolean isSoftKeyOr(int label, int keys) {
		return checkKey(label) || ScreenManager.getInstance().isPressed(keys);
	}

	/** The form is the top task: it has the input, and draws its cursor and arrows. */
	public static boolean isOnTop(GameForm form) {
		return FrameLimiter.getInstance().peekTask() == form;
	}

	/**
	 * After a pick in a menu: every open menu (a FacilityScreen of a menu kind) closes, the screen the pick opened
	 * stays. Returns true, the update() result of a finished form.
	 */
	public static boolean closeMenus() {
		FrameLimiter scheduler = FrameLimiter.getInstance();
		// Goes from the top down, cancelling every menu of form type 4.
		for (int i = scheduler.size() - 1; i >= 0; i--) {
			Task task = scheduler.getTask(i);
			if (task.getFormType() == 4 && ((FacilityScreen) task).isInMenu()) {
				task.cancel();
			}
		}
		return true;
	}
}
