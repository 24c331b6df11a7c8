package de.peldatec.dungeoncrawl.android.object;

import android.graphics.Paint;
import android.util.LruCache;

import app.dispatch.DispatchRunnable;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.common.game.object.animation.Animation;
import de.peldatec.common.game.object.animation.android.FadeOutAnimation;
import de.peldatec.common.game.object.animation.android.MovementAnimation;
import de.peldatec.common.game.object.animation.android.ScaleChangeAnimation;
import de.peldatec.common.game.object.animation.android.SoundAnimation;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.EffectUtil;
import de.peldatec.dungeoncrawl.android.core.GameHud;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.SpriteAction;
import de.peldatec.dungeoncrawl.android.core.SpriteStateUpdater;
import de.peldatec.dungeoncrawl.android.core.SpriteVisibilityBuilder;
import de.peldatec.dungeoncrawl.android.meta.ActionResult;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.ManaChange;

import app.common.util.Dimension;
import app.common.util.Point2;

import java.util.LinkedList;
import java.util.Objects;

import graphics.AnchorPoint;

/**
 * This class provides several methods to create effect game sprites.
 * 所有生成"效果"游戏精灵的方法
 */
public final class EffectFactory {

    // 实例缓存
    public static final LruCache<Integer, EffectFactory> instances = new LruCache<>(1);

    // 游戏实例引用
    public final DungeonCrawlGame game;

    public EffectFactory(final DungeonCrawlGame game) {
        if (game == null) {
            // A null game is rejected at construction, so every instance method can use game
            // without a check.
            throw new NullPointerException("game is marked non-null but is null");
        }

        this.game = game;
    }

    /**
     * Add animations for indicating vitality changes
     * 修改属性
     *
     * @param factory        factory to create the effect with
     * @param sprite
     * @param vitalityChange
     */
    public static void addVitalityChangeAnimation(final EffectFactory factory, final CreatureSprite sprite, final ActionResult vitalityChange) {
        factory.applyVitalityChange(sprite, vitalityChange);
    }

    /**
     * Remove a dead creature's sprite from the map
     * 怪物移除
     *
     * @param factory factory whose game map to use
     * @param sprite  sprite to remove
     */
    public static void addDeathAnimation(final EffectFactory factory, final CreatureSprite sprite) {
        factory.removeDeadSprite(sprite);
    }

    /**
     * Remove a missile sprite from the map
     *
     * @param factory factory whose game map to use
     * @param source  missile sprite
     */
    public static void addMissileEffect(final EffectFactory factory, final AndroidSprite source) {
        factory.removeMissileSprite(source);
    }

    /**
     * Remove an overlay effect sprite from the map
     *
     * 通常效果结束，覆盖层直接移除
     *
     * @param factory factory whose game map to use
     * @param sprite
     */
    public static void addOverlayEffect(final EffectFactory factory, final AndroidSprite sprite) {
        factory.removeOverlaySprite(sprite);
    }

    /**
     * Remove an explosion effect sprite from the map
     * 爆炸覆盖层
     *
     * @param factory factory whose game map to use
     * @param sprite  爆炸覆盖层
     */
    public static void addExplosionEffect(final EffectFactory factory, final AndroidSprite sprite) {
        factory.removeExplosionSprite(sprite);
    }

    /**
     * Show a level up effect sprite
     *
     * @param sprite   升级效果
     */
    public static void showLevelUp(final AndroidSprite sprite) {
        makeVisibleForLevelUp(sprite);
    }

    /**
     * Copy the visibility state of a sprite to another one 相关联的精灵会同步 游戏可见状态
     *
     * @param target    target sprite
     * @param source the one sprite to copy the visibility state from
     */
    public static void copyVisibility(final AndroidSprite target, final GameSprite source) {
        copyVisibilityTo(target, source);
    }

    /**
     * Show an effect sprite for gained xp
     * 经验文本
     *
     * @param sprite xp effect sprite
     */
    public static void addXpAnimation(final AndroidSprite sprite) {
        makeVisibleForXp(sprite);
    }

