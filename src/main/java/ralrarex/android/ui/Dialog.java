package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ralrarex.android.util.LocaleUtil;

/**
 * A message box that the user answers while the calling (game) thread waits in show(). Types 0 (information),
 * 1 (warning) and 2 (error) have an OK button, answered 1; type 3 asks a question: Yes answers 4, No 8. The title,
 * message and buttons are shown in the device's language (LocaleUtil.translate).
 */
public final class Dialog implements DialogInterface.OnClickListener {
	private final int type;
	private final String title;
	private String message = "";
	private int answer;

	public Dialog(int type, String title) {
		this.type = type;
		this.title = LocaleUtil.translate(title);
	}

	public void setMessage(String message) {
		this.message = LocaleUtil.translate(message);
	}

	/** Opens the box on the UI thread and returns the answer, or 0 when the waiting thread is interrupted. */
	public int show() {
		final IApplication app = IApplication.getInstance();
		app.getHandler().post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(app).setTitle(LocaleUtil.translate(title))
						.setMessage(LocaleUtil.translate(message)).setCancelable(false);
				if (type == 3) {
					builder.setPositiveButton(LocaleUtil.translate("はい"), Dialog.this);
					builder.setNegativeButton(LocaleUtil.translate("いいえ"), Dialog.this);
				} else {
					builder.setPositiveButton("OK", Dialog.this);
				}
				builder.show();
			}
		});
		synchronized (this) {
			try {
				while (answer == 0) {
					wait();
				}
			} catch (InterruptedException e) {
			}
			return answer;
		}
	}

	@Override
	public synchronized void onClick(DialogInterface dialog, int which) {
		answer = type != 3 ? 1 : which == DialogInterface.BUTTON_POSITIVE ? 4 : 8;
		notifyAll();
	}

	/** Draws the open box over the frame: nothing, as the box is a window of its own. */
	public static void drawActive(Graphics g) {
	}
}
