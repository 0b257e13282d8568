package ralrarex.android.ui;

/** A user-interface element; the boot form creates one to load the class early. */
public final class UiElement {
}
