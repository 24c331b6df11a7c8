package de.peldatec.dungeoncrawl.android.meta;

/**
 * An entity that is identified by its name, such as every definition loaded from the game data.
 * The loaders index the entities by name and, if given, by alias.
 */
public interface NamedEntity {

    /**
     * Returns the name identifying the entity
     *
     * @return  name
     */
    String getName();

    /**
     * Returns a second name under which the entity is found
     *
     * @return  alias, {@code null} if there is none
     */
    String getAlias();
}
