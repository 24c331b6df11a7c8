package de.peldatec.dungeoncrawl.android.data;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class LevelDefinition {

  /**
   * Map of all levels.
   */
  @SuppressLint("UseSparseArrays")
  private static final Map<Integer, LevelDefinition> levelValues = new HashMap<>();

  /**
   * Level number
   */
  private int level;
  /**
   * The name of the map for the level
   */
  private String map;

  /**
   * Special locations of the level
   */
  private SpecialLocation[] specialLocations;
  /**
   * Additional map snippets
   */
  private MapSnippet[] snippets;

  /**
   * Jackson maps an integer to a registered definition, so an unregistered level yields null.
   */
  @JsonCreator
  public static LevelDefinition forLevel(final Integer level) {
    return getLevelValues().get(level);
  }

  public static Map<Integer, LevelDefinition> getLevelValues() {
    return levelValues;
  }
}
