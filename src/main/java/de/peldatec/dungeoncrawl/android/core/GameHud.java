/*
 * Draws each frame of the dungeon view: under a lock on the current map it either fills the screen
 * with the game-over message or moves the camera, clamps the view center and derives the viewport,
 * then paints the map, the top bar with level, coins, gems and experience plus the health and mana
 * bars, the effect list and optional performance figures. A pause overlay goes on top of either
 * case. All paints and icons are built once in the constructor from the game's scaling values and
 * the font setting. update advances and prunes the same effects list that paintFrame draws.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.core.content.res.ResourcesCompat;

import app.common.util.Point2;
import app.common.util.Rectangle;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.common.game.object.Updatable;
import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Displays the heads-up display and the game overlay
 */
public final class GameHud implements Updatable {

    /**
     * Source of the map, hero, scaling factors, settings and strings, and the object whose
     * UI-modified flag this HUD raises.
     */
    public final DungeonCrawlGame game;
    public final Paint textPaint;
    // paint objects for different text colors
    public final Paint greenPaint, tealPaint, orangePaint, darkBluePaint, bluePaint, redPaint, xpPaint, levelUpPaint, hitsLossPaint, hitsGainPaint, manaLossPaint, manaGainPaint, pausePaint, gameOverPaint, gameOverBackgroundPaint, pauseBackgroundPaint;
    public final Bitmap levelIcon, coinsIcon, gemsIcon, experienceIcon, experienceLevelUpIcon, healthIcon, manaIcon;
    /**
     * Measured once after textPaint gets its final size; paintHud reserves number columns as
     * multiples of digitWidth and gaps of spaceWidth, so they only fit text drawn with textPaint.
     */
    public final float spaceWidth, digitWidth;
    /**
     * Last viewport handed out; updateViewport compares the new one with it to decide whether to
     * mark the UI as modified.
     */
    public Rectangle viewport;
    // animated displays of coins, gems and experience
    public final AnimatedIntValue coinsDisplay = new AnimatedIntValue(), gemsDisplay = new AnimatedIntValue(), experienceDisplay = new AnimatedIntValue();
    // holds different effects
    public final ArrayList effects = new ArrayList();

