/*
 * Tests stream elements against a shared candidate list: mode 0 treats each element as a Point2
 * and checks list membership by equals, and any other mode passes it as a Map.Entry, with the
 * list, to DungeonMap.matchesCandidate.
 */
package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Point2;

import java.util.function.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks elements against a list of candidates.
 */
public final class CandidatePredicate implements Predicate {
    public final int mode;
    public final List candidates;

    /**
     * The list is kept by reference, so later changes by the caller affect what test sees.
     */
    public CandidatePredicate(final int mode, final ArrayList candidates) {
        this.mode = mode;
        this.candidates = candidates;
    }

    @Override
    public boolean test(final Object o) {
        switch (this.mode) {
            case 0:
                return this.candidates.contains((Point2) o);
        }

        return DungeonMap.matchesCandidate(this.candidates, (Map.Entry) o);
    }
}
