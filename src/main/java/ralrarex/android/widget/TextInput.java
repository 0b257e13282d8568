package ralrarex.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/** A one-line text field; text is what it holds when a button of the window was pressed. */
public final class TextInput extends Component {
	public String text;

	private EditText view;

	public TextInput(String text) {
		this.text = text;
	}

	@Override
	View createView(Context context) {
		view = new EditText(context);
		view.setSingleLine();
		view.setText(text);
		return view;
	}

	/** Takes the typed text; called on the UI thread. */
	void store() {
		text = view.getText().toString();
	}
}
