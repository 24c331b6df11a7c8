/*
 * Bundles the outcome of one damage event into a single value. Lombok builds a constructor taking
 * the two @NonNull fields, which rejects null, and another that also takes source.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.meta.ActionResult;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Data type with all results of a damage
 *
 */
@Data
@RequiredArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public final class DamageResult {

    @NonNull
    public final GameCharacter victim;
    @NonNull
    public final ActionResult vitalityChange;
    /**
     * May stay null when the shorter constructor is used.
     */
    public NamedEntity source;

    @Override
    public String toString() {
        return "DamageHandler.DamageResult(victim=" + victim + ", vitalityChange=" + vitalityChange + ", source=" + source + ")";
    }

}
