package ralrarex.android.scene;

/**
 * Something with numbered settings, such as a form: the menu items read and write its slots
 * (the key in the high 16 bits, 0x20000 the cursor and so on).
 */
public interface GameObject {
	int getSettingValue(int id, int defVal);

	void onOption(int id, int value);
}
