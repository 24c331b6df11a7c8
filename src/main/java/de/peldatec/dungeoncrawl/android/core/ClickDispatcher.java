/*
 * Routes a View click to one of several static handlers, picked by the kind passed to the
 * constructor; the two stored objects are cast to the types that branch expects and handed over
 * together with the clicked view. There is no case for kind 2, so kind 2, like any value from 5
 * upward or any negative value, runs the skill-copy branch.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.view.View;
import android.widget.Button;

import app.charactercreation.CharacterCreationActivity;
import app.charactercreation.LevelUpActivity;
import app.character.ui.SkillUpgradeController;
import app.dungeon.shop.GemsPurchaseDialog;
import app.dungeon.shop.RevivalDialogController;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object outerObj;
    public final Object preUse;

    public ClickDispatcher(final int kind, final Object o, final Object o2) {
        this.kind = kind;
        this.outerObj = o;
        this.preUse = o2;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                DungeonCrawlGame.onQuickActionClicked((DungeonCrawlGame) outerObj, (MenuAction) preUse, view);
                break;
            case 1:
                LevelUpActivity.applyLevelUp((LevelUpActivity) outerObj, (SkillUpgradeController) preUse, view);
                break;
            case 3:
                GemsPurchaseDialog.showRewardVideo((GemsPurchaseDialog) outerObj, (e.j_2) preUse, view);
                break;
            case 4:
                RevivalDialogController.onReviveClicked((RevivalDialogController) outerObj, (PlayerCharacter) preUse, view);
                break;
            // Every kind from 5 upward lands here.
            default:
                // Here outerObj must be a SkillUpgradeController and preUse a Button; other types
                // throw ClassCastException on click.
                SkillUpgradeController.onCopyFromLastLevelClick((SkillUpgradeController) outerObj, (Button) preUse, view);
                break;
        }
    }
}
