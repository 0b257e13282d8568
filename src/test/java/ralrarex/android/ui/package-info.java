/**
 * Native graphics mode makes Robolectric really draw, so pixel checks read rendered bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package ralrarex.android.ui;

import org.robolectric.annotation.GraphicsMode;
