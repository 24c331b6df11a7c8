package app.charactercreation;

import main.GameActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.dialog.PageAdapter;
import app.share.ShareHelper;
import app.ui.BaseActivity;
import app.ui2.ButtonUtils;
import app.ui2.DamageView;
import app.ui2.ItemsView;
import app.ui2.SkillViewHelper;
import app.ui2.StatsView;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the character in tabs. finish() returns the character and the equipment-change flag to the
 * caller.
 */
public abstract class ViewCharacterActivity extends BaseTutorialActivity {

    @Override
    public final void showAboutDialog2() {
        DialogHelper.showAlertRes(this, R.string.title_aboutViewCharacterDialog, R.string.msg_aboutViewCharacterDialog);
    }

    /**
     * Preference key for the last shown tab, e.g. "ViewCharacterActivity_recentTab".
     */
    public static final String RECENT_TAB_KEY = ViewCharacterActivity.class.getSimpleName().concat("_recentTab");

    /**
     * active playter character, gets the actual character when the screen is created and updates the character
     * data when this screen is terminated
     */
    public PlayerCharacter character;

    public ViewPager tabHost;
    /**
     * Holds one label and view pair per CharacterTab, in enum order, and is passed to PageAdapter.
     */
    public final ArrayList tabs = new ArrayList<>();
    /**
     * tells if an item of the character has changed its equip state
     */
    public boolean didChangeEquipment = false;
    /**
     * whether modification of the character is allowed
     */
    public boolean modificationAllowed = false;

    /**
     * shows the current character
     *
     * @param character character to show
     */
    public final void showCharacter(final PlayerCharacter character) {
        final TextView nameTextView = findViewById(R.id.nameTextView);

        nameTextView.setText(character.getName());

        // Without a registered GameActivity, only the name is shown and the portrait stays unset.
        final GameActivity activity = (GameActivity) ServiceLocator.instance.services.get(GameActivity.class);

        if (activity == null) {
            // cannot load image then, exit method
            return;
        }

        final ImageView imageView = findViewById(R.id.charPortraitImageView);

        // Adjust the size of the image as the original size is too large for small display sizes
        if (BaseActivity.getScreenSizeDp(this).x <= 320) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = DialogHelper.dpToPx(this, 72F);
            imageView.setLayoutParams(params);
        }
        final String imageFileName = getIntent().getStringExtra("imageFileName");

