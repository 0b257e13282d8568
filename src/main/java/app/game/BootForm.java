/*
 * Runs the startup sequence: open() prepares or upgrades the system save and starts a loader
 * thread on run(), while update() and draw() on the calling thread poll the fields stage,
 * doneTasks, totalTasks, waitFrames and errorMessage that run() writes. Stage 0 warms up classes
 * and bumps system counters, stage 1 loads the data archive and sprite sheets, a stage 2 branch
 * authenticates when run() starts in that stage, and the thread ends at 4 on success or 3 on any
 * failure. At stage 4 update() pushes the title form; at stage 3 it opens a FacilityScreen with
 * the error text when sprites were loaded, or an error dialog otherwise.
 */
package app.game;

import app.records.Card;
import app.records.Bonus;
import app.records.Campaign;
import app.records.IntTable;
import app.records.Ledger;
import app.records.Option;
import app.records.Room;
import app.records.ScheduledItem;
import app.records.Track;
import app.records.Unit;
import app.map.Layout;
import app.map.MapBoard;
import app.map.Tile;
import game.state.GameEngine;
import ralrarex.android.io.RecordStore;
import ralrarex.android.menu.Cell;
import ralrarex.android.resource.AssetLoader;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.UiElement;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.FileArchive;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.SaveDecoder;
import ralrarex.android.util.StringUtil;
import ralrarex.config.GameUrls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Being Runnable lets the same instance serve as the form and as the loader thread's body; run()
 * reports back only through fields.
 */
public final class BootForm extends GameForm implements Runnable {

	/**
	 * One pair of soft-key label indices per stage 0 to 4, looked up by setStage into
	 * GameEngine.softKeyLabels; a stage outside that range throws.
	 */
	private static final int[][] STAGE_SOFT_KEYS = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

	/**
	 * Loaded from load.dat: animation 0 is advanced each update, animation 1 is the running
	 * indicator and animation 2 the still pose shown while waitFrames counts down.
	 */
	private Screen bootAnim;
	/**
	 * Exception from the failing stage, handed on to SaveTransferForm.
	 */
	private Exception loadError;
	private Thread loaderThread;
	private int stage;
	private int totalTasks;
	private int doneTasks;
	/**
	 * Countdown in 50 ms steps set by run() just before stage 4; while positive, draw shows the
	 * still frame and no dots.
	 */
	private int waitFrames;
	/**
	 * Cycles 0 to 15 in update and is reset by setStage; it sets how many dots follow the status
	 * text.
	 */
	private int dotPhase;
	private String errorMessage;
	/**
	 * Set only by the stage 2 branch; its second line decides whether the final pause is skipped.
	 */
	private byte[] configData;
	/**
	 * Non-null once the FacilityScreen has been inserted, so stage 3 does not create another one
	 * on later updates.
	 */
	private FacilityScreen nextForm;
	/**
	 * Frame counter for the running indicator; the modulo keeps it non-negative so it stays a
	 * valid frame index.
	 */
	private int tick;

	public BootForm() {
		super(0);
	}

	/**
	 * Resetting dotPhase restarts the dots from none each time the stage changes.
	 */
	private void setStage(int newStage) {
		int[] keys = STAGE_SOFT_KEYS[newStage];
		setSoftKeyLabels(GameEngine.softKeyLabels[keys[0]], GameEngine.softKeyLabels[keys[1]]);
		stage = newStage;
		dotPhase = 0;
	}

	/**
	 * Draws the boot frame, a five-stripe progress bar, shadowed text and the activity indicator,
	 * but only while this form is current. Bar width is done * 83 / total pixels with integer
	 * division, e.g. 10 of 25 tasks gives 33; a total of 0 omits the bar and avoids dividing by
	 * zero.
	 */
	private void drawProgress(Graphics g, String text, int done, int total) {
		if (!isCurrentForm())
			return;
		g.beginDraw(true, 48, 48);
		bootAnim.draw(g, 0.0F, 0F, 0);
		if (total > 0) {
			g.setColor(Graphics.rgb(160, 0, 164));
			g.fillRect(58F, 130F, done * 83 / total, 4F);
			g.setColor(Graphics.rgb(255, 71, 188));
			g.fillRect(58F, 129F, done * 83 / total, 1F);
			g.setColor(Graphics.rgb(255, 89, 194));
			g.fillRect(58F, 130F, done * 83 / total, 1F);
			g.setColor(Graphics.rgb(255, 112, 201));
			g.fillRect(58F, 131F, done * 83 / total, 1F);
			g.setColor(Graphics.rgb(255, 140, 212));
			g.fillRect(58F, 132F, done * 83 / total, 1F);
		}

		// Text is drawn one pixel lower in a dark colour first, then in near-white, giving a
		// shadow.
		g.setColor(Graphics.rgb(63, 20, 120));
		g.drawString(text, 58F, 110F);
		g.setColor(Graphics.rgb(240, 240, 240));
		g.drawString(text, 58F, 109F);

		tick = (tick + 1) % Integer.MAX_VALUE;
		if (waitFrames > 0)
			bootAnim.drawFrame(g, 170F, 134F, 2, 0);
		else
			bootAnim.drawFrame(g, 170F, 134F, 1, tick % bootAnim.animations[1].frameCount());
		g.endDraw();
	}