    /**
     * Create a sound effect animation
     *
     * @param effect   the sound effect
     */
    public static Animation createSoundAnimation(final SoundEffect effect, final float volume, final int gameDuration) {
        // The sound animation runs for gameDuration, whatever the length of the clip.
        Animation result = SoundAnimation.createFor(effect.getSound(), volume);

        result = result.withDuration(gameDuration);

        return result;
    }

    /**
     * Remove dead sprite from the map
     * <p>
     * 移除死亡的怪
     *
     * @param sprite dead sprite to remove
     */
    private void removeDeadSprite(final CreatureSprite sprite) {
        game.getOrLoadMap().removeSprite(sprite);
    }

    /**
     * Remove explosion sprite from the map
     *
     * @param sprite map sprite to remove
     */
    private void removeExplosionSprite(final AndroidSprite sprite) {
        game.getOrLoadMap().removeSprite(sprite);
    }

    /**
     * Remove missile sprite from the map
     * <p>
     * 删除map上的发射物
     *
     * @param sprite missile to remove
     */
    private void removeMissileSprite(final AndroidSprite sprite) {
        game.getOrLoadMap().removeSprite(sprite);
    }

    /**
     * Copy visibility to another sprite
     * 同步本体 游戏可见状态
     *
     * @param target    target sprite whose visibility to change
     * @param source  the one sprite to copy the visibility state from
     */
    private static void copyVisibilityTo(final AndroidSprite target, final GameSprite source) {
        target.setVisibilityState(source.getVisibilityState());
    }

    /**
     * Remove overlay sprite from the map
     * <p>
     * 删除覆盖层
     *
     * @param sprite overlay to remove
     */
    private void removeOverlaySprite(final AndroidSprite sprite) {
        game.getOrLoadMap().removeSprite(sprite);
    }

