package maps;

import java.util.Map;

/**
 * Helper for maps of states
 */
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * Get the state stored under a key, storing the given new state if there is none
     *
     * @param states   map of the states
     * @param key      key of the state
     * @param newState state to store if there is none
     * @param <K>      type of the keys
     * @param <V>      type of the states
     * @return the stored state
     */
    public static <K, V> V getOrCreateState(final Map<K, V> states, final K key, final V newState) {
        final V present = states.putIfAbsent(key, newState);

        return present != null ? present : newState;
    }
}
