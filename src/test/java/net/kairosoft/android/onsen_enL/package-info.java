/**
 * Runs this package's Robolectric tests with native graphics rendering.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package net.kairosoft.android.onsen_enL;

import org.robolectric.annotation.GraphicsMode;