    /**
     * Add a visual indicator to a sprite that it has lost or gained hitpoints or mana
     * <p>
     * 改变精灵的体力处理
     *
     * @param parent sprite the indicator belongs to
     * @param vitalityChange    amount of vitality change 属性修改数值
     */
    private void applyVitalityChange(final CreatureSprite parent, final ActionResult vitalityChange) {
        // Empty results and zero-hit damage add no sprite.
        if (vitalityChange.isEmpty()) {
            return;
        }
        // 血量结果
        else if (vitalityChange instanceof Damage) {
            final Damage change = (Damage) vitalityChange;
            if (change.getHits() == 0) {
                return;
            }

            final SpriteVisibilityBuilder builder = new SpriteVisibilityBuilder(parent);
            final Damage damage = change;
            builder.damage = damage;

            // Game time and renderer paints come from EffectUtil.getGame(), but the sprite is
            // added to this factory's own game map.
            final DungeonCrawlGame game = EffectUtil.getGame();
            // negative hits count as a gain
            final boolean isGain = builder.damage.getHits() < 0;
            final int sign = isGain ? -1 : 1;

            // determine position and move direction
            int x = parent.getWidth() / 3;
            // Losses start a third of the way down the parent and gains half a height lower, in
            // parent-relative pixels with integer division. With a height of 48, a loss starts at
            // y 16 and a gain at y 40.
            int y = parent.getHeight() / 3 + parent.getHeight() / 2 * (isGain ? 1 : 0);

            // determine effect text line to avoid multiple exact overlaps of labels
            // 血量文本绘制避免在同一行叠加（找到同一单位、同一模式（增加血|减少血）的属性变化效果，如果存在，挨着原位置错开）
            final LinkedList<AndroidSprite> alreadyExisting = EffectUtil.getEffectsOfType(parent, "hitsChangeEffect-" + isGain);

            if (!alreadyExisting.isEmpty()) {
                // Only the first label of the same kind is checked. If the new line lies within a
                // quarter height of it, the new label moves a quarter height away, against the
                // direction of travel. With height 48, a previous line at 20 and y 16, the new y
                // is 8 for a loss and 32 for a gain.
                final int prevLine = (int) alreadyExisting.get(0).getY();
                final int offset = parent.getHeight() / 4;

                if (Math.abs(prevLine - y) < offset) {
                    y = prevLine - offset * sign;
                }
            }

            // 原点
            final Point2 startPos = Point2.of(x, y);

            // 移动终点
            final Point2 moveOffset = startPos.translate(0, (parent.getHeight() / 2) * sign);

            // 绘制风格
            final GameHud renderer = game.getRenderer();
            final Paint textStyle = isGain ? renderer.hitsGainPaint : renderer.hitsLossPaint;

            // Damage labels wait until the parent's last "DamageStart" animation ends. Mana labels
            // below start at once.
            final long startOffset = parent.determineEndOfLastAnimationWithTag("DamageStart");
            // Labels are left-padded to three characters so one- and two-digit numbers line up: 7
            // becomes "  7" and 42 becomes " 42". Three or more digits are left unchanged.
            String hits = Integer.toString(Math.abs(builder.damage.getHits()));

            if (hits.length() == 2) {
                hits = " " + hits;
            } else if (hits.length() == 1) {
                hits = "  " + hits;
            }
            // The base of 1500 ms is scaled by a factor out of 1024: a factor of 1024 gives 1500
            // ms and 512 gives 750 ms.
            final long duration = EffectUtil.getGame().getDurationMult1024() * 1500 / 1024;

            final PointsFadingOutEffect effect = PointsFadingOutEffect.getInstance(hits, textStyle);

            effect.setLocation(startPos);
            effect.addAnimation(MovementAnimation.createWithDistance(moveOffset.x - startPos.x, moveOffset.y - startPos.y)
                    .withStartDelay(startOffset)
                    .withDuration(duration));
            effect.addAnimation(FadeOutAnimation.create()
                    .withStartDelay(startOffset)
                    .withDuration(duration)
                    .withPostFinishAction(new SpriteAction(effect, 1)));
            // The start action is placed on the first entry of getAnimations(), which is the
            // movement animation added above. Adding the fade first would move the action onto the
            // fade.
            effect.getAnimations().get(0).withOnStartAction(new DispatchRunnable(7, builder, effect));
            effect.setParent(parent);
            // The label goes onto the map invisible. This method never sets it visible.
            effect.setVisibilityState(VisibilityState.INVISIBLE);
            // This string must match the key built for getEffectsOfType above, or later labels
            // will not be staggered against this one.
            effect.addAttribute("effectType", "hitsChangeEffect-" + isGain);
            effect.addAttribute("effectTime", game.getGameTimeMillis());

            final AndroidSprite result = effect;

            // Vitality labels use z 0.6, above the 0.3 used for explosions.
            result.setZ(0.6f);

            this.game.getOrLoadMap().addEffectSprite(result);
        }
        // 能量条
        else if (vitalityChange instanceof ManaChange) {
            // mana effect
            final SpriteStateUpdater builder = new SpriteStateUpdater(parent);
            // Negative amounts count as a gain, the same as for hits.
            builder.index = ((ManaChange) vitalityChange).amount;
            final DungeonCrawlGame game = EffectUtil.getGame();
            // negative values count as a gain
            final boolean isGain = builder.index < 0;
            final int sign = isGain ? -1 : 1;

            // determine position and move direction
            final int x = 0;
            int y = parent.getHeight() / 3 + parent.getHeight() / 2 * (isGain ? 1 : 0);

            // determine effect text line to avoid multiple exact overlaps of labels
            // 同样避免高度重复的问题
            final LinkedList<AndroidSprite> alreadyExisting = EffectUtil.getEffectsOfType(parent, "manaChangeEffect-" + isGain);

            if (!alreadyExisting.isEmpty()) {
                final int prevLine = (int) alreadyExisting.get(0).getY();
                final int offset = parent.getHeight() / 4;

                if (Math.abs(prevLine - y) < offset) {
                    y = prevLine - offset * sign;
                }
            }

            final Point2 startPos = Point2.of(x, y);

            final Point2 moveOffset = startPos.translate(0, (parent.getHeight() / 2) * sign);

            final GameHud renderer = game.getRenderer();
            final Paint textStyle = isGain ? renderer.manaGainPaint : renderer.manaLossPaint;
            String hits = Integer.toString(Math.abs(builder.index));
            if (hits.length() == 2) {
                hits = " " + hits;
            } else if (hits.length() == 1) {
                hits = "  " + hits;
            }
            final long duration = EffectUtil.getGame().getDurationMult1024() * 1500 / 1024;

            final PointsFadingOutEffect effect = PointsFadingOutEffect.getInstance(hits, textStyle);

            effect.setLocation(startPos);
            effect.addAnimation(MovementAnimation.createWithDistance(moveOffset.x - startPos.x, moveOffset.y - startPos.y)
                    .withStartDelay(0L)
                    .withDuration(duration));
            effect.addAnimation(FadeOutAnimation.create()
                    .withStartDelay(0L)
                    .withDuration(duration)
                    .withPostFinishAction(new SpriteAction(effect, 1)));
            effect.getAnimations().get(0).withOnStartAction(new DispatchRunnable(8, builder, effect));
            effect.setParent(parent);
            effect.setVisibilityState(VisibilityState.INVISIBLE);
            effect.addAttribute("effectType", "manaChangeEffect-" + isGain);
            effect.addAttribute("effectTime", game.getGameTimeMillis());

            final AndroidSprite result = effect;

            result.setZ(0.6f);

            this.game.getOrLoadMap().addEffectSprite(result);
        } else {
            // Any ActionResult other than Damage or ManaChange is rejected once it is not empty.
            throw new IllegalArgumentException("Unknown vitality change: " + vitalityChange.getClass().getSimpleName());
        }
    }

