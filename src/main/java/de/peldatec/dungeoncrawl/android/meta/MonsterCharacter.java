package de.peldatec.dungeoncrawl.android.meta;

import main.GameActivity;
import app.common.util.ServiceLocator;
import app.util.AppUtils;
import de.peldatec.dungeoncrawl.android.core.ActionConsumer;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.Optional;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Extends the AiControllableCharacter class with monster specific attributes.
 */
public class MonsterCharacter extends AiControllableCharacter {

    /**
     * Written after the superclass data on every save. deserializeFrom accepts any version from 3
     * up to this one and branches on it, so raise this whenever the layout in serializeTo changes.
     */
    private static final int SERIALIZATION_VERSION = 10;
    /**
     * Only the name of this record is written. It is looked up again by name on load, so it must
     * be set by the factory or deserializeFrom before the many getters that dereference it are
     * used.
     */
    private transient MonsterData monsterData;
    /**
     * name of weapon the monster has equipped
     */
    private String weaponName;
    /**
     * name of armor the monster has equipped
     */
    private String armorName;
    /**
     * name of secondary weapon the monster has equipped
     */
    private String secondaryWeaponName;
    /**
     * attack bonus for second weapon
     */
    private Integer secondaryAttackBonus;
    /**
     * name of shield the monster has equipped
     */
    private String shieldName;
    /**
     * base defense bonus of the monster
     */
    private int defenseBonus;
    /**
     * this is the number of game rounds a monster is alerted and will be mad to attack.
     * default is to be calm (= not alerted)
     */
    private int alertedRounds = 0;
    /**
     * this monster's current movement type
     */
    private MovementType movementType = MovementType.WALK;
    /**
     * set of spells this monster can use
     */
    private Set<Spell> spells = null;
    /**
     * how many game rounds a non-friendly monster will be alerted
     */
    public static final int ALERTED_ROUNDS_ENEMY = 10;
    /**
     * how many game rounds a friendly monster will be alerted
     */
    public static final int ALERTED_ROUNDS_FRIENDLY = 2;

    /**
     * grants the amount of XP for killing the monster to the given hero
     * @param hero
     */
    public static void grantKillXpTo(MonsterCharacter monster, final HeroSprite hero) {
        // Static entry point that reaches the private addKillXpTo.
        monster.addKillXpTo(hero);
    }

    /**
     * Gets a character instance filled with monster information
     *
     * @param game
     * @param data
     * @return
     */
    public static MonsterCharacter createForGameWithMonsterData(DungeonCrawlGame game, MonsterData data) {
        // Per-monster values are copied out of the data record into fields, so later changes such
        // as switchWeapons alter this instance and not the record.
        final MonsterCharacter ch = new MonsterCharacter();
        ch.setGame(game);
        ch.setMonsterData(data);
        ch.setHits(data.getHits());
        ch.setAttackBonus(data.getAttackBonus());
        ch.setDefenseBonus(data.getDefenseBonus());
        ch.setSecondaryAttackBonus(data.getSecondaryAttackBonus());
        ch.setSecondaryWeaponName(data.getSecondaryWeapon());
        ch.setWeaponName(data.getWeapon());
        ch.setArmorName(data.getArmor());
        ch.setLevel(data.getLevel());
        ch.setShieldName(data.getShieldType());
        ch.setMana(data.getMana());

        // A monster gets at most one spell from its data. Without one, spells stays null and
        // getSpells fills in an empty set later.
        if (data.getSpell() != null) {
            ch.setSpells(Collections.singleton(Spell.forName(data.getSpell())));
        }

        return ch;
    }

    /**
     * Grants the amount of XP for killing the monster to the given hero
     * @param hero
     */
    private void addKillXpTo(final HeroSprite hero) {
        hero.getCharacter().addXpFor(this);
    }

    private void setMonsterData(MonsterData monsterData) {
        this.monsterData = monsterData;
    }

    private void setSpells(Set<Spell> spells) {
        this.spells = spells;
    }

    /**
     * This character is alerted and will attack a hero character the next time
     */
    public void alert() {
        // This resets the count rather than adding to it. A second hit restarts it at 10 for an
        // enemy or 2 for a friendly monster, so it never stacks.
        this.alertedRounds = getAiType() == MonsterData.AiType.FRIENDLY ? ALERTED_ROUNDS_FRIENDLY : ALERTED_ROUNDS_ENEMY;
    }