    /**
     * Create a new HUD instance
     *
     * @param game information on the played game
     */
    public GameHud(final DungeonCrawlGame game) throws IOException {
        super();

        Point2.of(0, 0);
        this.viewport = Rectangle.of(0, 0, 0, 0);

        this.game = game;
        this.gameOverBackgroundPaint = new Paint();
        this.gameOverBackgroundPaint.setStyle(Paint.Style.FILL);
        this.gameOverBackgroundPaint.setColor(0xFF000000);
        this.pauseBackgroundPaint = new Paint();
        this.pauseBackgroundPaint.setStyle(Paint.Style.FILL);
        this.pauseBackgroundPaint.setColor(Color.argb(50, 0, 0, 0));

        final Paint normalPaint = new Paint();
        // A Font setting of 0, which is also the default when the key is absent, selects the
        // bundled app font; any other value leaves the platform typeface.
        if (game.getContext().getSettings().getInt("Font", 0) == 0) {
            normalPaint.setTypeface(ResourcesCompat.getFont(game.getContext(), R.font.app_font));
        }

        // Base factor for text and icon sizes; with a tile scaling of 0.4 it is 1.0, giving text
        // 22 times the game scale and icons at 0.75 of their transformed size.
        final float hudScale = game.getTileScaling() * 2.5f;

        this.textPaint = new Paint(normalPaint);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(0xFFFFFFFF);
        this.textPaint.setTextSize(hudScale * 22 * game.getScale());
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Both widths are taken here, after the size is set and before any other paint copies
        // textPaint, so they match the HUD text.
        this.spaceWidth = textPaint.measureText(" ");
        this.digitWidth = textPaint.measureText("0");
        this.greenPaint = new Paint(normalPaint);
        // set copies every attribute of textPaint over the normalPaint copy, so the constructor
        // argument only matters for paints that skip this call; setAlpha comes after setColor
        // because setColor also replaces the alpha.
        this.greenPaint.set(textPaint);
        this.greenPaint.setColor(0xFF00FF00);
        this.greenPaint.setAlpha(128);
        this.redPaint = new Paint(greenPaint);
        this.redPaint.setColor(0xFFFF0000);
        this.tealPaint = new Paint(normalPaint);
        this.tealPaint.set(textPaint);
        this.tealPaint.setColor(0xFF004400);
        this.tealPaint.setAlpha(128);
        this.bluePaint = new Paint(normalPaint);
        this.bluePaint.set(textPaint);
        this.bluePaint.setColor(0xFF0000FF);
        this.bluePaint.setAlpha(128);
        this.darkBluePaint = new Paint(normalPaint);
        this.darkBluePaint.set(textPaint);
        this.darkBluePaint.setColor(0xFF000044);
        this.darkBluePaint.setAlpha(128);
        // Starts from bluePaint for size and flags; the argb color already carries the half alpha.
        this.orangePaint = new Paint(bluePaint);
        this.orangePaint.setColor(Color.argb(128, 0xFF, 0xA5, 0));
        this.xpPaint = new Paint(normalPaint);
        this.xpPaint.set(textPaint);
        this.xpPaint.setColor(0xFF00FFFF);
        this.xpPaint.setTextSize(textPaint.getTextSize());
        this.xpPaint.setFlags(textPaint.getFlags());
        this.levelUpPaint = new Paint(normalPaint);
        this.levelUpPaint.set(xpPaint);
        this.levelUpPaint.setColor(0xFFFFD700);

        // Built from normalPaint without copying textPaint, so only the style, size, color and
        // flags set here apply; the three hit and mana paints below copy it and change only the
        // color.
        this.hitsLossPaint = new Paint(normalPaint);
        this.hitsLossPaint.setStyle(Paint.Style.FILL);
        this.hitsLossPaint.setTextSize(hudScale * 22 * game.getScale());
        this.hitsLossPaint.setColor(0xFFFF0000);
        this.hitsLossPaint.setFlags(textPaint.getFlags());
        this.hitsGainPaint = new Paint(this.hitsLossPaint);
        this.hitsGainPaint.set(this.hitsLossPaint);
        this.hitsGainPaint.setColor(0xFF00FF00);
        this.manaLossPaint = new Paint(this.hitsLossPaint);
        this.manaLossPaint.set(this.hitsLossPaint);
        this.manaLossPaint.setColor(0xFFFFFF00);
        this.manaGainPaint = new Paint(this.hitsLossPaint);
        this.manaGainPaint.set(this.hitsLossPaint);
        this.manaGainPaint.setColor(0xFF0000FF);
        final Paint brownPaint = new Paint(normalPaint);
        brownPaint.set(textPaint);
        brownPaint.setColor(0xFFFFFF00);
        brownPaint.setTextSize(textPaint.getTextSize());
        brownPaint.setFlags(textPaint.getFlags());
        this.pausePaint = new Paint(normalPaint);
        this.pausePaint.set(textPaint);
        this.pausePaint.setColor(0xFF0000FF);
        // Pause and game-over text use 50 instead of 22 per unit of hudScale, so they are about
        // 2.3 times the HUD text.
        this.pausePaint.setTextSize(50 * hudScale * game.getScale());
        this.pausePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        this.gameOverPaint = new Paint(normalPaint);
        this.gameOverPaint.set(textPaint);
        this.gameOverPaint.setColor(0xFFFF0000);
        this.gameOverPaint.setTextSize(50 * hudScale * game.getScale());
        this.gameOverPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        this.levelIcon = BitmapUtils.loadScaledImage("interfaceDungeonLevel.webp", game.getTransform(), hudScale * .75f);
        this.coinsIcon = BitmapUtils.loadScaledImage("interfaceCoins.webp", game.getTransform(), hudScale * .75f);
        this.gemsIcon = BitmapUtils.loadScaledImage("interfaceGems.webp", game.getTransform(), hudScale * .75f);
        this.experienceIcon = BitmapUtils.loadScaledImage("interfaceExperience.webp", game.getTransform(), hudScale * .75f);
        this.experienceLevelUpIcon = BitmapUtils.loadScaledImage("interfaceExperienceLvlUp.webp", game.getTransform(), hudScale * .75f);
        this.healthIcon = BitmapUtils.loadScaledImage("interfaceHealth.webp", game.getTransform(), hudScale * .75f);
        this.manaIcon = BitmapUtils.loadScaledImage("interfaceMana.webp", game.getTransform(), hudScale * .75f);
    }

