/**
 * Runs this package's Robolectric tests with native graphics rendering.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package ralrarex.android.io;

import org.robolectric.annotation.GraphicsMode;
