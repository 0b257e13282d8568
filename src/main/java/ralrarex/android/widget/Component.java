package ralrarex.android.widget;

import android.content.Context;
import android.view.View;

/** A part of a Panel's window. */
public abstract class Component {
	Panel panel;

	/** The component's view in the window; called on the UI thread. */
	abstract View createView(Context context);
}
