/*
 * Lets the player upload save records to a remote server in fixed-size pieces, or download data
 * and install it, choosing from a list built in open(). update() handles keys and confirmation
 * dialogs, then starts a worker thread whose run() either sends chunks (mode 1) or fetches byte
 * ranges (mode 2). The UI thread and the worker share chunks, chunkCount, data, done and worker:
 * update() waits while worker is non-null, then reads done to choose between completion and a
 * retry prompt. Chunks are kept after a failure, so a retry resumes with the pieces not yet
 * transferred. draw() renders either the list or a progress percentage computed from the same
 * chunk counts.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.menu.MenuScene;
import game.state.GameEngine;
import ralrarex.config.GameUrls;
import ralrarex.android.menu.Cell;
import ralrarex.android.io.ByteOutput;
import ralrarex.android.io.Network;
import ralrarex.android.io.NetworkException;
import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.UiException;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.SaveDecoder;
import ralrarex.android.util.StringUtil;

public final class SaveTransferForm extends GameForm implements Runnable
{
	/**
	 * Indexed by mode; each pair holds indexes into GameEngine.softKeyLabels for the two soft
	 * keys, so only mode 0 gets a distinct second label.
	 */
	private static final int[][] MODE_SOFT_KEYS = {{ 0, 2 }, { 0, 0 }, { 0, 0 } };
	
	/**
	 * One String[] per list row: [0] category index, [1] label, then extra fields only when the
	 * row has data; a length of 2 marks a row that cannot be chosen.
	 */
	private Vector entries;
	/**
	 * Work queue shared with the worker. In mode 1 it holds Object[]{bytes, file name, index
	 * text}; in mode 2 it holds int[]{offset, length}. Items are removed only after they succeed.
	 */
	private Vector chunks;
	/**
	 * Non-null while a transfer thread runs; run() clears it as its last step, which update() uses
	 * as the finished signal.
	 */
	private volatile Thread worker;
	/**
	 * Upload timestamp built once in open(), so every chunk of every retry carries the same date
	 * parameter.
	 */
	private String stamp;
	
	/**
	 * Short error report built by the Throwable constructor; when non-null, open() adds a row that
	 * displays it.
	 */
	private String errorInfo;
	/**
	 * Download buffer sized from the server-reported length and filled range by range.
	 */
	private byte[] data;
	private int mode;
	private int selected;
	/**
	 * Frame counter driving the dots animation in draw().
	 */
	private int tick;
	/**
	 * Entry row whose data buildChunks() packs, fixed when the transfer is confirmed.
	 */
	private int currentIndex;
	/**
	 * Chunk total at the start of a transfer; draw() compares it with chunks.size() to show
	 * progress.
	 */
	private int chunkCount;
	/**
	 * Result of the last run(): true only when every chunk was transferred.
	 */
	private volatile boolean done;
	
	public SaveTransferForm()
	{
		super(3);
	}
	
	/**
	 * Builds errorInfo from the failure and the last network request, so the list can offer to
	 * show it.
	 */
	public SaveTransferForm(Throwable t)
	{
		super(3);
		
		errorInfo = null;
		if (t != null)
		{
			errorInfo = "";
			// Reduces the last URL to its file name without extension, e.g. ".../dir/page.cgi"
			// becomes "page", followed by the last status.
			if (Network.lastUrl() != null)
			{
				String s = Network.lastUrl();
				{
					int idx = s.lastIndexOf('/');
					if (idx != -1)
						s = s.substring(idx + 1);
				}
				
				{
					int idx = s.lastIndexOf('.');
					if (idx != -1)
						s = s.substring(0, idx);
				}
				
				errorInfo += s + "," + Network.lastStatus() + "\n";
			}
			
			// Cuts the toString() text so it starts at the simple class name, dropping the package
			// prefix.
			String s = t.toString();
			String className = t.getClass().getName();
			
			{
				int idx = className.lastIndexOf('.');
				if (idx != -1)
					className = className.substring(idx + 1);
			}
			
			{
				int idx = s.indexOf(className);
				if (idx != -1)
					s = s.substring(idx);
			}
			
			if (t instanceof NetworkException)
				s += "," + NetworkException.detail();
			
			if (t instanceof UiException)
				s += "," + UiException.detail();
			
			errorInfo += s;
		}
	}
	
	/**
	 * Stores the mode and relabels the soft keys from MODE_SOFT_KEYS; callers must pass 0 to 2,
	 * the table's size.
	 */
	private void setMode(int newMode)
	{
		this.mode = newMode;
		{
			int[] slots = MODE_SOFT_KEYS[this.mode];
			if (slots != null)
			{
				setSoftKeyLabels(GameEngine.softKeyLabels[slots[0]], GameEngine.softKeyLabels[slots[1]]);
			}
		}
	}
	
	/**
	 * Appends one row. For slots, categoryIndex / 10 picks the kind (1 means the 中断 kind) and % 10
	 * the slot; e.g. 11 reads the second slot's name, money and date from systemData, and its size
	 * from record 3 + 1 = 4.
	 */
	private void addEntry(int categoryIndex, String label)
	{
		RecordStore store = null;
		if (categoryIndex >= 0)
		{
			int mode = categoryIndex / 10;
			int slot = categoryIndex % 10;
			
			boolean isAuto = (mode == 1);
			
			String name = gameState.systemData.texts[(isAuto ? 6 : 2) + slot];
			String money = gameState.systemData.texts[(isAuto ? 8 : 4) + slot];
			int date = gameState.systemData.values[(isAuto ? 8 : 6) + slot];
			
			// A date of -1 means the slot is empty, so the row gets only two fields and stays
			// unselectable.
			if (date == -1)
			{
				entries.addElement(new String[] { String.valueOf(categoryIndex), label });
			}
			else
			{
				int size = 0;
				try
				{
					store = RecordStore.open(0);
					int pos = (isAuto ? 3 : 1) + slot;
					size = store.getSize(pos);
				}
				catch (Exception e) {}
				finally
				{
					if (store != null)
					{
						try { RecordStore.close(); }
						catch (Exception e) {}
					}
				}
				// Row fields: index, label, byte size, name, packed date, money; store errors are
				// swallowed and leave size 0.
				entries.addElement(new String[] { String.valueOf(categoryIndex), label, String.valueOf(size),
						name, String.valueOf(date), money });
			}
		}
		else
		{
			// The all-data row shows the summed size of every record in store 0.
			if (categoryIndex == -1)
			{
				int total = 0;
				try
				{
					store = RecordStore.open(0);
					int numEntries = store.getCount();
					for (int i = 0; i < numEntries; i++)
						total += store.getSize(i);
				}
				catch (Exception e) {}
				finally
				{
					if (store != null)
					{
						try { RecordStore.close(); }
						catch (Exception e) {}
					}
				}
				entries.addElement(new String[] { String.valueOf(categoryIndex), label, String.valueOf(total) });
			}
			else
			{
				if (categoryIndex == -2)
				{
					entries.addElement(new String[] { String.valueOf(categoryIndex), label, String.valueOf(0) });
				}
				else
				{
					// Any other negative index gets size -1, which draw() treats as "do not print
					// a size".
					entries.addElement(new String[] { String.valueOf(categoryIndex), label, String.valueOf(-1) });
				}
			}
		}
	}
	
	/**
	 * Uses the sprite-based question when sprites are loaded; otherwise shows a native dialog and
	 * converts its answer into this.dialog so update() handles both paths the same way.
	 */
	private void showMessage(String question, String options)
	{
		if (gameState.sprites != null)
		{
			showQuestion(question, options);
		}
		else
		{
			// A tab in the options means two choices, which selects dialog type 3; anything else
			// is a plain message.
			int dialogType = (options.indexOf('\t') != -1) ? 3 : 0;
			Dialog dialog = new Dialog(dialogType, "メッセージ");
			{
				dialog.setMessage(question);
				int result = dialog.show();
				switch (dialogType)
				{
				case 3:
					this.dialog = new FacilityScreen(1);
					// A native result of 4 becomes resultCode 0, which update() treats as
					// confirmation; every other result becomes 1.
					this.dialog.resultCode = ((result == 4) ? 0 : 1);
					break;
				}
			}
		}
	}
	
	/**
	 * Packs the chosen row into an info text chunk plus the payload split into 51200-byte pieces.
	 * Payload layout: the bytes 's','a','v','e','0', version 2, a type byte (the slot index, -1 or
	 * -2), then the record bytes.
	 */
	private void buildChunks() throws IOException
	{
		int index = Integer.parseInt(((String[])entries.elementAt(currentIndex))[0]);
		
		// The err= line carries systemData.texts[10], which update() clears after a successful
		// upload.
		String info = "dev=" + gameState.platformName + "\nver127\nerr=" + gameState.systemData.texts[10] + "\n";
		if (index == -1)
			info += "system";
		else
			if (index == -2)
				info += "all";
			else
				if (index / 10 == 1)
					info += "auto" + (index % 10 + 1);
				else
					info += "save" + (index % 10 + 1);
		ByteOutput output = new ByteOutput();
		output.write('s');
		output.write('a');
		output.write('v');
		output.write('e');
		output.write('0');
		output.write(2);
		if (index >= 0)
		{
			int slot = index % 10;
			byte[] data = null;
			try
			{
				data = RecordStore.readRecord(0, ((index / 10 == 1) ? 3 : 1) + slot);
				output.write((byte)index);
				DataStream.writeBytes(output, data, true);
			}
			catch (Exception e1)
			{
				info += "\nfailed-read[" + e1.toString() + "]";
				index = -1;
			}
		}
		// Type -1 writes every record of store 0 in index order; the receiving side in update()
		// reads them back in the same order.
		if (index == -1)
		{
			output.write((byte)index);
			RecordStore store = null;
			try
			{
				store = RecordStore.open(0);
				int numEntries = store.getCount();
				for (int i = 0; i < numEntries; i++)
					DataStream.writeBytes(output, store.read(i), true);
			}
			finally
			{
				if (store != null)
					RecordStore.close();
			}
		}
		// Type -2 carries two null blocks.
		if (index == -2)
		{
			output.write((byte)index);
			DataStream.writeBytes(output, null, true);
			DataStream.writeBytes(output, null, true);
		}
		// The info chunk goes first; the payload follows in pieces, e.g. 120000 bytes become
		// 51200, 51200 and 17600 with indexes 0, 1 and 2, giving a chunkCount of 4.
		chunks = new Vector();
		chunks.add(new Object[] { info.getBytes(), "info", "0" });
		int chunkIndex = 0;
		int offset = 0;
		while (offset < output.size()) {
			int size = output.size() - offset;
			if (size > 51200)
				size = 51200;
			
			byte[] chunkData = output.copy(offset, size);
			chunks.add(new Object[] { chunkData, "save", String.valueOf(chunkIndex) });
			
			offset += 51200;
			chunkIndex++;
		}
		
		chunkCount = chunks.size();
	}

    /**
     * Draws inside a 240x240 area centred in the content; the origin is reset in finally even if
     * drawing throws.
     */
    @Override
    public final void draw(Graphics g)
    {
        super.draw(g);
        g.setOrigin((screen.getContentWidth() - 240) / 2, (screen.getContentHeight() - 240) / 2);
        
        try {
            if (GameEngine.isOnTop(this)) {
                // Panel height is 48 plus 35 per slot row (two text lines) and 19 per single-line
                // row; e.g. four slots plus one other row gives 207.
                int boxH = 48;
                for (int i = 0; i < entries.size(); i++)
                    if (Integer.parseInt(((String[])entries.elementAt(i))[0]) >= 0)
                        boxH += 35;
                    else
                        boxH += 19;
                
                int[] pos = null;
                try {
                    pos = layoutPanelWith(g, 220, boxH, "セーブデータの送信", 6, 6, 21, 80, 4);
                } catch (Exception ex) {
                    // Fallback panel layout when layoutPanelWith fails: [6], [8] are the top and
                    // bottom and [9], [7] the left and right of the content area.
                    pos = new int[12];
                    pos[0] = 120 - boxH / 2 + 15;
                    pos[3] = 240 / 2 - 220 / 2;
                    pos[1] = pos[3] + 220;
                    pos[2] = pos[0] + boxH - 15;
                    pos[9] = pos[3] + 6;
                    pos[7] = pos[1] - 6;
                    pos[6] = pos[0] + 6;
                    pos[8] = pos[2] - 21;
                }
                
                int y = pos[6] + 6;
                int x = pos[9] + 10;
                
                switch (mode) {
                    case 0:
                        y = pos[6] + 6;
                        for (int i = 0; i < entries.size(); i++) {
                            String[] entry = (String[])entries.elementAt(i);
                            boolean hasData = entry.length > 2;
                            int index = Integer.parseInt(entry[0]);
                            
                            x = pos[9] + 10;
                            String label = entry[1];
                            int endX = pos[7] - 10;
                            // Slot rows are 16 pixels taller, which widens both the highlight and
                            // the touch cell.
                            int pattern = (index >= 0) ? 16 : 0;

                            if (selected == i) {
                                g.setRgb(200, 200, 255);
                                g.fillRect(x - 6, y - 2, endX - x + 12, pattern + 16);
                            }
                            // 0x20000 marks the row region; the low bits hold the row index
                            MenuScene.createCursor(g, 3, x - 6, y - 2, endX - x + 12, 16, i | 0x20000, new Cell().withMargin(0, 0, 10, pattern + 10));
                            if (hasData) {
                                g.setRgb(30, 30, 30);
                            } else {
                                g.setRgb(128, 128, 128);
                            }
                            if (index >= 0) {
                                // A slot without data has only its label, drawn 10 pixels lower so
                                // it sits in the middle of the two-line row.
                                g.drawString(label, x + 20, y + (hasData ? 0 : 10));
                            } else {
                                g.drawString(label, x, y);
                            }
                            if ((hasData) && (Integer.parseInt(entry[2]) != -1))
                                g.drawString((Integer.parseInt(entry[2]) + 1023) / 1024 + "k", pos[7] - 10, y, 4);
                            if (index >= 0) {
                                g.drawString(hasData ? entry[3] : "", x + 20 + 60 + (pos[7] - 10 - 24 - (x + 20 + 60)) / 2, y, 2);
                            }
                            
                            int by = y - 2;
                            
                            if (index >= 0) {
                                by += 8;
                            }
                            
                            if (index >= 0) {
                                y += 16;
                                
                                try {
                                    // Icon frame is index / 10, so the two slot kinds get
                                    // different frames.
                                    gameState.sprites.drawFrame(g, x - 1, y - 8, 89, index / 10);
                                }
                                catch (Exception e) {}
                                
                                if (hasData) {
                                    // The date is packed as year*10000 + month*100 + week, each
                                    // zero-based; 20311 displays as year 3, month 4, week 12.
                                    int dateValue = Integer.parseInt(entry[4]);
                                    int dateYear = dateValue / 10000;
                                    int dateMonth = (dateValue % 10000) / 100;
                                    int dateDay = dateValue % 100;
                                    
                                    g.setColor(Graphics.rgb(30, 30, 30));
                                    g.drawString(Font.create("10,,+2"), formatTemplate("<0>年<1>月<2>週", new StringBuilder().append(StringUtil.pad(String.valueOf(dateYear + 1), ' ')).append("\t").append(StringUtil.pad(String.valueOf(dateMonth + 1), 2, ' ')).append("\t").append(String.valueOf(dateDay + 1)).toString()), x + 24 + 66 - 72, y);
                                    g.drawString(formatYen(Long.parseLong(entry[5])), pos[7] - 10, y, 4);
                                }
                            }
                            // The cursor animation only draws and advances while this form has
                            // focus.
                            if ((selected == i) && (isCurrentForm())) {
                                try {
                                    gameState.sprites.animations[1].draw(g, x - 8, by + 9, gameState.sprites.images);
                                } catch (Exception e) {}
                                try {
                                    gameState.sprites.animations[1].advance();
                                } catch (Exception e) {}
                            }
                            if (i < entries.size() - 1) {
                                g.setColor(Graphics.rgb(206, 187, 153));
                                g.drawLine(pos[9] + 2, y + 15, pos[7] - 3, y + 15);
                                y += 3;
                            }
                            y += 16;
                        }
                        // The prompt is placed just below the content area, independent of how
                        // many rows were drawn.
                        y = pos[8] + 4;
                        g.setRgb(60, 100, 200);
                        g.drawString("送る内容を選んでください", 120.0F, y, 2);
                        break;
                    case 1:
                        Font font = g.getFont();
                        y = pos[6] + (pos[8] - pos[6] - 28) / 2;
                        g.setRgb(30, 30, 30);
                        String msg = LocaleUtil.translate("データの送信中");
                        String dots = "";
                        // tick % 16 gives 0 dots for 0 to 4, 1 for 5 to 8, 2 for 9 to 12 and 3 for
                        // 13 to 15.
                        for (int j = 4; j < tick % 16; j += 4)
                            dots += ".";
                        int prog = 0;
                        // Percent of chunks already removed by the worker: 4 chunks with 1 left
                        // shows 75%.
                        if (chunkCount != 0)
                            prog = (chunkCount - (chunks == null ? 0 : chunks.size())) * 100 / chunkCount;
                        g.drawString(msg + dots, 105.0F - font.stringWidth(msg) / 2.0F, y);
                        g.drawString(prog + "%", 105.0F + font.stringWidth(msg) / 2.0F + 19.0F, y);
                        y += 16;
                        g.drawString("電源キーを押さないでください。", 120.0F, y, 2);
                        break;
                    case 2:
                        y = pos[6] + (pos[8] - pos[6] - 28) / 2;
                        font = g.getFont();
                        g.setRgb(30, 30, 30);
                        msg = "データの受信中";
                        dots = "";
                        for (int k = 4; k < tick % 16; k += 4)
                            dots += ".";
                        prog = 0;
                        if (chunkCount != 0)
                            prog = (chunkCount - (chunks == null ? 0 : chunks.size())) * 100 / chunkCount;
                        g.drawString(msg + dots, 105.0F - font.stringWidth(msg) / 2.0F, y);
                        g.drawString(prog + "%", 105.0F + font.stringWidth(msg) / 2.0F + 19.0F, y);
                        y += 16;
                        g.drawString("電源キーを押さないでください。", 120.0F, y, 2);
                }
            }
        }
        finally {
            g.setOrigin(0, 0);
        }
    }

	/**
	 * Resets to list mode, rebuilds the rows from current save data and records the upload
	 * timestamp.
	 */
	@Override
	public final boolean open()
		throws IOException
	{
		super.open();
		setMode(0);
		
		entries = new Vector();
		addEntry(10, formatTemplate("中断ﾃﾞｰﾀ<0>", "1"));
		addEntry(0, formatTemplate("ｾｰﾌﾞﾃﾞｰﾀ<0>", "1"));
		addEntry(11, formatTemplate("中断ﾃﾞｰﾀ<0>", "2"));
		addEntry(1, formatTemplate("ｾｰﾌﾞﾃﾞｰﾀ<0>", "2"));
		
		addEntry(-1, "全てのﾃﾞｰﾀを送信");
		{
			if (errorInfo != null)
				addEntry(-3, "エラー内容を表示する");
		}
		
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		
		// Calendar fields 1, 2, 5, 11, 12 and 13 are year, zero-based month, day, hour, minute and
		// second; all but the year are padded to two digits, e.g. "2024.03.07_09.05.02".
		String year = "" + now.get(1);
		
		String month = "" + (now.get(2) + 1);
		if (month.length() == 1)
			month = "0" + month;
		
		String day = "" + now.get(5);
		if (day.length() == 1) {
			day = "0" + day;
		}
		
		String hour = "" + now.get(11);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		
		String minute = "" + now.get(12);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		
		String second = "" + now.get(13);
		if (second.length() == 1) {
			second = "0" + second;
		}
		
		stamp = year + "." + month + "." + day + "_" + hour + "." + minute + "." + second;
		return true;
	}
	
	/**
	 * Fields whose high 16 bits are 0x20000, the id used by the row cursors in draw(), read the
	 * selected row; other fields go to the superclass with their low bits cleared.
	 */
	@Override
	public final int getSettingValue(int field, int n) {
		switch (field & 0xFFFF0000) {
		case 131072:
			return selected;
		default:
			return super.getSettingValue(field & 0xFFFF0000, n);
		}
	}
	
	/**
	 * Processes a pending dialog answer first, then per-mode input or transfer results. A transfer
	 * mode returns early each frame until the worker has cleared its reference.
	 */
	@Override
	public final boolean update()
		throws IOException, InterruptedException
	{
		super.update();
		if (dialog != null)
		{
			// Confirming in list mode clears old chunks so run() starts fresh; -4 selects
			// download, anything else upload.
			if ((mode == 0) && (dialog.resultCode == 0))
			{
				int index = Integer.parseInt(((String[])entries.elementAt(selected))[0]);
				currentIndex = selected;
				chunks = null;
				chunkCount = 0;
				if (index != -4)
					setMode(1);
				else
					setMode(2);
				worker = new Thread(this);
				worker.start();
			}
			else if ((mode == 1) || (mode == 2))
			{
				// After the retry prompt, yes restarts the worker on the remaining chunks; no
				// discards them and returns to the list.
				if (dialog.resultCode == 0)
				{
					worker = new Thread(this);
					worker.start();
				}
				else
				{
					if (chunks != null)
						chunks.removeAllElements();
					chunks = null;
					setMode(0);
				}
			}
			dialog = null;
		}
		
		// Wraps before overflow so tick % 16 in draw() never sees a negative value.
		tick = ((tick + 1) % Integer.MAX_VALUE);
		if (mode == 0)
			if (uiManager.isRepeated(131072))
			{
				// Selection wraps both ways: with 6 rows, moving back from 0 gives (0 - 1 + 6) % 6
				// = 5.
				selected = ((selected - 1 + entries.size()) % entries.size());
			}
			else if (uiManager.isRepeated(524288))
			{
				selected = ((selected + 1) % entries.size());
			}
			else if (uiManager.isPressed(1048576))
			{
				String[] entry = (String[])entries.elementAt(selected);
				// Rows with only two fields (empty slots) ignore the select key.
				if (entry.length > 2)
				{
					int index = Integer.parseInt(entry[0]);
					if (index == -3)
					{
						uiManager.showText(errorInfo);
					}
					else if (index == -4)
					{
						showMessage("セーブデータを受信します", "はい\tいいえ");
					}
					else if (index == -1)
					{
						showMessage("全てのデータを送信します", "はい\tいいえ");
					}
					else if (index == -2)
					{
						showMessage("まるごと送信します", "はい\tいいえ");
					}
					else
					{
						int r = index % 10 + 1;
						if (index / 10 == 1)
							showMessage(formatTemplate("中断データ<0> を送信します", String.valueOf(r)), "はい\tいいえ");
						else
							showMessage(formatTemplate("セーブデータ<0> を送信します", String.valueOf(r)), "はい\tいいえ");
					}
				}
			}
			else if (GameEngine.checkKey(2))
			{
				return cancel();
			}
		// The worker has finished once its reference is null; done tells success from failure.
		if (mode == 1)
			if (worker != null)
				return true;
			else if (done)
			{
				// Clearing the error text keeps the next upload's err= line empty.
				gameState.systemData.texts[10] = "";
				try
				{
					gameState.saveSystem();
				}
				catch (Exception e1) {}
				
				Dialog dialog = new Dialog(0, "完了");
				{
					dialog.setMessage("送信を完了しました。\nご協力ありがとうございます。\n今後もミナトソフトを宜しくお願い致します。");
					dialog.show();
				}
				
				return cancel();
			}
			else
			{
				// On failure the retry question is asked; its answer is handled at the top of the
				// next update().
				showMessage("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
				return true;
			}
		if (mode == 2)
		{
			if (worker != null)
				return true;
			if (done)
			{
				try
				{
					// Accepts the framed layout only with at least 7 bytes: 4 marker bytes, the
					// '0' byte, the version and the type.
					if ((7 <= data.length) && (data[0] == 115) && (data[1] == 97) && (data[2] == 118) && (data[3] == 101))
					{
						ByteArrayInputStream input = new ByteArrayInputStream(data);
						input.skip(4);
						// The first read consumes the '0' byte; the second gets the version.
						int version = DataStream.readByte(input);
						version = DataStream.readByte(input);
						byte type = DataStream.readByte(input);
						// A single record is always written to record 1 and described in the first
						// save slot's metadata, whatever slot it came from.
						if (type >= 0)
						{
							byte[] record = DataStream.readBytes(input);
							
							RecordStore.writeRecord(1, record);
							try
							{
								SaveDecoder decoder = new SaveDecoder(GameEngine.emptyStates, GameEngine.statusParams, GameEngine.monthlyGoals, GameEngine.goalNames, GameEngine.goalFlags);
								
								decoder.decode(record);
								
								gameState.systemData.values[6] = (decoder.date[0] * 100 * 100 + decoder.date[1] * 100 + decoder.date[2]);
								gameState.systemData.texts[4] = String.valueOf(decoder.money[0]);
								gameState.systemData.texts[2] = decoder.names[0];
								gameState.saveSystem();
							}
							catch (Exception e1) {}
						}
						// A full-store payload must be version 2 and is written record by record
						// into store 0.
						if (type == -1)
						{
							if (version != 2)
							{
								Dialog dialog = new Dialog(2, "エラー");
								dialog.setMessage("データに互換性がありません");
								dialog.show();
								setMode(0);
								return true;
							}
							RecordStore store = null;
							try
							{
								store = RecordStore.open(0);
								int numEntries = store.getCount();
								for (int i = 0; i < numEntries; i++)
								{
									byte[] record = DataStream.readBytes(input);
									store.write(i, record);
									if (i != 0)
										try
										{
											SaveDecoder decoder = new SaveDecoder(GameEngine.emptyStates, GameEngine.statusParams, GameEngine.monthlyGoals, GameEngine.goalNames, GameEngine.goalFlags);
											
											decoder.decode(record);
											
											// Record 0 gets no metadata; records 1 and 2 map to
											// the two save slots and 3 and 4 to the two 中断 slots,
											// matching the positions addEntry reads.
											boolean isAuto = (i == 3) || (i == 4);
											int slotOffset = (i != 3) && (i != 1) ? 1 : 0;
											gameState.systemData.values[((isAuto ? 8 : 6) + slotOffset)] = (decoder.date[0] * 100 * 100 + decoder.date[1] * 100 + decoder.date[2]);
											
											gameState.systemData.texts[((isAuto ? 8 : 4) + slotOffset)] = String.valueOf(decoder.money[0]);
											gameState.systemData.texts[((isAuto ? 6 : 2) + slotOffset)] = decoder.names[0];
										}
										catch (Exception e1) {}
								}
							}
							finally
							{
								if (store != null)
									RecordStore.close();
							}
							try
							{
								gameState.saveSystem();
							}
							catch (Exception e1) {}
						}
						// Type -2 only consumes its two blocks and installs nothing.
						if (type == -2)
						{
							DataStream.readBytes(input);
							DataStream.readBytes(input);
						}
						input.close();
					}
					else
					{
						// An empty download means the server had no file; the user stays in the
						// list.
						if (data.length == 0)
						{
							Dialog dialog = new Dialog(0, "失敗");
							{
								dialog.setMessage("ファイルが見つかりません。");
								dialog.show();
							}
							setMode(0);
							return true;
						}
						// Without the marker, the bytes are taken as one raw save record for the
						// first save slot.
						RecordStore.writeRecord(1, data);
						try
						{
							SaveDecoder decoder = new SaveDecoder(GameEngine.emptyStates, GameEngine.statusParams, GameEngine.monthlyGoals, GameEngine.goalNames, GameEngine.goalFlags);
							
							decoder.decode(data);
							
							gameState.systemData.values[6] = (decoder.date[0] * 100 * 100 + decoder.date[1] * 100 + decoder.date[2]);
							gameState.systemData.texts[4] = String.valueOf(decoder.money[0]);
							gameState.systemData.texts[2] = decoder.names[0];
							gameState.saveSystem();
						}
						catch (Exception e1) {}
					}
				}
				catch (Exception e1) {}
				
				Dialog dialog = new Dialog(0, "完了");
				{
					dialog.setMessage("受信完了しました。");
					dialog.show();
				}
				return cancel();
			}
			else
			{
				showMessage("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Touch cursors with id 0x20000 write the selected row; other fields pass to the superclass
	 * with low bits cleared.
	 */
	@Override
	public final void onOption(int field, int value) {
		switch (field & 0xFFFF0000) {
		case 131072:
			selected = value;
			break;
		default:
			super.onOption(field & 0xFFFF0000, value);
		}
	}
	
	@Override
	public final boolean close() {
		super.close();
		return true;
	}
	
	/**
	 * Worker body: transfers the queued chunks for the current mode and sets done before clearing
	 * worker. Any throwable leaves done false and keeps the remaining chunks for a retry.
	 */
	@Override
	public final void run()
	{
		try
		{
			// Waits briefly before the first request; an interrupt only shortens the wait.
			Thread.sleep(100L);
		}
		catch (InterruptedException ie) {}
		try
		{
			if (mode == 1)
			{
				String url = GameUrls.saveUrl + "&ver=127";
				// chunks is still non-null when retrying, so packing happens only on the first
				// attempt.
				if (chunks == null)
					buildChunks();
				while (chunks.size() > 0) {
					Object[] chunk = (Object[])chunks.elementAt(0);
					Network.request(url + "&file=" + chunk[1] + "&index=" + chunk[2] + "&date=(" + stamp + ")", (byte[])chunk[0], true);
					chunk[0] = null;
					// A chunk is dropped only after its request returns, so a failed one is first
					// in line on retry; clearing chunk[0] releases its bytes at once.
					chunks.removeElementAt(0);
				}
			}
			else if (mode == 2)
			{
				String url = GameUrls.saveUrl + "&ver=127&load=save.bin";
				if (chunks == null)
				{
					// The first request returns the file size as decimal text; a reply starting
					// with the two byte values 78 and 71 is treated as failure.
					byte[] head = Network.request(url + "&size=1", null, false);
					if ((1 < head.length) && (head[0] == 78) && (head[1] == 71))
						throw new IOException();
					int size = Integer.parseInt(new String(head));
					chunks = new Vector();
					// Splits the size into 51200-byte ranges: 120000 gives (0, 51200), (51200,
					// 51200) and (102400, 17600).
					for (int i = 0; i < size; i += 51200)
					{
						int len = i + 51200 > size ? size - i : 51200;
						chunks.add(new int[] { i, len });
					}
					chunkCount = chunks.size();
					data = new byte[size];
				}
				while (chunks.size() > 0)
				{
					int[] range = (int[])chunks.elementAt(0);
					byte[] part = Network.request(url + "&pos=" + range[0] + "&len=" + range[1], null, false);
					if ((1 < part.length) && (part[0] == 78) && (part[1] == 71))
						throw new IOException();
					// Each part is copied at its range offset, so ranges may arrive across several
					// attempts without shifting data.
					System.arraycopy(part, 0, data, range[0], part.length);
					chunks.removeElementAt(0);
				}
			}
			done = true;
		}
		catch (Throwable t)
		{
			done = false;
		}
		// Cleared last, after done is set, because update() reads done only once this is null.
		worker = null;
	}
	
	@Override
	public final String toString()
	{
		return "SpForm:" + mode;
	}
}
