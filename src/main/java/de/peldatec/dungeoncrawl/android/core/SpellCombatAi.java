/*
 * Chooses combat spells for a hero by a fixed variant number, overriding the HeroCombatPlanner
 * hooks for attacking, defending, moving, rating attack chance and reach. Each hook switches on
 * the variant. Some variants replace the planner's behaviour entirely and return null when no
 * spell applies, while others fall through to the superclass. Every spell choice builds a
 * SpellCastAction and returns it only when isPossible reports true, so a null result means no
 * spell was chosen. Spells are looked up by name through Spell.forName on each call.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.DisplacementEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyAuraEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.LuckEffect;
import de.peldatec.dungeoncrawl.android.effect.PoisonedWeaponEffect;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.common.util.Point2;
import app.spell.AiAction;
import app.spell.SpellCastAction;

/**
 * Spell-based hero combat AIs
 * 
 */
public final class SpellCombatAi extends HeroCombatPlanner {

    /**
     * Selects the spell set: variant 0 uses Holy Aura and Holy Weapon, 1 uses Poisoned Weapon and
     * Teleport, 2 uses Precise Shot and Luck, and 3 uses Firebolt and Displacement. Values outside
     * 0 to 3 use the planner's attack, move and reach together with the Displacement branches.
     */
    public final int variant;

    public SpellCombatAi(DungeonCrawlGame game, int variant) {
        super(game);

        this.variant = variant;
    }

    @Override
    public AiAction tryAttack(HeroSprite heroSprite) {
        // Variants 2 and 3 always return from here, possibly with null, and never use the base
        // attack. Other variants defer to HeroCombatPlanner.
        switch (variant) {
            case 2:
                final PlayerCharacter hero = heroSprite.getCharacter();
                final Point2 heroLocation = heroSprite.getTileLocation();
                final MonsterSprite monsterSprite = heroSprite.getHeroCombatAiContext().getFirstSeenEnemy();
                final Spell preciseShot = Spell.forName("Precise Shot");
                final double distance = heroLocation.distanceTo(monsterSprite.getTileLocation());
                final Weapon weapon = hero.getWeapon();

                // if we have a missile weapon and can reach the monster with it
                if (weapon.getWeaponData().getRange() >= distance && weapon.getWeaponData().isMissileWeapon()) {
                    final SpellCastAction preciseShotAction = SpellCastAction.create(heroSprite, preciseShot, monsterSprite);

                    // The skill bonus threshold of 40 holds the shot back until the hero is
                    // trained in it. Failing either check returns null rather than a base attack.
                    if (hero.getSkillBonusFor(preciseShot) >= 40 && preciseShotAction.isPossible()) {
                        return preciseShotAction;
                    }
                }
                return null;
            case 3:
                final PlayerCharacter hero2 = heroSprite.getCharacter();
                final Point2 heroLocation2 = heroSprite.getTileLocation();
                final MonsterSprite monsterSprite2 = heroSprite.getHeroCombatAiContext().getFirstSeenEnemy();
                final Spell firebolt = Spell.forName("Firebolt");
                final double distance2 = heroLocation2.distanceTo(monsterSprite2.getTileLocation());

                // if we can't reach the monster with our weapon
                // or if we are more skilled in Firebolt
                if (hero2.getWeapon().getWeaponData().getRange() < distance2 || hero2.getAttackBonus() < hero2.getSkillBonusFor(firebolt)) {
                    final SpellCastAction fireboltAction = SpellCastAction.create(heroSprite, firebolt, monsterSprite2);

                    // Below a Firebolt skill bonus of 20, or when the cast is not possible, this
                    // variant returns null and does not attack with the weapon.
                    if (hero2.getSkillBonusFor(firebolt) >= 20 && fireboltAction.isPossible()) {
                        return fireboltAction;
                    }
                }
                return null;
        }

        return super.tryAttack(heroSprite);
    }