    /**
     * Applies the given damage to this monster, alerting it and taking its immunities and resistances into account.
     *
     * @param damage the damage to apply
     * @param source
     * @return
     */
    @Override
    public Damage apply(Damage damage, final AttackSource source) {
        // Any hit alerts the monster, even when immunities reduce the damage to nothing.
        this.alert();

        Damage result = damage;

        // bleeding immunity
        if (getSpecialAbilities().contains(SpecialAbility.BLEEDING_IMMUNITY)) {
            // Immunity checks test the incoming damage, and each later step copies the running
            // result.
            if (damage.getBleeding() > 0) {
                result = Damage.copy(damage).withBleeding(0);
            }
        }

        // stun immunity
        if (getSpecialAbilities().contains(SpecialAbility.STUN_IMMUNITY)) {
            if (damage.getStun() > 0) {
                result = Damage.copy(result).withStun(0);
            }
        }

        // poison immunity
        if (getSpecialAbilities().contains(SpecialAbility.POISON_IMMUNITY)) {
            if (damage.getPoison() > 0) {
                result = Damage.copy(result).withPoison(0);
            }
        }
        // poison resistance
        if (getSpecialAbilities().contains(SpecialAbility.POISON_RESISTANCE)) {
            if (result.getPoison() > 0) {
                // Halves poison, rounding down but never below 1. For example, 7 becomes 3 and 1
                // stays 1.
                result = Damage.copy(result).withPoison(Math.max(1, result.getPoison() / 2));
            }
        }

        // Only bleeding, stun and poison are filtered here. Hits pass through to the superclass
        // unchanged.
        return super.apply(result, source);
    }

    @Override
    public void atEndOfGameRound() {
        // The superclass round handling runs first, then the count goes down. The isAlerted check
        // keeps it from going below 0. After alert(), an enemy stays alerted through 10 round
        // ends.
        super.atEndOfGameRound();

        // did we ever get alerted?
        if (this.isAlerted()) {
            // yes! reduce the alerted amount
            this.alertedRounds--;
        }
    }

    /**
     * Lets the character be calm
     */
    public void calmDown() {
        this.alertedRounds = 0;
    }

    /**
     * Check if a character has the skills needed to unlock/pick a lock
     *
     * @param sprite
     * @return
     */
    @Override
    public boolean canUnlock(final GameSprite sprite) {
        // The sprite is ignored. Whether a monster can unlock depends only on its intelligence.
        return getIntelligence().canUnlock;
    }

    /**
     * Reads the data for this Monster
     *
     * @param is
     * @throws IOException
     */
    @Override
    public void deserializeFrom(ObjectInputStream is) throws IOException {
        // Superclass data comes first in the stream, matching serializeTo.
        super.deserializeFrom(is);

        final int version = AppUtils.readSerialVersion(is);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());

        // serialization version less than 3 is not handled anymore
        if (version < 3) {
            throw new RuntimeException("Can't deserialize monsters with serialization version < 3");
        }

        // Only the monster's name is stored, and the record is looked up by it again.
        this.monsterData = MonsterData.forName(is.readUTF());

        // Versions before 8 stored an int here. It is read and dropped to keep the stream aligned.
        if (version < 8) {
            is.readInt();
        }
        this.movementType = MovementType.valueOf(is.readUTF());

        // Saves older than 9 have no weapon or armor fields, so these stay null and the getters
        // fall back to the bare-fist and no-armor records. From 9 on, a false flag means no name
        // was written, and the name stays null as it was when saved.
        if (version >= 9) {
            if (is.readBoolean()) {
                weaponName = is.readUTF();
            } else {
                weaponName = null;
            }
            if (is.readBoolean()) {
                armorName = is.readUTF();
            } else {
                armorName = null;
            }
        }

        // Each optional field is a presence flag followed by the value only when the flag is true,
        // mirroring serializeTo.
        if (version >= 4) {
            if (is.readBoolean()) {
                this.secondaryAttackBonus = is.readInt();
            }
            if (is.readBoolean()) {
                this.secondaryWeaponName = is.readUTF();
            }
            if (is.readBoolean()) {
                this.shieldName = is.readUTF();
            }
        }
        if (version >= 5) {
            // Before version 5 the defense bonus keeps its default of 0.
            this.defenseBonus = is.readInt();
        }

        // skip data of older versions that is no longer used
        if (version >= 6 && version < 8) {
            // Versions 6 and 7 wrote one more string here, which is read and discarded.
            is.readUTF();
        }

        // Version 7 alone wrote a second obsolete string.
        if (version == 7) {
            is.readUTF();
        }

