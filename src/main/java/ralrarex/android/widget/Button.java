/*
 * Maps an Android button to a component: createView builds it with the translated label and
 * listens to it, so a click calls the panel's press with event 1.
 */
package ralrarex.android.widget;

import android.content.Context;
import android.view.View;

import ralrarex.android.util.LocaleUtil;

/** A button; pressing it sends the panel the event 1. */
public final class Button extends Component implements View.OnClickListener {
	private final String label;

	public Button(String label) {
		this.label = label;
	}

	@Override
	View createView(Context context) {
		android.widget.Button view = new android.widget.Button(context);
		view.setText(LocaleUtil.translate(label));
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		panel.press(this, 1);
	}
}
