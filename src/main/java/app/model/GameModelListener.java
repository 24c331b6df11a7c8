package app.model;

/**
 * A listener the game engine keeps to tell about changes of the game, such as the game being over
 */
public interface GameModelListener {
}