	@Override
	public final void draw(Graphics g) {
		super.draw(g);
		g.setColor(Graphics.rgb(70, 28, 142));
		// Fills the whole content area, then shifts the origin so the 240 by 240 layout is
		// centred, e.g. a width of 480 gives an x offset of 120.
		g.fillRect(0.0F, 0.0F, screen.getContentWidth(), screen.getContentHeight());
		g.setOrigin((screen.getContentWidth() - 240) / 2, (screen.getContentHeight() - 240) / 2);
		// Stages 0, 3 and 4 draw only the background.
		if (stage == 0) {

		} else if (stage == 1) {
			String msg = LocaleUtil.translate("ｱﾌﾟﾘ起動中");
			// Adds one dot per 4 steps of dotPhase above 4: dotPhase 9 gives two dots, 15 gives
			// three; no dots while waitFrames is positive.
			for (int dots = 4; dots < dotPhase && waitFrames == 0; dots += 4) {
				msg += ".";
			}

			drawProgress(g, msg, doneTasks, totalTasks);
		} else if (stage == 2) {
			String msg = LocaleUtil.translate("認証中");
			for (int dots = 4; dots < dotPhase && waitFrames == 0; dots += 4) {
				msg += ".";
			}

			// A total of 0 hides the bar during authentication.
			drawProgress(g, msg, 0, 0);
		}

		// Restores the origin so later drawing is not offset.
		g.setOrigin(0, 0);
	}

	@Override
	public final boolean open() throws IOException {
		super.open();
		// Without a loadable system save, store 0 is created with five empty records before fresh
		// system data is initialized and saved.
		if (!gameState.loadSystem()) {
			RecordStore.prepare();
			RecordStore archive = null;

			try {
				archive = RecordStore.open(0);
				archive.addEmptyRecord();
				archive.addEmptyRecord();
				archive.addEmptyRecord();
				archive.addEmptyRecord();
				archive.addEmptyRecord();
			} finally {
				if (archive != null) {
					RecordStore.close();
				}
			}

			gameState.initSystem();
			gameState.saveSystem();
		}

		// Each row: number slot, text slot, value slot, resource entry.
		boolean updated = false;
		int[][] versionSlots = new int[][] { { 6, 2, 4, 1 }, { 7, 3, 5, 2 }, { 8, 6, 8, 3 }, { 9, 7, 9, 4 } };

		for (int row = 0; row < versionSlots.length; ++row) {
			int numberSlot = versionSlots[row][0];
			int textSlot = versionSlots[row][1];
			int valueSlot = versionSlots[row][2];
			int entryIndex = versionSlots[row][3];
			// A value of -1 marks an unfilled slot; each such slot takes the first name, money and
			// packed date decoded from its store 0 entry, and entries that fail to decode leave it
			// at -1.
			if (gameState.systemData.values[numberSlot] == -1) {
				try {
					byte[] entryData = RecordStore.readRecord(0, entryIndex);
					SaveDecoder reader = new SaveDecoder(GameEngine.emptyStates, GameEngine.statusParams, GameEngine.monthlyGoals, GameEngine.goalNames, GameEngine.goalFlags);
					reader.decode(entryData);
					// Packs three fields as d0 * 10000 + d1 * 100 + d2, e.g. 1, 2 and 3 give
					// 10203.
					gameState.systemData.values[numberSlot] = reader.date[0] * 100 * 100 + reader.date[1] * 100 + reader.date[2];
					gameState.systemData.texts[valueSlot] = String.valueOf(reader.money[0]);
					gameState.systemData.texts[textSlot] = reader.names[0];
					updated = true;
				} catch (Throwable t) {
					// entries that cannot be read are left unset
				}
			}
		}

		// Writes once after the loop, and only if some slot changed.
		if (updated) {
			gameState.saveSystem();
		}

		uiManager.resetInput();
		uiManager.resetState();
		bootAnim = new Screen();
		bootAnim.load(AssetLoader.openAsset("load.dat"));
		tick = 0;
		waitFrames = 0;
		setStage(0);
		errorMessage = null;
		configData = null;
		// The thread starts only after setStage(0) and the field resets, because run() branches on
		// stage.
		loaderThread = new Thread(this);
		loaderThread.start();
		return true;
	}