        // Older saves load with alertedRounds at 0, i.e. calm.
        if (version >= 10) {
            // this is the number of game rounds we are alerted and will be mad to attack
            this.alertedRounds = is.readInt();
        }
    }

    @Override
    public MonsterData.AiType getAiType() {
        return getMonsterData().getAiType();
    }

    /**
     * Gets the number of rounds this monster is alerted
     *
     * @return
     */
    public int getAlertedRounds() {
        return alertedRounds;
    }

    @Override
    public ArmorData getArmorData() {
        // A null or unknown armor name falls back to the "No Armor" record.
        final ArmorData res = ArmorData.forName(getArmorName() == null ? "No Armor" : getArmorName());

        return (res == null ? ArmorData.forName("No Armor") : res);
    }

    /**
     * gets the name of the armor the monster has equipped
     *
     * @return
     */
    public String getArmorName() {
        return armorName;
    }

    @Override
    public int getBaseDefenseBonus() {
        return defenseBonus;
    }

    @Override
    public BodySize getBodySize() {
        return getMonsterData().getBodySize();
    }

    /**
     * Gets the specified Intelligence
     *
     * @return
     */
    @Override
    public Intelligence getIntelligence() {
        return getMonsterData().getIntelligence();
    }

    public int getKillXp() {
        return getMonsterData().getKillXp();
    }

    @Override
    public String getL10NName() {
        return getL10NNameFor(getType());
    }

    /**
     * Fetches the localized name for the given monster type
     *
     * @return
     */
    public String getL10NNameFor(final String monsterTye) {
        // Needs a GameActivity registered in ServiceLocator.
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(monsterTye, "monster_");
    }

    /**
     * Gets the MonsterData instance specifying this Monster
     *
     * @return
     */
    public MonsterData getMonsterData() {
        return monsterData;
    }

    /**
     * Gets the type of this monster
     *
     * @return
     */
    public MonsterData.MonsterType getMonsterType() {
        return getMonsterData().getMonsterType();
    }

    @Override
    public MovementType getMovementType() {
        return movementType;
    }

    /**
     * Gets the name of the character to be used as an internal identifier
     *
     * @return
     */
    @Override
    public String getName() {
        // The name is the type, so all monsters of one type share this identifier.
        return getType();
    }

    @Override
    public Integer getSecondaryAttackBonus() {
        return secondaryAttackBonus;
    }

    @Override
    public Weapon getSecondaryWeapon() {
        final WeaponData weap = getSecondaryWeaponData();

        // Returns null when there is no secondary weapon, or when its name matches no record.
        return (weap == null ? null : Weapon.createFrom(weap));
    }

    @Override
    public WeaponData getSecondaryWeaponData() {
        return (getSecondaryWeaponName() == null ? null : WeaponData.forName(getSecondaryWeaponName()));
    }

    /**
     * gets the name of the secondary weapon the monster has equipped
     *
     * @return
     */
    public String getSecondaryWeaponName() {
        return secondaryWeaponName;
    }

    @Override
    public ShieldData getShieldData() {
        // A null or unknown shield name falls back to the "No Shield" record.
        final ShieldData res = ShieldData.forName(getShieldName() == null ? "No Shield" : getShieldName());

        return (res == null ? ShieldData.forName("No Shield") : res);
    }

    /**
     * gets the name of the shield the monster has equipped
     *
     * @return
     */
    public String getShieldName() {
        return shieldName;
    }

    @Override
    public Collection<SpecialAbility> getSpecialAbilities() {
        return getMonsterData().getSpecialAbilities();
    }

    /**
     * Spells are not serialized. After loading, the set is rebuilt lazily from the monster data,
     * which must already be set.
     */
    public Set<Spell> getSpells() {
        if (spells == null) {
            if (monsterData.getSpell() != null) {
                spells = Collections.singleton(Spell.forName(monsterData.getSpell()));
            } else {
                spells = Collections.emptySet();
            }
        }
        return spells;
    }

    /**
     * Gets the type of the character to be used as an internal identifier
     *
     * @return
     */
    public String getType() {
        return getMonsterData().getName();
    }

    @Override
    public WeaponData getWeaponData() {
        // A null or unknown weapon name falls back to the "Bare Fist" record.
        final WeaponData res = WeaponData.forName(getWeaponName() == null ? "Bare Fist" : getWeaponName());

        return (res == null ? WeaponData.forName("Bare Fist") : res);
    }

    /**
     * gets the name of the weapon the monster has equipped
     *
     * @return
     */
    public String getWeaponName() {
        return weaponName;
    }

    /**
     * True only when a secondary weapon exists and it is a magic bolt.
     */
    public boolean hasSecondaryBoltWeapon() {
        final WeaponData weaponData = getSecondaryWeaponData();

        return (weaponData != null && weaponData.isMagicBolt());
    }

    @Override
    public boolean isAlerted() {
        return alertedRounds > 0;
    }

    @Override
    public void onCharacterDeath() {
        // Superclass death handling runs before XP is granted. No XP is granted when the game has
        // no hero sprite.
        super.onCharacterDeath();

        // add XP to the hero who killed us
        Optional.ofNullable(getGame().getHeroSprite()).ifPresent(new ActionConsumer(this, 5));
    }

    /**
     * Writes the data for this Monster
     *
     * @param os
     * @throws IOException
     */
    @Override
    public void serializeTo(ObjectOutputStream os) throws IOException {
        // The order here must match what deserializeFrom reads for the current version. It is:
        // superclass data, version, monster name, movement type, flagged optional fields, defense
        // bonus, alerted rounds.
        super.serializeTo(os);

        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);

        os.writeUTF(getMonsterData().getName());
        os.writeUTF(movementType.name());

        // A presence flag is written before each nullable field, and the value only when it is
        // non-null.
        os.writeBoolean(weaponName != null);
        if (weaponName != null) {
            os.writeUTF(this.weaponName);
        }
        os.writeBoolean(this.armorName != null);
        if (armorName != null) {
            os.writeUTF(this.armorName);
        }
        os.writeBoolean(this.secondaryAttackBonus != null);
        if (secondaryAttackBonus != null) {
            os.writeInt(this.secondaryAttackBonus);
        }
        os.writeBoolean(this.secondaryWeaponName != null);
        if (secondaryWeaponName != null) {
            os.writeUTF(this.secondaryWeaponName);
        }
        os.writeBoolean(this.shieldName != null);
        if (shieldName != null) {
            os.writeUTF(this.shieldName);
        }
        os.writeInt(this.defenseBonus);
        os.writeInt(this.alertedRounds);
    }

    /**
     * sets the name of the monster's armor
     *
     * @param armorName
     */
    public void setArmorName(String armorName) {
        this.armorName = armorName;
    }

    public void setDefenseBonus(int defenseBonus) {
        this.defenseBonus = defenseBonus;
    }

    public void setMovementType(MovementType movementType) {
        this.movementType = movementType;
    }

    public void setSecondaryAttackBonus(Integer secondaryAttackBonus) {
        this.secondaryAttackBonus = secondaryAttackBonus;
    }

    /**
     * sets the name of the monster's secondary weapon
     *
     * @param weaponName
     */
    public void setSecondaryWeaponName(String weaponName) {
        this.secondaryWeaponName = weaponName;
    }

    /**
     * sets the name of the monster's shield
     *
     * @param shieldName
     */
    public void setShieldName(String shieldName) {
        this.shieldName = shieldName;
    }

    /**
     * sets the name of the monster's primary weapon
     *
     * @param weaponName
     */
    public void setWeaponName(String weaponName) {
        this.weaponName = weaponName;
    }

    @Override
    public void switchWeapons() {
        // modify the defense bonus if our hand requirements change
        if (getShieldName() != null) {
            // fetch the weapons before and after switching
            final WeaponData weaponBefore = getWeaponData();
            // With a shield, the shield's modifier is added when going from a two-handed to a
            // one-handed weapon and removed going the other way. For example, base 2 with shield
            // modifier 1 becomes 3.
            final WeaponData weaponAfter = getSecondaryWeaponData();
            final ShieldData shield = ShieldData.forName(getShieldName());

            // if we switch from two handed to one handed we need to increase defense bonus
            if (weaponBefore.getNumHandsRequiredFor(this) == 2 && weaponAfter.getNumHandsRequiredFor(this) == 1) {
                setDefenseBonus(getBaseDefenseBonus() + shield.getDefenseMod());
            }
            // if we switch from one handed to two handed we need to decrease defense bonus
            else if (weaponBefore.getNumHandsRequiredFor(this) == 1 && weaponAfter.getNumHandsRequiredFor(this) == 2) {
                setDefenseBonus(getBaseDefenseBonus() - shield.getDefenseMod());
            }
        }

        // switch the weapon
        final String newSecondaryWeaponName = getWeaponName();
        setWeaponName(getSecondaryWeaponName());
        // Names are swapped before the bonuses and before the loaded flag is set, because that
        // flag reads the new primary weapon.
        setSecondaryWeaponName(newSecondaryWeaponName);

        // switch attack bonuses
        final int newSecondaryAttackBonus = getBaseAttackBonus();

        // The old primary bonus becomes the secondary one.
        setAttackBonus(getSecondaryAttackBonus());
        setSecondaryAttackBonus(newSecondaryAttackBonus);

        // set weapon loaded only when equipping non-missile weapon
        setWeaponLoaded(!getWeaponData().isMissileWeapon());
    }

    @Override
    public MonsterSprite getSprite() {
        // Assumes the sprite attached to a monster is always a MonsterSprite.
        return (MonsterSprite) super.getSprite();
    }
}