        // The portrait is only loaded when the intent names an image file.
        if (imageFileName != null) {
            imageView.setImageBitmap(activity.loadBitmap(imageFileName));
        }
    }

    /**
     * overrides to store data in the intent before telling that activity result is OK (-1)
     */
    @Override
    public final void finish() {
        if (character != null) {
            character.setReviveListener(null);
        }
        // If serialization fails, no result is set and the caller receives the default result.
        try {
            // extract active character data from activity
            final Intent intent = new Intent().putExtra("character", AppUtils.serializeGzip(character)).putExtra("didChangeEquipment", didChangeEquipment);

            // tell caller that activity finished successfully
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            AppUtils.logError(this, "Could not serialize character", e);
        }

        // end activity
        super.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);

        setContentView(R.layout.view_character_screen);

        // create the required tabs
        for (final CharacterTab tabType : CharacterTab.values()) {
            final String name = BaseActivity.getCachedString(this, tabType.labelResId);
            final LinearLayout view;

            // create view for tab
            if (tabType.type.isAssignableFrom(ItemsView.class)) {
                // isAssignableFrom is true when the tab's type equals this class or is a supertype
                // of it. A type matched by no branch throws below.
                final ItemsView viewObj = new ItemsView(this);

                view = viewObj;
                viewObj.equipmentSlot = 0;
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_character_items_tab, view, true);
            } else if (tabType.type.isAssignableFrom(ButtonUtils.class)) {
                final ButtonUtils viewObj = new ButtonUtils(this);

                view = viewObj;
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_character_main_tab, view, true);
            } else if (tabType.type.isAssignableFrom(StatsView.class)) {
                final StatsView viewObj = new StatsView(this);

                view = viewObj;
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_character_attributes_tab, view, true);
            } else if (tabType.type.isAssignableFrom(SkillViewHelper.class)) {
                final SkillViewHelper viewObj = new SkillViewHelper(this);

                view = viewObj;
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_character_skills_tab, view, true);
            } else if (tabType.type.isAssignableFrom(DamageView.class)) {
                final DamageView viewObj = new DamageView(this);

                view = viewObj;
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_character_damage_tab, view, true);
            } else {
                throw new IllegalStateException("Can't create files view for class " + tabType.type);
            }

            tabs.add(new Pair(name, view));
        }

        final PageAdapter adapter = new PageAdapter(this.tabs);
        this.tabHost = findViewById(R.id.tabhost);
        this.tabHost.setAdapter(adapter);
        // get recent selected tab
        final int recentIndex = getSettings().getInt(RECENT_TAB_KEY, 2);

        // Defaults to index 2 (MAIN_STATS in enum order) when no tab has been stored.
        this.tabHost.setCurrentItem(recentIndex);

        // add listener for storing the current tab
        this.tabHost.addOnPageChangeListener(new PageChangeListener(this, 2));

        modificationAllowed = getIntent().getBooleanExtra("isModificationAllowed", false);

        // get character data from intent
        final byte[] characterData = getIntent().getByteArrayExtra("character");

        // The tabs are created before the character is read, so they exist even if deserialization
        // fails.
        try {
            // get character's data from intent
            character = (PlayerCharacter) AppUtils.deserializeGzip(characterData);
            showCharacter(character);
        } catch (NullPointerException | IOException ex) {
            handleError(ex);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);

        // add share option to the menu
        MenuItem share = menu.add(Menu.NONE, 11, 11, R.string.menu_share);
        // Item id 11 is also checked in onOptionsItemSelected and onPrepareOptionsMenu, so all
        // three must change together.
        share.setIcon(R.drawable.menu_share);

        // show "share" button in action bar
        try {
            // If this call throws, the item stays in the overflow menu.
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            // not supported, will be shown in menu
        }

        return result;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Other items go to super, but this method always returns true.
        if (item.getItemId() != 11) {
            super.onOptionsItemSelected(item);
        } else {
            final String characterName = character.getName();

            // share screen image to any app
            {
                View view = getWindow().getDecorView().getRootView();

                // Keeps the on-screen size so the layout can be restored after the enlarged
                // snapshot is drawn.
                final int initialWidth = view.getWidth();
                final int initialHeight = view.getHeight();
                int finalWidth = view.getMeasuredWidth();
                int finalHeight = view.getMeasuredHeight();

                // if view is a ViewGroup, we need to include the size of the child container also to ensure that scrollbars
                // are drawn if the view size does not fit the matching parent dimensions
                if (view instanceof ViewGroup) {
                    // Adds the content's overflow (see measureContent) to the measured size.
                    // Example: 1080x1920 measured with scroll content 480 px taller than its
                    // scroll view gives a 1080x2400 bitmap.
                    Size size = DialogHelper.measureContent((ViewGroup) view);
                    finalWidth += size.getWidth();
                    finalHeight += size.getHeight();
                }

                view.measure(View.MeasureSpec.makeMeasureSpec(
                        finalWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                        finalHeight, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, finalWidth, finalHeight);

                // RGB_565 stores 2 bytes per pixel with no alpha. Example: 1080x2400 takes about
                // 5.2 MB.
                final Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);

                view.draw(new Canvas(bitmap));

                // Restores the original measure and layout after drawing.
                view.measure(View.MeasureSpec.makeMeasureSpec(
                        initialWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                        initialHeight, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, initialWidth, initialHeight);

                // createTempFile needs a prefix of at least three characters, so a shorter name
                // is padded before use.
                try {
                    // create temporary image file
                    final File file = File.createTempFile(characterName.length() < 3 ? characterName + "___" : characterName, ".png");

                    // The file is only removed when the VM exits.
                    file.deleteOnExit();

                    final FileOutputStream fos = new FileOutputStream(file);

                    // PNG is lossless, so the quality value 85 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
                    fos.flush();
                    fos.close();

                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read this content URI.
                    final Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

                    // share provided file via a chooser dialog
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                                    .setType("application/octet-stream")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + (!"".equals(characterName) ? ": " + characterName : ""))
                                    .putExtra(Intent.EXTRA_STREAM, imageUri)
                            , getString(R.string.title_shareVia)));
                } catch (Exception e) {
                    // Any failure is logged and reported with a toast; the screen stays as it was.
                    Log.w(ShareHelper.class.getSimpleName(), "Problem while sharing character", e);
                    DialogHelper.showStyledToast(this, getString(R.string.msg_unknownError), Toast.LENGTH_SHORT);
                }
            }
        }

        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean result = super.onPrepareOptionsMenu(menu);

        // Sharing is hidden until a character has been loaded.
        menu.findItem(11).setVisible(character != null);

        return result;
    }
}