	@Override
	public final boolean update() throws IOException, InterruptedException {
		boolean result = true;
		super.update();
		// close() sets bootAnim to null, hence the check.
		if (bootAnim != null)
			bootAnim.animations[0].advance();
		// Input code 2 flips the debug flag on every update that reports it pressed.
		if (uiManager.isPressed(2))
			GameUrls.debug = !GameUrls.debug;
		dotPhase = (dotPhase + 1) % 16;
		if (stage == 3) {
			// Once the FacilityScreen is in, later updates only invalidate and, while held-key bit
			// 2048 is set, insert a SaveTransferForm carrying loadError.
			if (nextForm != null) {
				frameLimiter.invalidate();
				if ((uiManager.getHeldKeys() & 2048) != 0)
					frameLimiter.insertAfter(null, new SaveTransferForm(loadError));
			} else if (gameState.sprites != null) {
				nextForm = FacilityScreen.create(errorMessage);
				result = frameLimiter.insertAfter(null, nextForm);
			} else {
				// Without sprites the error dialog is shown again on each update in stage 3.
				Dialog dialog = new Dialog(0, "ｴﾗｰ");
				dialog.setMessage(errorMessage);
				dialog.show();
				frameLimiter.invalidate();
				if ((uiManager.getHeldKeys() & 2048) != 0)
					frameLimiter.insertAfter(null, new SaveTransferForm(loadError));
			}
		} else {
			// Every stage other than 3 sleeps 50 ms to pace polling while the loader works; stage
			// 4 also pushes the title form.
			if (stage == 4)
				frameLimiter.pushTask(gameState.titleForm);
			Thread.sleep(50L);
		}
		return result;
	}

	@Override
	public final boolean close() {
		super.close();
		if (bootAnim != null)
			bootAnim.dispose();
		// Cleared so update skips the animation once the form is closed.
		bootAnim = null;
		return true;
	}