    /**
     * Paint the game to the passed canvas
     *
     * @param canvas canvas to paint to
     */
    public void paintFrame(final PaintCanvas canvas) {
        // Without a map nothing is drawn, not even the pause overlay.
        if (game.getMap() == null) {
            return;
        }
        // Holding the map's monitor keeps any code that also synchronizes on this map from
        // changing it while the frame is painted.
        synchronized (game.getMap()) {
            // if the game is over only show a message
            if (game.isGameOver()) {
                // Game over covers the screen with opaque black and centers the message
                // horizontally, raising it from a third of the height by its text size and by 37.5
                // units of the 1024-based scale.
                final int width = canvas.getWidth(), height = canvas.getHeight();
                canvas.drawRect(0, 0, width, height, gameOverBackgroundPaint);

                final String message = game.getString(R.string.msg_gameOver);
                canvas.drawString(message, width / 2f - gameOverPaint.measureText(message) / 2, height / 3f - gameOverPaint.getTextSize() * 2 / 2 - game.getScale1024() * 37.5f / 1024, gameOverPaint);
            } else {
                // The camera gets pacing factor 2 only while an auto-play round is still running;
                // otherwise 3.
                final int pacingFactor = game.getGameRoundHandler().roundFinished || !game.hasGameMode(GameMode.AUTO_PLAY) ? 3 : 2;
                game.getCameraHandler().moveCamera(pacingFactor);

                // The viewport is computed before painting so the map and every effect use the
                // same clamped area.
                final Rectangle area = updateViewport(canvas);

                game.getMap().paint(canvas, area);

                // paint hud
                paintHud(canvas);
                // paint special effects
                try {
                    // The size is read once; if another thread shrinks the list during the loop,
                    // get throws IndexOutOfBoundsException, which is swallowed and ends effect
                    // painting for this frame. Each entry is cast to AndroidTile here.
                    for (int i = 0, size = effects.size(); i < size; ++i) {
                        ((AndroidTile) effects.get(i)).paint(canvas, area);
                    }
                } catch (final IndexOutOfBoundsException ignored) {
                }

                // show fps and last sleep time if enabled
                if (game.isShowPerfStats) {
                    paintFpsStats(canvas);
                }
            }
            // show pause information
            if (game.isPaused()) {
                // Drawn after both branches, so the translucent pause layer also sits over the
                // game-over screen.
                final int width = canvas.getWidth(), height = canvas.getHeight();
                canvas.drawRect(0, 0, width, height, pauseBackgroundPaint);

                final String message = game.getString(R.string.msg_paused);
                canvas.drawString(message, width / 2f - pausePaint.measureText(message) / 2, height / 2f - pausePaint.getTextSize() / 2, pausePaint);
            }
        }
    }

