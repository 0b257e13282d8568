/**
 * Native graphics: bitmaps hold real pixels and text is really measured.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package ralrarex.android.task;

import org.robolectric.annotation.GraphicsMode;
