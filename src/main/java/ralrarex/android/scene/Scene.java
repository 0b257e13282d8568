package ralrarex.android.scene;

/** A scene of the game; the boot form creates one to load the class early. */
public final class Scene {
}