    /**
     * Calculate and update the viewport on the map based on the current view size
     *
     * @param canvas canvas whose size determines the viewport
     */
    public Rectangle updateViewport(final PaintCanvas canvas) {
        // Worked example: dynamic scale 2.0 gives scale 2048, and a 1080 by 1920 canvas becomes
        // 540 by 960 map units; the values named half are quarters, 135 and 240. With map width
        // 1000, maxX is 865, so center.x is clamped to 135..865 and the viewport's left edge runs
        // from -135 to 595. With map width 200, maxX is 65, below 135, so scrollX and maxX both
        // become 100 and the view stays fixed there.
        final DungeonCrawlTileMap map = game.getMap();
        // do nothing if no map is available
        if (map == null || !map.isInitialized()) {
            return Rectangle.of(0, 0, 0, 0);
        }
        // calculate the viewport on the map
        final int scale = (int) (game.getDynamicScale() * 1024);
        final int mapWidth = map.getWidth();
        final int mapHeight = map.getHeight();
        final int screenWidth = canvas.getWidth() * 1024 / scale;
        final int screenHeight = canvas.getHeight() * 1024 / scale;
        final int screenWidthHalf = screenWidth / 4;
        final int screenHeightHalf = screenHeight / 4;
        int maxX = Math.max(0, mapWidth - screenWidthHalf);
        int maxY = Math.max(0, mapHeight - screenHeightHalf);
        final int scrollX, scrollY;
        // if the map width is too small to cover half of the screen we center the view
        if (maxX < screenWidthHalf) {
            scrollX = (screenWidthHalf + maxX) / 2;
            maxX = scrollX;
        } else {
            scrollX = screenWidthHalf;
        }
        if (maxY < screenHeightHalf) {
            scrollY = (screenHeightHalf + maxY) / 2;
            maxY = scrollY;
        } else {
            scrollY = screenHeightHalf;
        }

        // move the center of the view accordingly
        final PointF center = game.center;
        if (center.x < scrollX) {
            center.offset(scrollX - center.x, 0);
        } else if (center.x > maxX) {
            center.offset(maxX - center.x, 0);
        }
        if (center.y < scrollY) {
            center.offset(0, scrollY - center.y);
        } else if (center.y > maxY) {
            center.offset(0, maxY - center.y);
        }
        // center the viewport horizontally and vertically based on the view size
        final Rectangle newViewport = Rectangle.of((int) center.x - screenWidth / 2, (int) center.y - screenHeight / 2, screenWidth, screenHeight);
        // Only a real change raises the UI-modified flag; the field is replaced either way.
        if (!newViewport.equals(viewport)) {
            game.setUiWasModified(true);
        }
        this.viewport = newViewport;
        return newViewport;
    }

