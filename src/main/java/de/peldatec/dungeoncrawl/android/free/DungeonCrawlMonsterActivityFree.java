/*
 * Shows a monster's stats and portrait on the monster_screen layout. onCreate reads a
 * gzip-serialized MonsterCharacter from the intent's "monster" extra and passes it to
 * showMonsterDetails, which writes each stat into its view. The portrait bitmap is loaded through
 * the GameActivity found in ServiceLocator, where the free game activity registers itself in its
 * own onCreate. If deserialization fails, the layout keeps its default contents.
 */
package de.peldatec.dungeoncrawl.android.free;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BaseActivity;

import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.data.MapperFunction;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;

import app.dialog.DialogHelper;

import app.util.AppUtils;

import java.util.stream.Collectors;

import java.io.IOException;

import app.charactercreation.BaseTutorialActivity;
import main.GameActivity;
import app.common.util.ServiceLocator;

/**
 * This is the activity for the monster info screen.
 */
public class DungeonCrawlMonsterActivityFree extends BaseTutorialActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize the activity
        DungeonCrawlApplication.prepareActivity(this);

        DungeonCrawlApplication.configureActivity(this);

        // The layout has to be set before showMonsterDetails runs, because that method looks up
        // every view with findViewById.
        setContentView(R.layout.monster_screen);

        // read monster details from intent
        final byte[] monsterData = getIntent().getByteArrayExtra("monster");
        // Only NullPointerException and IOException are caught. In either case the problem is
        // logged and no details are shown.
        try {
            final MonsterCharacter monster = (MonsterCharacter) AppUtils.deserializeGzip(monsterData);

            // show monster details
            showMonsterDetails(monster);
        } catch (NullPointerException | IOException e) {
            Log.w(getClass().getSimpleName(), "Problem during deserialization", e);
        }
    }

    /**
     * Assumes monster_screen is the content view and that the monster's weapon, armor, body size,
     * spells and special abilities are non-null, since each is dereferenced directly. Spells and
     * abilities are mapped to names and joined with ", ", or shown as "-" when the list is empty.
     */
    public final void showMonsterDetails(MonsterCharacter monster) {
        // show monster details
        ((TextView) findViewById(R.id.nameTextView)).setText(monster.getL10NName());
        ((ViewGroup) findViewById(R.id.monsterLevelLayout)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.levelTextView)).setText(Integer.toString(monster.getLevel()));
        ((TextView) findViewById(R.id.hitsTextView)).setText(Integer.toString(monster.getHits()));
        ((TextView) findViewById(R.id.weaponTextView)).setText(monster.getWeapon().getL10NName());
        ((TextView) findViewById(R.id.attackBonusTextView)).setText(Integer.toString(monster.getBaseAttackBonus()));
        ((TextView) findViewById(R.id.defenseBonusTextView)).setText(Integer.toString(monster.getDefenseBonus()));
        ((TextView) findViewById(R.id.armorTextView)).setText(monster.getArmor().getL10NName());
        ((TextView) findViewById(R.id.spellsTextView)).setText(monster.getSpells().isEmpty() ? "-" : (String) monster.getSpells().stream().map(new MapperFunction(27)).collect(Collectors.joining(", ")));
        ((TextView) findViewById(R.id.specialAbilitiesTextView)).setText(!monster.getSpecialAbilities().isEmpty() ? (String) monster.getSpecialAbilities().stream().map(new MapperFunction(28)).collect(Collectors.joining(", ")) : "-");
        ((TextView) findViewById(R.id.bodySizeTextView)).setText(monster.getBodySize().getL10NName());

        // show secondary weapon attributes if optional weapon is set
        if (monster.getSecondaryWeaponName() != null) {
            ((TextView) findViewById(R.id.secondaryWeaponTextView)).setText(monster.getSecondaryWeapon() == null ? "" : monster.getSecondaryWeapon().getL10NName());
            ((TextView) findViewById(R.id.secondaryAttackBonusTextView)).setText(monster.getSecondaryAttackBonus() == null ? "" : Integer.toString(monster.getSecondaryAttackBonus()));
        } else {
            // hide secondary weapon attributes
            findViewById(R.id.secondaryWeaponNameLayout).setVisibility(View.GONE);
            // Without a secondary weapon name, both secondary rows are removed from the layout
            // instead of being left blank.
            findViewById(R.id.secondaryWeaponObLayout).setVisibility(View.GONE);
        }

        // show portrait
        final GameActivity gameActivity = (GameActivity) ServiceLocator.instance.services.get(GameActivity.class);
        // When no GameActivity is registered under GameActivity.class, the method stops here, so
        // every text field is already filled but the portrait stays empty.
        if (null == gameActivity) {
            // activity not registered, do not load any image
            return;
        }
        final ImageView imageView = findViewById(R.id.monsterPortraitImageView);
        // The size is in dp, so the threshold does not depend on screen density. For example, a
        // 320dp-wide screen gets a 72dp-high portrait, which is 144 px at density 2.0.
        final Point screenSize = BaseActivity.getScreenSizeDp(this);
        if (screenSize.x <= 320) {
            // if screen width very small, use shorter portrait
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = DialogHelper.dpToPx(this, 72f);
            // The changed params are set back on the view so the new height takes effect.
            imageView.setLayoutParams(layoutParams);
        }
        final String imageName = getIntent().getStringExtra("imageFileName");
        // Without an "imageFileName" extra, the image view keeps whatever the layout declares.
        if (imageName != null) {
            imageView.setImageBitmap(gameActivity.loadBitmap(imageName));
        }
    }
}
