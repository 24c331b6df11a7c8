/*
 * Holds a snippet string with integer x and y coordinates; LevelDefinition keeps these in an
 * array, and Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package de.peldatec.dungeoncrawl.android.data;

import lombok.Data;

@Data
public class MapSnippet {

  private String snippet;

  private int x;

  private int y;

}