    /**
     * Paints the HUD on the canvas
     *
     * @param canvas canvas to paint to
     */
    public void paintHud(final PaintCanvas canvas) {
        final int width = canvas.getWidth();
        // The level-up variant of the experience icon shows when the hero's XP already qualifies
        // for a higher level than the current one.
        final Bitmap levelUpIcon = game.getHeroSprite() != null && game.getHeroSprite().getCharacter().getLevel() < game.getHeroSprite().getCharacter().getLevelForXp() ?
                experienceLevelUpIcon : experienceIcon;
        final float levelIconWidth = this.levelIcon.getWidth(), levelIconHeight = this.levelIcon.getHeight();
        final float coinsIconWidth = this.coinsIcon.getWidth(), coinsIconHeight = this.coinsIcon.getHeight();
        final float gemsIconWidth = this.gemsIcon.getWidth(), gemsIconHeight = this.gemsIcon.getHeight();
        final float experienceIconWidth = levelUpIcon.getWidth(), experienceIconHeight = levelUpIcon.getHeight();
        // Fixed column widths: 2 digits for the level, 6 for coins, 5 for gems and 7 for
        // experience; longer numbers run into the following gap.
        final float levelTextWidth = digitWidth * 2, coinsTextWidth = digitWidth * 6, gemsTextWidth = digitWidth * 5, xpLimitTextWidth = digitWidth * 7;

        // add some space at the left
        final int left = (int) (26 * game.getTileScaling());
        // calculate the origin at the left of the information area so that it is centered horizontally
        final int textY = left * 3;
        // Sum of both margins, the four icons and four number columns with seven spaces between;
        // left is 26 times tile scaling and textY, the text baseline, is three margins down.
        final int hudWidth = (int) (left + levelIconWidth + spaceWidth + levelTextWidth
                + spaceWidth + coinsIconWidth + spaceWidth + coinsTextWidth
                + spaceWidth + gemsIconWidth + spaceWidth + gemsTextWidth
                + spaceWidth + experienceIconWidth + spaceWidth + xpLimitTextWidth
                + left);
        // A third of the leftover width is added after the level, coins and gems columns; for a
        // 1080 wide canvas and a 780 wide HUD that is 100, and it turns negative, pulling columns
        // together, when the HUD is wider than the canvas.
        final int offset = (width - hudWidth) / 3;

        // display dungeon level
        int x = left;
        // Icons are lifted by 90% of their height from the baseline so they line up with the
        // number beside them.
        canvas.drawBitmap(levelIcon, x, textY - levelIconHeight * .9f);
        x += levelIconWidth + spaceWidth;
        canvas.drawNumber(game.getLevel(), x, textY, textPaint);
        x += levelTextWidth + spaceWidth + offset;

        // display coins, gems and experience info, if the player is present
        if (game.getHeroSprite() != null) {
            final PlayerCharacter hero = game.getHeroSprite().getCharacter();

            canvas.drawBitmap(coinsIcon, x, textY - coinsIconHeight * .9f);
            x += coinsIconWidth + spaceWidth;
            int value = hero.getCoins();
            // The target follows the hero every frame while the drawn number is the animated
            // value, so changes count toward the target instead of jumping.
            coinsDisplay.setTargetValue(value);
            canvas.drawNumber(value = coinsDisplay.getAnimatedValue(), x, textY, textPaint);
            x += coinsTextWidth + spaceWidth + offset;

            canvas.drawBitmap(gemsIcon, x, textY - gemsIconHeight * .9f);
            x += gemsIconWidth + spaceWidth;
            value = hero.getGems();
            gemsDisplay.setTargetValue(value);
            canvas.drawNumber(value = gemsDisplay.getAnimatedValue(), x, textY, textPaint);
            x += gemsTextWidth + spaceWidth + offset;

            canvas.drawBitmap(levelUpIcon, x, textY - experienceIconHeight * .9f);
            x += experienceIconWidth + spaceWidth;
            final int xpX = x;
            value = hero.getXp();
            experienceDisplay.setTargetValue(value);
            canvas.drawNumber(value = experienceDisplay.getAnimatedValue(), x, textY, textPaint);

            Point2.of(xpX, textY);
            final float textHeight = textPaint.getTextSize();
            final float hpIconWidth = healthIcon.getWidth(), hpIconHeight = healthIcon.getHeight();
            final float spIconWidth = manaIcon.getWidth(), spIconHeight = manaIcon.getHeight();
            // Width left after both margins, the two icons and three spaces; half of it places the
            // mana icon to the right of the health bar.
            final float barSpace = width - (left + left)
                    - hpIconWidth - spIconWidth
                    - 3 * spaceWidth;

            // The bars sit one and a half text heights below the top row's baseline and are one
            // text height tall.
            final int barTop = (int) (textY + 1.5f * textHeight);
            canvas.drawBitmap(healthIcon, left, barTop - hpIconHeight * .9f);
            // to display health points we show a green bar (red when low) that gets shorter with the damage taken, followed by a dark green bar for the damage taken
            final int barStartX = (int) (hpIconWidth + spaceWidth + left);
            // Remaining share of maximum hits, capped at 1: 40 hits with 10 damage gives 0.75 and
            // a green bar, with 30 damage 0.25 and a red one, because red takes over at 0.33 or
            // below.
            final float healthProportion = Math.min((hero.getHits() - hero.getDamageTaken().getHits()) * 1f / hero.getHits(), 1f);
            final Paint color1 = healthProportion > .33f ? greenPaint : redPaint;
            // Each bar, health and mana, is 35% of the canvas width, independent of barSpace.
            final float barWidth = width * .35f;
            canvas.drawRect(barStartX, barTop - textHeight, barStartX + barWidth * healthProportion, barTop, color1);
            canvas.drawRect(barStartX + barWidth * healthProportion, barTop - textHeight, barStartX + barWidth * 1f, barTop, tealPaint);
            int spValue;
            // The mana bar appears only when the hero has mana and a rank in Focus Mana; the mana
            // check also keeps the division below off zero.
            if ((spValue = hero.getMana()) > 0 && hero.getSkillRankFor(Skill.forName("Focus Mana")) > 0) {
                final int manaIconX = (int) (barSpace / 2 + spaceWidth + barStartX);
                canvas.drawBitmap(manaIcon, manaIconX, barTop - spIconHeight * .9f);
                final int barStartX2 = (int) (spIconWidth + spaceWidth + manaIconX);
                // to display mana points we show a blue bar (orange when low) that gets shorter with the mana used, followed by a dark blue bar for the mana used
                final float spProportion = Math.min((spValue - hero.getManaUsed()) * 1f / spValue, 1f);
                canvas.drawRect(barStartX2, barTop - textHeight, barStartX2 + barWidth * spProportion, barTop, spProportion > .33f ? bluePaint : orangePaint);
                canvas.drawRect(barStartX2 + barWidth * spProportion, barTop - textHeight, barStartX2 + barWidth * 1f, barTop, darkBluePaint);
            }
            // While any counter is still animating, the UI is marked modified.
            if (coinsDisplay.animating || gemsDisplay.animating || experienceDisplay.animating) {
                game.setUiWasModified(true);
            }
        }
    }

