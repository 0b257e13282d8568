/*
 * Drives the name-entry dialog end to end under Robolectric. The dialog runs on its own game
 * thread, while the test thread pumps the main looper, finds the views of each window the dialog
 * opens and clicks them. Every button press closes the window. An invalid name therefore brings up
 * a message box, and answering that box brings up a fresh input window; next() waits for whichever
 * of these comes, or for the dialog to return. The volatile result field is how the game thread
 * hands back the name.
 */
package app.filename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.records.IntTable;
import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.FileArchive;
import ralrarex.android.util.StringUtil;

@RunWith(RobolectricTestRunner.class)
public class FileNameInputDialogTest {
	public static class App extends IApplication {
	}

	/**
	 * setup() takes the activity through create, start and resume before any dialog is shown; the
	 * ScreenManager is built over that activity.
	 */
	private final ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
	private final ScreenManager view = new ScreenManager(controller.get());
	/**
	 * Written by the game thread and polled by the test thread, hence volatile; it stays null
	 * until showDialog has returned.
	 */
	private volatile String[] result;

	@After
	public void tearDown() {
		// Takes the activity through to destroyed so that no test leaves it running.
		controller.pause().stop().destroy();
	}

	/** Shows the dialog on a game thread. */
	private void show(final FileNameInputDialog dialog) {
		result = null;
		new Thread() {
			@Override
			public void run() {
				// showDialog blocks this thread until a name is accepted; wrapping the return in
				// an array means that a null name still reads as returned.
				result = new String[] { dialog.showDialog(view) };
			}
		}.start();
	}

	/** Lets the game thread run until a window other than last is open, or the dialog has returned (null). */
	private AlertDialog next(AlertDialog last) throws InterruptedException {
		// Polls for up to five seconds, sleeping 2 ms between rounds, so a game thread that
		// neither returns nor opens a window fails the test instead of hanging it.
		for (long deadline = System.currentTimeMillis() + 5000; System.currentTimeMillis() < deadline; ) {
			// Runs what the game thread posted to the main looper, such as the Runnable in which
			// Panel builds and shows its window.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
			// The result is checked before the window, so a dialog that has returned ends the wait
			// even while some window is still showing.
			if (result != null) {
				return null;
			}
			// The window passed as last is the one just closed by a press, so only a different,
			// showing window counts as the next step.
			if (window != null && window != last && window.isShowing()) {
				return window;
			}
			Thread.sleep(2);
		}
		throw new AssertionError("nothing happened");
	}

	private static View find(View view, Class<?> type, String text) {
		// The cast to Button happens only when a text is given, and callers give one only when
		// they look for a Button; a null text takes the first view of the type.
		if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
			return view;
		}
		// Depth-first over the children, returning the first match found.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Types the text into the window and presses 決定 (OK); returns the message box or null when the dialog returned. */
	private AlertDialog enter(AlertDialog window, String text) throws InterruptedException {
		View root = window.getWindow().getDecorView();
		((EditText) find(root, EditText.class, null)).setText(text);
		// The click closes the input window, as every press of a Panel button does.
		find(root, Button.class, "OK").performClick();
		return next(window);
	}

	/** Reads the message box, answers it and returns the input window opened again. */
	private AlertDialog answer(AlertDialog box, String expected) throws InterruptedException {
		// The assertion message is the box's own text, so a failure shows what the box actually
		// said.
		assertTrue(shadowOf(box).getMessage().toString(), shadowOf(box).getMessage().toString().contains(expected));
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return next(box);
	}

	/** The title and buttons in English from the string table (the device's language); the name as it is. */
	@Test
	public void unchangedTextGivesTheDefaultAndAValidNewNameIsMarked() throws Exception {
		// Fills the string table from strtbl.txt in the archive held in record 0 of store 1, so
		// that LocaleUtil.translate can find English text under the test's locale.
		IntTable.nameTable = StringUtil.readLines(new FileArchive(RecordStore.open(1).read(0)), "strtbl.txt");
		show(new FileNameInputDialog("施設の名前変更", "湯の宿", (byte) 10));
		AlertDialog window = next(null);
		View root = window.getWindow().getDecorView();
		// The title is the first view of the layout that holds the EditText.
		assertEquals("Rename facility", ((TextView) ((ViewGroup) find(root, EditText.class, null).getParent()).getChildAt(0)).getText().toString());
		assertEquals("湯の宿", ((EditText) find(root, EditText.class, null)).getText().toString());
		assertTrue(find(root, Button.class, "Back") != null);
		find(root, Button.class, "OK").performClick();
		next(window);
		// Pressing OK on the unchanged default returns it as it is, with no trailing mark.
		assertEquals("湯の宿", result[0]);

		show(new FileNameInputDialog("名前", "湯の宿"));
		window = next(window);
		// Eight full-width characters are refused with a message naming 14; each refusal is
		// answered and the input window reopens for the next try.
		window = answer(enter(window, "あいうえおかきく"), "14");
		window = answer(enter(window, "a/b"), "/ | < >");
		// For an empty name, the message contains the title passed as the dialog's first argument.
		window = answer(enter(window, ""), "名前");
		enter(window, "abcdefgｱｲｳｴｵｶｷ");
		// Fourteen half-width characters pass the length check that eight full-width ones failed,
		// and an accepted new name comes back with a trailing backspace character.
		assertEquals("abcdefgｱｲｳｴｵｶｷ\b", result[0]);

		// the maximum length given
		show(new FileNameInputDialog("名前", "湯の宿", (byte) 4));
		// With a limit of 4 passed in, five characters are refused with a message naming 4, while
		// four characters are accepted.
		window = answer(enter(next(window), "abcde"), "4");
		enter(window, "abcd");
		assertEquals("abcd\b", result[0]);
	}
}
