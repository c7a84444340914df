package unnamed;

/** The initial scene handed to GameMidlet.createScreen. */
public final class Scene {
}