    /**
     * Paints FPS and performance statistics on the top of the screen
     *
     * @param canvas canvas to paint to
     */
    public void paintFpsStats(final PaintCanvas canvas) {
        // Two rows at x 10: FPS at one text height plus one row of 1.3 text heights, sleep one row
        // lower.
        final String fpsText = "FPS", fpsTimesText = " x ";
        final float fpsTextWidth = textPaint.measureText(fpsText), fpsTimesWidth = textPaint.measureText(fpsTimesText);
        final float fpsTextHeight = textPaint.getTextSize();
        final float row = (int) (fpsTextHeight * 1.3f);

        canvas.drawString(fpsText, 10, (int) fpsTextHeight + row, textPaint);
        canvas.drawString(fpsTimesText, 10 + fpsTextWidth, (int) fpsTextHeight + row, textPaint);
        canvas.drawNumber(game.getScreen().getFPS(), 10 + fpsTextWidth + fpsTimesWidth, (int) fpsTextHeight + row, textPaint);

        final String sleepText = "Sleep (%)", sleepTimesText = " x ";
        final float sleepTextWidth = textPaint.measureText(sleepText), sleepTimesWidth = textPaint.measureText(sleepTimesText);
        final float sleepTimeTextHeight = textPaint.getTextSize();

        canvas.drawString(sleepText, 10, (int) sleepTimeTextHeight + row + row, textPaint);
        canvas.drawString(sleepTimesText, 10 + sleepTextWidth, (int) sleepTimeTextHeight + row + row, textPaint);
        // The sleep time is integer-divided by 10 before display, so 537 shows as 53.
        canvas.drawNumber(game.getLastSleepTime() / 10, 10 + sleepTextWidth + sleepTimesWidth, (int) sleepTimeTextHeight + row + row, textPaint);
    }

    /**
     * Each effect is advanced first, so one that stops being visible and animated, or stops being
     * active, in this tick is removed in the same tick; i only moves on when the effect stays,
     * because removal shifts the next one into slot i. Entries are cast to AndroidSprite here.
     */
    @Override
    public void update(final long elapsedTime) {
        // update effects
        for (int i = 0; i < effects.size(); ) {
            // remove effects that are neither visible nor animated any more or that are no longer active
            final AndroidSprite effect = (AndroidSprite) effects.get(i);
            effect.update(elapsedTime);
            if ((!effect.isVisible() && effect.getAnimations().isEmpty()
                    || !effect.isActive())) {
                effects.remove(effect);
            } else {
                ++i;
            }
        }
    }
}
