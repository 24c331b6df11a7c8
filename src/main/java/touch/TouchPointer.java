package touch;

/**
 * A pointer (finger) touching the game view; the touch tracker keeps one per pointer id
 */
public final class TouchPointer {
}
