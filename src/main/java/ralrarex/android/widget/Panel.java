package ralrarex.android.widget;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import java.util.Vector;

import ralrarex.android.ui.IApplication;

/**
 * A window of components over the game, driven from the game thread: update() opens it while it is closed and passes
 * the pressed buttons to onEvent. Pressing a button closes the window (the text fields keep their text); the next
 * update() opens it again.
 */
public class Panel {
	private final Vector<Component> components = new Vector<Component>();
	private final Vector<Object[]> events = new Vector<Object[]>();
	private boolean open;
	private AlertDialog window;

	public final void add(Component component) {
		component.panel = this;
		components.addElement(component);
	}

	public void update() {
		Object[][] pressed;
		synchronized (events) {
			pressed = events.toArray(new Object[events.size()][]);
			events.clear();
			if (pressed.length == 0 && !open) {
				open = true;
				final IApplication app = IApplication.getInstance();
				app.getHandler().post(new Runnable() {
					@Override
					public void run() {
						LinearLayout layout = new LinearLayout(app);
						layout.setOrientation(LinearLayout.VERTICAL);
						for (int i = 0; i < components.size(); i++) {
							layout.addView(components.elementAt(i).createView(app));
						}
						window = new AlertDialog.Builder(app).setView(layout).setCancelable(false).show();
					}
				});
			}
		}
		for (int i = 0; i < pressed.length; i++) {
			onEvent((Component) pressed[i][0], (Integer) pressed[i][1]);
		}
	}

	public void onEvent(Component source, int id) {
	}

	/** A button was pressed: called on the UI thread. */
	final void press(Component source, int id) {
		synchronized (events) {
			for (int i = 0; i < components.size(); i++) {
				if (components.elementAt(i) instanceof TextInput) {
					((TextInput) components.elementAt(i)).store();
				}
			}
			window.dismiss();
			open = false;
			events.add(new Object[] { source, id });
		}
	}
}