    /**
     * Show an effect sprite for gained xp
     * <p>
     * show出来，坐标已经在对象处理的时候写过了
     *
     * @param target xp 效果tip
     */
    private static void makeVisibleForXp(final AndroidSprite target) {
        target.setVisibilityState(VisibilityState.VISIBLE);
    }

    /**
     * Show an effect sprite for a character level up
     *
     * @param target
     */
    private static void makeVisibleForLevelUp(final AndroidSprite target) {
        target.setVisibilityState(VisibilityState.VISIBLE);
    }

    /**
     * 获取cache里对应一个游戏的 ”effect“对象，没有则新建
     *
     * @param game
     */
    static public EffectFactory getInstance(final DungeonCrawlGame game) {
        // Instances are keyed by game.hashCode() in a cache of size 1. A second game evicts the
        // first game's factory, and games with equal hash codes share one factory.
        EffectFactory result = instances.get(game.hashCode());

        if (null == result) {
            result = new EffectFactory(game);

            instances.put(game.hashCode(), result);
        }

        return result;
    }


    /**
     * Add a fireball explosion effect
     *
     * @param fireballPlace     place of the fireball explosion
     * @param overlaySymbol     overlay symbol for explosion
     * @param duration          duration of the effect
     * @param minScale          minimum scaling for explosion
     * @param maxScale          maximum scaling for explosion
     */
    public SpriteOverlayEffect addFireballExplosion(final Point2 fireballPlace, final String overlaySymbol, final int duration, final float minScale, final float maxScale) {
        final SpriteOverlayEffect result = createOverlayEffect(overlaySymbol);   // 爆炸纹理
        final float scaling = minScale;
        // The unscaled size is divided by the starting scale and then multiplied by it again
        // below. The location therefore shifts by about half the tile size, less any truncation
        // from the int cast. With width 64 and minScale 0.5, the visible width is 128 and the x
        // shift is 32.
        final Dimension visibleSize = Dimension.obtain((int) (result.getWidth() / scaling), (int) (result.getHeight() / scaling));

        result.setScale(scaling);
        result.setAnchorPoint(AnchorPoint.CENTER);
        // 设置位置
        result.setLocation(fireballPlace.x + visibleSize.width * scaling / 2, fireballPlace.y + visibleSize.height * scaling / 2);
        // 设置缩放动画的起始 最小、最大、时长
        result.addAnimation(ScaleChangeAnimation.createWithScaling(scaling, maxScale)
                .withDuration(duration / 2));
        // 从最大缩小到0，结束后执行后续动作
        result.addAnimation(ScaleChangeAnimation.createWithScaling(maxScale, 0)
                .withStartDelay(duration / 2)
                .withDuration(duration / 2)
                .withPostFinishAction(new SpriteMapper(this, result, 1)));

        final DungeonCrawlGame game = this.game;

        // The explosion's volume depends on where it happens on the map.
        final float volumePercent = game.calculateVolumePercentForTileLocation(fireballPlace);

        // add sound effect accompanying the explosion
        result.addAnimation(createSoundAnimation(SoundEffect.FIREBALL_EXPLOSION, volumePercent, duration));
        result.setZ(0.3f);

        // 添加到地图
        game.getOrLoadMap().addEffectSprite(result);

        return result;
    }

