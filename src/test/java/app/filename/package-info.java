/**
 * Robolectric's native graphics mode for every test in this package.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package app.filename;

import org.robolectric.annotation.GraphicsMode;
