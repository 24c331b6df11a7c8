package de.peldatec.dungeoncrawl.android.data;

/**
 * Defines the rarity of an item and the minimum dungeon level it may appear on
 */
public interface ItemRarity {
  enum DecreasingWithLevel implements ItemRarity {
    A(1.00f, 0), B(1 / 2f, 0), C(0.3f, 2), D(1 / 5f, 5), E(1 / 10f, 10), F(1 / 20f, 15), G(1 / 40f, 20), H(1 / 100f, 30), I(1 / 200f, 40), NONE(0.0f, Integer.MAX_VALUE);

    private final float chance;
    private final int minimumDungeonLevel;

    DecreasingWithLevel(final float chance, final int minimumDungeonLevel) {
      this.chance = chance;
      this.minimumDungeonLevel = minimumDungeonLevel;
    }

    @Override
    public float getChance() {
      return chance;
    }

    @Override
    public int getMinimumDungeonLevel() {
      return minimumDungeonLevel;
    }
  }

  enum IncreasingWithLevel implements ItemRarity {
    /**
     * These chances rise from 1.0 to 1.8, so unlike DecreasingWithLevel they are not bounded to
     * 0..1.
     */
    A(1.0f, 0), B(1.1f, 0), C(1.2f, 2), D(1.3f, 5), E(1.4f, 10), F(1.5f, 15), G(1.6f, 20), H(1.7f, 30), I(1.8f, 40), NONE(0.0f, Integer.MAX_VALUE);

    private final float chance;
    private final int minimumDungeonLevel;

    IncreasingWithLevel(final float chance, final int minimumDungeonLevel) {
      this.chance = chance;
      this.minimumDungeonLevel = minimumDungeonLevel;
    }

    @Override
    public float getChance() {
      return chance;
    }

    @Override
    public int getMinimumDungeonLevel() {
      return minimumDungeonLevel;
    }
  }

  /**
   * Get the chance of an item to appear with the given rarity
   *
   * @return chance
   */
  float getChance();

  /**
   * Get minimum dungeon level for item to appear
   *
   * @return minimum dungeon level
   */
  int getMinimumDungeonLevel();
}