    /**
     * Add a moving over overlay effect to a sprite by using a MovementAnimation
     * <p>
     * 设置 投射物效果，带指定的角度增益
     *
     * @param shooter 物品发射方
     * @param target 的目标位置
     * @param finalVisibility state to reach after the end of the effect
     * @param symbol      symbol of overlay 发射物的贴图
     * @param gameDuration
     * @param rotation    对象旋转角
     */
    public SpriteOverlayEffect addMovingOverlayEffect(final GameSprite shooter, final Point2 target, final VisibilityState finalVisibility, final String symbol, final int gameDuration, final float rotation) {
        // create effect sprite
        final SpriteOverlayEffect result = createOverlayEffect(symbol);
        result.setLocation(shooter.getX(), shooter.getY());

        // rotate the effect towards the target
        final float rotate = rotation + (float) shooter.getLocation().angleTo(target);
        result.setRotation(rotate);

        // create a movement effect to the target
        // 施法者 到 目标的向量
        final Point2 to = target.subtract(shooter.getLocation());

        // Each MovementAnimation and FadeOutAnimation here, and the second scale animation above,
        // hands the sprite to a SpriteMapper when it finishes, with modes 0, 1 and 2 told apart by
        // the last argument.
        result.addAnimation(MovementAnimation.createWithDistance(to.x, to.y)
                .withPostFinishAction(new SpriteMapper(this, result, 2))
                .withDuration(gameDuration));
        // The given visibility is applied as soon as the effect is created.
        result.setVisibilityState(finalVisibility);

        game.getOrLoadMap().addEffectSprite(result);

        return result;
    }

    /**
     * Add a fading overlay effect to a sprite by using a FadeOutAnimation
     *
     * @param sprite         sprite, overlay effects should be added to
     * @param symbol         symbol of the overlay
     * @param effectTime     time to fade out the overlay
     * @param startingDelay  starting delay in game ms
     */
    public void addFadingOverlayEffect(final GameSprite sprite, final String symbol, final int effectTime, final long startingDelay) {
        final SpriteOverlayEffect result = createOverlayEffect(symbol);

        result.setLocation(sprite.getX(), sprite.getY());
        // The fade waits startingDelay game ms. Its start action receives both the overlay and the
        // sprite it belongs to.
        result.addAnimation(FadeOutAnimation.create()
                .withStartDelay(startingDelay)
                .withOnStartAction(new DispatchRunnable(13, result, sprite))
                .withPostFinishAction(new SpriteMapper(this, result, 0))
                .withDuration(effectTime));
        // The overlay is added invisible. This method does not make it visible.
        result.setVisibilityState(VisibilityState.INVISIBLE);

        game.getOrLoadMap().addEffectSprite(result);
    }

    /**
     * Create an overlay effect
     *
     * @param overlaySymbol
     */
    public SpriteOverlayEffect createOverlayEffect(final String overlaySymbol) {
        final DungeonCrawlGame game = this.game;
        final AndroidTile tile = game.getResourceManager().getTile(overlaySymbol);

        // A symbol with no overlay tile fails with a NullPointerException naming the symbol,
        // before any sprite is created.
        Objects.requireNonNull(tile, "Overlay " + overlaySymbol + " not found");

        // The returned effect is bound to this factory's game before any caller places or animates
        // it.
        final SpriteOverlayEffect result = SpriteOverlayEffect.getInstance().withImage(tile.getImage());

        result.setGame(game);

        return result;
    }


}