	@Override
	public final void run() {
		try {
			// Zero totals keep the progress bar hidden until stage 1 sets them.
			totalTasks = 0;
			doneTasks = 0;
			if (stage == 0) {
				// Constructs and discards one instance of each class; only effects of their
				// constructors and static initializers remain.
				new FacilityScreen();
				new FacilityScreen();
				new Cell();
				new Layout();
				new app.map.Unit();
				new MapBoard();
				new Tile();
				new Scene();
				new UiElement();
				new Layout();

				try {
					// values[0] is raised to at least 127, and values[5] is decremented and saved
					// on every pass through stage 0; the stage 2 branch resets it to 30.
					if (gameState.systemData.values[0] < 127) {
						gameState.systemData.values[0] = 127;
						gameState.saveSystem();
					}

					--gameState.systemData.values[5];
					gameState.saveSystem();
					int[] intData = gameState.systemData.values;
					// The checks below are sequential ifs, so moving to stage 1 continues straight
					// into loading within the same run.
					setStage(1);
				} catch (Exception e) {
					loadError = e;
					errorMessage = "読み込みに失敗しました。";
					setStage(3);
					return;
				}
			}

			// Success returns to stage 1 so assets load right after authentication.
			if (stage == 2) {
				try {
					configData = GameEngine.authenticate();
					gameState.systemData.values[5] = 30;
					gameState.saveSystem();
					setStage(1);
				} catch (Exception e) {
					loadError = e;
					errorMessage = GameEngine.failureMessage();
					setStage(3);
					return;
				}
			}

			if (stage == 1) {
				try {
					// The 25 matches the increments that follow, 16 inside the archive block and 9
					// after it, so the bar ends full; any exception jumps to the catch and stage
					// 3.
					totalTasks = 25;
					doneTasks = 0;

					if (gameState.sprites != null) {
						gameState.sprites.dispose();
					}

					// Record 0 of store 1 holds the FileArchive with every text table below.
					byte[] archiveData = RecordStore.open(1).read(0);
					RecordStore.close();
					++doneTasks;
					FileArchive archive = null;

					try {
						archive = new FileArchive(archiveData);
						InputStream stream = null;

						try {
							stream = archive.open("manual.txt");
							byte[] bytes = DataStream.readAll(stream);
							gameState.manualPages = StringUtil.split(new String(bytes), "|");
						} finally {
							if (stream != null) {
								stream.close();
							}
						}

						++doneTasks;
						stream = null;

						try {
							stream = archive.open("talk.txt");
							byte[] bytes = DataStream.readAll(stream);
							GameEngine.talks = StringUtil.split(new String(bytes), "|");
						} finally {
							if (stream != null) {
								stream.close();
							}
						}

						++doneTasks;
						stream = null;

						try {
							stream = archive.open("news.txt");
							byte[] bytes = DataStream.readAll(stream);
							// Each "|" entry is a tab-separated month, title and text; a
							// non-numeric month or fewer than three columns throws and fails the
							// whole load.
							String[] lines = StringUtil.split(new String(bytes), "|");
							gameState.newsMonths = new int[lines.length];
							gameState.newsTitles = new String[lines.length];
							gameState.newsTexts = new String[lines.length];

							for (int index1 = 0; index1 < lines.length; ++index1) {
								String[] columns = StringUtil.split(lines[index1], "\t");
								gameState.newsMonths[index1] = Integer.parseInt(columns[0]);
								gameState.newsTitles[index1] = columns[1];
								gameState.newsTexts[index1] = columns[2];
							}
						} finally {
							if (stream != null) {
								stream.close();
							}
						}

						++doneTasks;
						// Each line becomes an IntTable; sortRecords with key 3 returns the
						// reordered array that replaces it, as keys 1, 2, 4 and 0 do for the
						// tables below.
						String[] eventLines = StringUtil.readLines(archive, "events.txt");
						gameState.events = new IntTable[eventLines.length];

						for (int index1 = 0; index1 < eventLines.length; ++index1) {
							gameState.events[index1] = new IntTable(eventLines[index1]);
						}

						gameState.events = (IntTable[]) GameEngine.sortRecords(gameState.events, 3);
						++doneTasks;
						stream = null;

						try {
							stream = archive.open("evtmsgs.txt");
							byte[] bytes = DataStream.readAll(stream);
							gameState.eventMessages = StringUtil.split(new String(bytes), "|");
						} finally {
							if (stream != null) {
								stream.close();
							}
						}

						++doneTasks;
						stream = null;

						try {
							stream = archive.open("strtbl.txt");
							byte[] bytes = DataStream.readAll(stream);
							// Split on newlines rather than "|", and stored statically on
							// IntTable.
							IntTable.nameTable = StringUtil.split(new String(bytes), "\n");
						} finally {
							if (stream != null) {
								stream.close();
							}
						}

						++doneTasks;
						gameState.characterLines = StringUtil.readLines(archive, "charas.txt");
						gameState.characters = new Card[gameState.characterLines.length];

						for (int index = 0; index < gameState.characterLines.length; ++index) {
							// Each record is built with its line position as index before sorting
							// reorders the array.
							gameState.characters[index] = new Card(index, gameState.characterLines[index]);
						}

						gameState.characters = (Card[]) GameEngine.sortRecords(gameState.characters, 1);
						++doneTasks;
						String[] chipLines = StringUtil.readLines(archive, "chips.txt");
						gameState.shopItems = new Unit[chipLines.length];

						for (int index = 0; index < gameState.shopItems.length; ++index) {
							gameState.shopItems[index] = new Unit(index, chipLines[index]);
						}

						gameState.shopItems = (Unit[]) GameEngine.sortRecords(gameState.shopItems, 2);
						++doneTasks;
						String[] itemLines = StringUtil.readLines(archive, "items.txt");
						gameState.items = new Track[itemLines.length];

						for (int index = 0; index < itemLines.length; ++index) {
							gameState.items[index] = new Track(index, itemLines[index]);
						}

						gameState.items = (Track[]) GameEngine.sortRecords(gameState.items, 4);
						++doneTasks;
						String[] categoryLines = StringUtil.readLines(archive, "category.txt");
						gameState.itemTypes = new Bonus[categoryLines.length];

						for (int index = 0; index < categoryLines.length; ++index) {
							gameState.itemTypes[index] = new Bonus(index, categoryLines[index]);
						}

						gameState.itemTypes = (Bonus[]) GameEngine.sortRecords(gameState.itemTypes, 0);
						++doneTasks;
						// Investments, zones, efficacies, guide books and combinations keep file
						// order; none of them is sorted.
						String[] investLines = StringUtil.readLines(archive, "invests.txt");
						gameState.investments = new ScheduledItem[investLines.length];

						for (int index = 0; index < investLines.length; ++index) {
							gameState.investments[index] = new ScheduledItem(index, investLines[index]);
						}

						++doneTasks;
						String[] zoneLines = StringUtil.readLines(archive, "customerZones.txt");
						gameState.customerZones = new Option[zoneLines.length];

						for (int index = 0; index < zoneLines.length; ++index) {
							gameState.customerZones[index] = new Option(index, zoneLines[index]);
						}

						++doneTasks;
						String[] efficacyLines = StringUtil.readLines(archive, "efficacies.txt");
						gameState.efficacies = new Campaign[efficacyLines.length];

						for (int index = 0; index < efficacyLines.length; ++index) {
							gameState.efficacies[index] = new Campaign(index, efficacyLines[index]);
						}

						++doneTasks;
						String[] guideLines = StringUtil.readLines(archive, "guideBooks.txt");
						gameState.guideBooks = new Ledger[guideLines.length];

						for (int index = 0; index < guideLines.length; ++index) {
							gameState.guideBooks[index] = new Ledger(index, guideLines[index]);
						}

						++doneTasks;
						String[] combinationLines = StringUtil.readLines(archive, "combinations.txt");
						gameState.combinations = new Room[combinationLines.length];

						for (int index = 0; index < combinationLines.length; ++index) {
							gameState.combinations[index] = new Room(index, combinationLines[index]);
						}

						++doneTasks;
						// Reverse lookup: position of each shop item in levelCaps, or -1.
						Card.levelCosts = new int[gameState.shopItems.length];

						// For example levelCaps {3, 7} gives levelCosts[3] = 0, levelCosts[7] = 1
						// and -1 elsewhere; the break keeps the first match when a value repeats,
						// and caps at or beyond the shop item count are never recorded.
						for (int index = 0; index < Card.levelCosts.length; ++index) {
							Card.levelCosts[index] = -1;

							for (int capIndex = 0; capIndex < Card.levelCaps.length; ++capIndex) {
								if (index == Card.levelCaps[capIndex]) {
									Card.levelCosts[index] = capIndex;
									break;
								}
							}
						}
					} finally {
						// The archive is closed even when parsing throws; the exception still
						// reaches the outer catch.
						if (archive != null) {
							archive.close();
						}
					}

					// Each sheet disposes the previous one and reloads from its own store 1
					// record.
					if (gameState.sprites != null)
						gameState.sprites.dispose();
					gameState.sprites = new Screen();
					gameState.sprites.load(RecordStore.readRecord(1, 1));
					++doneTasks;
					if (gameState.iconSheet != null)
						gameState.iconSheet.dispose();
					gameState.iconSheet = new Screen();
					gameState.iconSheet.load(RecordStore.readRecord(1, 9));
					++doneTasks;
					if (gameState.spriteSetA != null)
						gameState.spriteSetA.dispose();
					gameState.spriteSetA = new Screen();
					gameState.spriteSetA.load(RecordStore.readRecord(1, 6));
					++doneTasks;
					if (gameState.spriteSheet != null)
						gameState.spriteSheet.dispose();
					gameState.spriteSheet = new Screen();
					gameState.spriteSheet.load(RecordStore.readRecord(1, 11));
					// Each animation's offset is the negated column 7 of the last frame-0 row
					// whose column 1 is 0; animations without such a row keep 0.
					gameState.spriteOffsets = new int[gameState.spriteSheet.animations.length];

					for (int index1 = 0; index1 < gameState.spriteOffsets.length; ++index1) {
						int[][] frames = gameState.spriteSheet.animations[index1].getFrameData(0);

						for (int index2 = 0; index2 < frames.length; ++index2) {
							if (frames[index2][1] == 0)
								gameState.spriteOffsets[index1] = -frames[index2][7];
						}
					}

					++doneTasks;
					if (gameState.tileSheet != null)
						gameState.tileSheet.dispose();
					gameState.tileSheet = new Screen();
					gameState.tileSheet.load(RecordStore.readRecord(1, 12));
					++doneTasks;
					if (gameState.effectSheet != null)
						gameState.effectSheet.dispose();
					gameState.effectSheet = new Screen();
					gameState.effectSheet.load(RecordStore.readRecord(1, 5));
					++doneTasks;
					if (gameState.spriteSetB != null)
						gameState.spriteSetB.dispose();
					gameState.spriteSetB = new Screen();
					gameState.spriteSetB.load(RecordStore.readRecord(1, 7));
					++doneTasks;

					++doneTasks;
					if (gameState.uiSheet != null)
						gameState.uiSheet.dispose();
					gameState.uiSheet = null;
					gameState.uiSheet = new Screen();
					// Loaded from GameEngine.storeRecords rather than RecordStore.readRecord.
					gameState.uiSheet.load(GameEngine.storeRecords[1][4]);

					int partIndex;
					// Tab animations are reset to frame 0 and page animations set to frame 1.
					for (partIndex = 0; partIndex < GameEngine.tabIndices.length; ++partIndex) {
						gameState.uiSheet.animations[GameEngine.tabIndices[partIndex]].reset();
						gameState.uiSheet.animations[GameEngine.tabIndices[partIndex]].setFrame(0);
					}

					for (partIndex = 0; partIndex < GameEngine.pageIndices.length; ++partIndex) {
						gameState.uiSheet.animations[GameEngine.pageIndices[partIndex]].setFrame(1);
					}

					++doneTasks;
					// An empty saved array is replaced by a zeroed one with one byte per
					// character.
					if (gameState.systemData.byteData[0].length == 0) {
						gameState.systemData.byteData[0] = new byte[gameState.characters.length];
					}

					ByteArrayInputStream savedStream;
					int index;
					// With no saved room state every room is unreserved with selection 0;
					// otherwise a count byte is followed by a selection byte and a reserved
					// boolean per room, and only the first min(count, rooms) are restored.
					if (gameState.systemData.byteData[1].length == 0) {
						for (index = 0; index < gameState.combinations.length; ++index) {
							Room room = gameState.combinations[index];
							room.reserved = false;
							room.setSelected(0);
						}
					} else {
						savedStream = new ByteArrayInputStream(gameState.systemData.byteData[1]);
						byte count = DataStream.readByte(savedStream);

						for (index = 0; index < count && index < gameState.combinations.length; ++index) {
							Room room = gameState.combinations[index];
							room.selectedIndex = DataStream.readByte(savedStream);
							room.reserved = DataStream.readBoolean(savedStream);
						}

						savedStream.close();
					}

					// Campaign defaults are inactive with status 0, or status 1 when flag 1 is
					// set; saved state is an int count, then a status byte and an active boolean
					// per campaign.
					if (gameState.systemData.byteData[2].length == 0) {
						for (index = 0; index < gameState.efficacies.length; ++index) {
							Campaign campaign = gameState.efficacies[index];
							campaign.active = false;
							campaign.setStatus(0);
							if (campaign.hasFlag(1)) {
								campaign.setStatus(1);
							}
						}
					} else {
						savedStream = new ByteArrayInputStream(gameState.systemData.byteData[2]);
						int count = DataStream.readInt(savedStream);
						index = 0;

						while (index < gameState.efficacies.length && index < count) {
							Campaign campaign = gameState.efficacies[index];
							campaign.status = DataStream.readByte(savedStream);
							campaign.active = DataStream.readBoolean(savedStream);
							++index;
						}

						savedStream.close();
					}

					// Persists the state above, including a freshly allocated byteData[0].
					gameState.saveSystem();
				} catch (Exception e) {
					loadError = e;
					errorMessage = "読み込みに失敗しました。";
					setStage(3);
					return;
				}
			}

			// Short pause before leaving; skipped when the second config line exceeds 127 or on input.
			waitFrames = 5;

			// A missing second line or non-numeric value also clears the pause.
			try {
				if (configData != null) {
					String[] configLines = StringUtil.split(new String(configData), "\n");
					int configValue = Integer.parseInt(configLines[1]);
					if (configValue > 127)
						waitFrames = 0;
				}
			} catch (Exception e) {
				waitFrames = 0;
			}

			// Five 50 ms steps make about 250 ms, cut short by input code 1048576.
			while (waitFrames > 0) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					;
				}

				--waitFrames;
				if (uiManager.isPressed(1048576))
					waitFrames = 0;
			}

			// Stage 4 lets update push the title form.
			setStage(4);
		} finally {
			// Runs on every exit, including the early returns after failures.
			loaderThread = null;
		}
	}

	@Override
	public final String toString() {
		return "BootForm:" + stage;
	}
}
