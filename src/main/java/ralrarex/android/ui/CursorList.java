package ralrarex.android.ui;

/** The cursors of the menu screen, handed to the Graphics its forms draw with (Graphics.setCursorList). */
public final class CursorList {
}
