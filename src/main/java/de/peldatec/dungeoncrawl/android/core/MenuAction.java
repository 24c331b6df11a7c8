/*
 * Lists the actions offered in the menu popup. Each carries an icon resource, a name string
 * resource, whether it needs a target, and a sort order. The name is resolved on every getName
 * call through the GameActivity found in the ServiceLocator, so it always comes from that
 * activity's cached strings.
 */
package de.peldatec.dungeoncrawl.android.core;

import main.GameActivity;
import popup.PopupEntry;
import app.ui.BaseActivity;
import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.free.R;

/**
 * Action which can be performed via the menu
 */
public enum MenuAction implements PopupEntry {

    /**
     * The third argument is needsTarget and the fourth is sortOrder. sortOrder rises with
     * declaration order, from 1 to 16 and then from 20 to 29, so sorting by it keeps the declared
     * sequence.
     */
    ATTACK(R.drawable.icon_sword_white, R.string.menu_attack, true, 1),
    PUSH_BACK(R.drawable.icon_push_back_white, R.string.menu_pushBack, false, 2),
    DISPEL(R.drawable.icon_dispel_white, R.string.menu_dispel, true, 3),
    CLIMB_STAIRS(R.drawable.icon_ladder_white, R.string.menu_climbStairs, true, 4),
    USE_TELEPORTER(R.drawable.icon_teleport_white, R.string.menu_useTeleporter, true, 5),
    MOVE(R.drawable.icon_move_white, R.string.menu_move, true, 6),
    SEARCH(R.drawable.icon_search_white, R.string.menu_search, true, 7),
    OPERATE(R.drawable.icon_padlock_white, R.string.menu_operate, true, 8),
    BREAK_OPEN(R.drawable.icon_axe_white, R.string.menu_break_open, true, 9),
    TRADE(R.drawable.icon_trade_white, R.string.menu_trade, true, 10),
    TALK(R.drawable.icon_talk_white, R.string.menu_talk, true, 11),
    GRAB(R.drawable.icon_grab_white, R.string.menu_grab, true, 12),
    OPEN_GLOBAL_STASH(R.drawable.icon_padlock_white, R.string.menu_openStash, true, 13),
    SPELL(R.drawable.icon_spell_book_white, R.string.menu_spell, false, 14),
    IDENTIFY(R.drawable.icon_info_white, R.string.menu_identify, false, 15),
    RUN(R.drawable.icon_move_white, R.string.menu_run, false, 16),
    HEALING(R.drawable.icon_healing_white, R.string.menu_healing, false, 20),
    CHARACTER(R.drawable.icon_character_white, R.string.menu_view_character, false, 21),
    CONSUME(R.drawable.icon_potion_white, R.string.menu_consumeItem, false, 22),
    SKIP(R.drawable.icon_time_white, R.string.menu_wait, false, 23),
    REST(R.drawable.icon_tent_white, R.string.menu_rest, false, 24),
    RELOAD(R.drawable.icon_quiver_white, R.string.menu_reload, false, 25),
    SWAP_EQUIPMENT(R.drawable.icon_swap_white, R.string.menu_swapEquipment, false, 26),
    STALK(R.drawable.icon_stealth_white, R.string.menu_stalk, false, 27),
    WALK(R.drawable.icon_walk_white, R.string.menu_walk, false, 28),
    AUTO_PLAY(R.drawable.icon_ai_white, R.string.menu_autoplay, false, 29),;

    private MenuAction(final int iconResId, final int nameResId, final boolean needsTarget, final int sortOrder) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.needsTarget = needsTarget;
        this.sortOrder = sortOrder;
    }

    @Override
    public final int getIconResId() {
        return iconResId;
    }

    @Override
    public final String getName() {
        // Requires a GameActivity registered in the ServiceLocator at call time. The name resource
        // id is looked up through BaseActivity's string cache for that activity.
        return BaseActivity.getCachedString((GameActivity) ServiceLocator.instance.services.get(GameActivity.class), nameResId);
    }

    /**
     * The four fields are public and final, so each constant's values are fixed when the enum is
     * initialised.
     */
    public final int iconResId;
    public final int nameResId;
    public final boolean needsTarget;
    public final int sortOrder;
}
