/*
 * Shows fixed text in its panel's window: createView builds a TextView holding the text as
 * LocaleUtil translates it.
 */
package ralrarex.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ralrarex.android.util.LocaleUtil;

public final class Label extends Component {
	private final String text;

	public Label(String text) {
		this.text = text;
	}

	@Override
	View createView(Context context) {
		TextView view = new TextView(context);
		view.setText(LocaleUtil.translate(text));
		return view;
	}
}
