/*
 * Formats localized messages about damage, healing, mana changes, wall searches and spell casts,
 * and appends them to the game's log. The instance methods fetch the log from the game on each
 * call and drop the message when it is null. They hand the text to LogEntryConsumer or
 * LogStyledEntryConsumer along with an integer flag. The static entry points each pass straight
 * through to GameLog.addLogEntry.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.ActionResult;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.ManaChange;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import main.GameActivity;
import app.common.util.ServiceLocator;

import java.util.Optional;

/**
 * Writes messages to the game log
 */
public final class LogMessageWriter {

  /**
   * Supplies both the localized format strings and the log; the log is never cached here.
   */
  public final DungeonCrawlGame game;

  public LogMessageWriter(DungeonCrawlGame game) {
    this.game = game;
  }

  private static void addStyledLogEntryAction(String message, TextStyle style, GameLog log) {
    log.addLogEntry(message, style);
  }

  private static void addLogEntryAction(String message, GameLog log) {
    log.addLogEntry(message);
  }

  private static void generateHealingLogEntryAction(String message, GameLog log) {
    log.addLogEntry(message);
  }

  private static void generateSpellCastingLogEntryAction(String message, TextStyle style, GameLog log) {
    log.addLogEntry(message, style);
  }

  /**
   * The static forwarders need a non-null log, unlike the instance methods, which guard with
   * Optional.
   */
  public static void logStyledEntry(String message, TextStyle style, GameLog log) {
    addStyledLogEntryAction(message, style, log);
  }

  public static void logEntry(String message, GameLog log) {
    addLogEntryAction(message, log);
  }

  public static void logHealingEntry(String message, GameLog log) {
    generateHealingLogEntryAction(message, log);
  }

  public static void logSpellCastingEntry(String message, TextStyle style, GameLog log) {
    generateSpellCastingLogEntryAction(message, style, log);
  }

  public void logNotice(String message) {
    Optional.ofNullable(this.game.getGameLog()).ifPresent(new LogEntryConsumer(message, 1));
  }

  public void logStyledMessage(String message, TextStyle style) {
    Optional.ofNullable(this.game.getGameLog()).ifPresent(new LogStyledEntryConsumer(message, style, 0));
  }

  /**
   * Empty results, and result types other than Damage or ManaChange, log nothing. For Damage, an
   * empty source means damage taken, healing is logged as a notice, and anything else is damage
   * from a named source, with or without a weapon.
   */
  public void logDamage(String source, CreatureSprite opponent, ActionResult amount, String weapon) {
    String opponentName;

    if (!amount.isEmpty()) {
      // A null opponent gets a generic localized name and, in the styled branches, the standard
      // style instead of the character's damage format.
      opponentName = opponent == null ? this.game.getL10NString(R.string.msg_unknownMonster) : opponent.getNameForGameLog();
      if (amount instanceof Damage) {
        Damage damage = (Damage) amount;
        // Healing from an empty source is excluded here, so it reaches the healing branch.
        if ("".equals(source) && !damage.isHealing()) {
          logStyledMessage(String.format(this.game.getL10NString(R.string.msg_characterTakesDamage), opponentName, amount), opponent == null ? TextStyle.STANDARD : opponent.getCharacter().getDamageLogFormat());
        } else if (damage.isHealing()) {
          logNotice(String.format(this.game.getL10NString(R.string.msg_characterHeals), opponentName, damage.inverse()));
        } else {
          logStyledMessage(weapon != null ?
              String.format(this.game.getL10NString(R.string.msg_somethingYieldsDamageToCharacterWith), source, amount, opponentName, weapon) :
              String.format(this.game.getL10NString(R.string.msg_somethingYieldsDamageToCharacter), source, amount, opponentName), opponent == null ? TextStyle.STANDARD : opponent.getCharacter().getDamageLogFormat());
        }
      } else if (amount instanceof ManaChange) {
        // E.g. amount 7 logs a drain of 7, while amount -7 logs regenerating a new ManaChange(7),
        // so the message shows 7 rather than -7.
        ManaChange manaChange = (ManaChange) amount;

        // a positive amount means mana was drained, otherwise it was regained
        if (manaChange.amount > 0)
          logStyledMessage(String.format(this.game.getL10NString(R.string.msg_somethingLeechesManaFromCharacter), source, amount, opponentName), opponent == null ? TextStyle.STANDARD : opponent.getCharacter().getDamageLogFormat());
        else
          logNotice(String.format(this.game.getL10NString(R.string.msg_characterRegeneratesSomething), opponentName, new ManaChange(-manaChange.amount)));
      }
    }
  }

  /**
   * Uses the same healing text as logDamage, but for a plain name and with flag 0 rather than
   * logNotice's 1.
   */
  public void logHealingDamage(String name, Damage points) {
    final String message = String.format(this.game.getL10NString(R.string.msg_characterHeals), name, points.inverse());

    Optional.ofNullable(this.game.getGameLog()).ifPresent(new LogEntryConsumer(message, 0));
  }

  /**
   * character is dereferenced without the null fallback that logDamage uses.
   */
  public void logNothingOnWall(CreatureSprite character) {
    logNotice(String.format(this.game.getL10NString(R.string.msg_characterFoundNothingUnusualOnWall), character.getNameForGameLog()));
  }

  /**
   * The outcome text comes from the GameActivity registered in ServiceLocator, looked up by the
   * outcome key with the res_ argument.
   */
  public void logSpellCast(GameCharacter character, ManeuverCategory outcome, Spell spell) {
    final String message = String.format(this.game.getL10NString(R.string.msg_characterCastSpellWithResult),
        character.getL10NName(), spell.getL10NName(),
        ((GameActivity) ServiceLocator.instance.services.get(GameActivity.class)).getLocalizedString(outcome.key, "res_"));
    // weak results are highlighted
    final TextStyle style = outcome.minimumRoll >= 75 ? TextStyle.STANDARD : TextStyle.RED;

    // E.g. minimumRoll 80 is logged in STANDARD and 60 in RED.
    Optional.ofNullable(this.game.getGameLog()).ifPresent(new LogStyledEntryConsumer(message, style, 1));
  }
}
