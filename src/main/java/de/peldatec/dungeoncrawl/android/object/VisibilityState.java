package de.peldatec.dungeoncrawl.android.object;

/**
 * How well an enemy must be perceived to count as detected: only seen, or also heard or well visible.
 */
public enum VisibilityState {
    SEEN, SEEN_OR_HEARD_OR_VISIBILITY
}