    @Override
    public AiAction tryDefensiveAction(HeroSprite heroSprite) {
        switch (variant) {
            case 0:
                final PlayerCharacter hero = heroSprite.getCharacter();
                // try casting holy aura
                if (!hero.hasEffectOfType(HolyAuraEffect.class)) {
                    final SpellCastAction holyAura = SpellCastAction.create(heroSprite, Spell.forName("Holy Aura"), heroSprite);

                    if (holyAura.isPossible()) {
                        return holyAura;
                    }
                }

                // try casting holy weapon
                if (!hero.hasEffectOfType(HolyWeaponEffect.class) && hero.getWeaponData().isMeleeWeapon()) {
                    final SpellCastAction holyweapon = SpellCastAction.create(heroSprite, Spell.forName("Holy Weapon"), heroSprite);

                    if (holyweapon.isPossible()) {
                        return holyweapon;
                    }
                }
                break;
            case 1:
                final PlayerCharacter hero2 = heroSprite.getCharacter();

                if (!hero2.hasEffectOfType(PoisonedWeaponEffect.class) && hero2.getWeaponData().isMeleeWeapon()) {
                    final SpellCastAction poisonedWeapon = SpellCastAction.create(heroSprite, Spell.forName("Poisoned Weapon"), heroSprite);

                    if (poisonedWeapon.isPossible()) {
                        final MonsterSprite nearestEnemy = heroSprite.getHeroCombatAiContext().getFirstSeenEnemy();

                        // The buff is withheld only when an enemy is seen, that enemy has poison
                        // immunity, and monsterLoreCheck succeeds for the hero. With no enemy in
                        // sight, or with an immunity the check does not reveal, it is still cast.
                        if (nearestEnemy == null || !((MonsterCharacter) nearestEnemy.getCharacter()).getSpecialAbilities().contains(SpecialAbility.POISON_IMMUNITY) || !monsterLoreCheck(hero2, nearestEnemy)) {
                            return poisonedWeapon;
                        }
                    }
                }
                break;
            case 2:
                final PlayerCharacter hero3 = heroSprite.getCharacter();

                // try casting luck
                if (!hero3.hasEffectOfType(LuckEffect.class)) {
                    final SpellCastAction luck = SpellCastAction.create(heroSprite, Spell.forName("Luck"), heroSprite);

                    if (luck.isPossible()) {
                        return luck;
                    }
                }
                break;
            default:
                final PlayerCharacter hero4 = heroSprite.getCharacter();
                // try casting displacement
                if (!hero4.hasEffectOfType(DisplacementEffect.class)) {
                    final SpellCastAction displacement = SpellCastAction.create(heroSprite, Spell.forName("Displacement"), heroSprite);

                    if (displacement.isPossible()) {
                        return displacement;
                    }
                }
        }

        // Reached when the chosen buff is already active or not possible. Unlike tryAttack and
        // tryDirectMove, no variant defers to the planner here.
        return null;
    }

    @Override
    public AiAction tryDirectMove(HeroSprite heroSprite, Point2 destination) {
        switch (variant) {
            case 1:
                // check if a teleportation is necessary
                if (Math.sqrt(heroSprite.getTileLocation().squaredDistanceTo(destination)) >= 2 && !heroSprite.getCharacter().isStunned()) {
                    // try with Teleport
                    final SpellCastAction teleportAction = SpellCastAction.create(heroSprite, Spell.forName("Teleport"), destination);

                    if (teleportAction.isPossible()) {
                        return teleportAction;
                    }
                }
                // Variant 1 returns null here instead of the planner's direct move whenever
                // Teleport is not chosen.
                return null;
        }

        return super.tryDirectMove(heroSprite, destination);
    }

    /**
     * Determine the bonus derived from the skill in the spells the hero would cast in this AI
     *
     * @param heroSprite the hero in question
     * @return level bonus for the spell skill
     */
    @Override
    public double getAttackChance(HeroSprite heroSprite) {
        final Spell spell;

        switch (variant) {
            case 0:
                final Spell holyAura = Spell.forName("Holy Aura");
                final int holyAuraLevel = heroSprite.getCharacter().getSkillBonusFor(holyAura);
                final Spell holyWeapon = Spell.forName("Holy Weapon");
                final int holyWeaponLevel = heroSprite.getCharacter().getSkillBonusFor(holyWeapon);
                // Integer division truncates the average, so bonuses 15 and 20 give 35 / 2 = 17
                // before levelBonusFor.
                return levelBonusFor((holyWeaponLevel + holyAuraLevel) / 2);
            case 1:
                spell = Spell.forName("Poisoned Weapon");
                break;
            case 2:
                spell = Spell.forName("Luck");
                break;
            default:
                spell = Spell.forName("Displacement");
        }

        // Variant 3 reaches this line through default and rates Displacement, not Firebolt.
        return levelBonusFor(heroSprite.getCharacter().getSkillBonusFor(spell));
    }

    @Override
    public boolean hasSpecialReach(HeroSprite heroSprite) {
        switch (variant) {
            case 3:
                final PlayerCharacter hero2 = heroSprite.getCharacter();
                final Spell firebolt = Spell.forName("Firebolt");

                // The comparison is strict, so equal Firebolt and attack bonuses report no special
                // reach.
                return hero2.getSkillBonusFor(firebolt) > hero2.getAttackBonus();
        }

        return super.hasSpecialReach(heroSprite);
    }
}
