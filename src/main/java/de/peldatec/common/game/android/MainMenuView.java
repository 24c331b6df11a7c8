package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.charactercreation.ShopClickListener;
import de.peldatec.common.android.ui.ImageButtonExt;
import de.peldatec.dungeoncrawl.android.free.R;
import app.dialog.DialogHelper;
import app.ui.BaseActivity;

/**
 * Main menu of the game
 */
public final class MainMenuView extends FrameLayout {

    public final ImageView imageView;
    public final main.GameActivity activity;

    /**
     * The first argument provides resources and click listeners, while the second is used for the
     * superclass and the button layouts.
     */
    public MainMenuView(final main.GameActivity activity, final main.GameActivity context) {
        super(context);

        this.activity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        // Focus is needed so onKeyUp receives the gamepad start button.
        requestFocus();

        // add a layout for the main view
        final LinearLayout background = new LinearLayout(getContext());
        background.setBackgroundColor(Color.rgb(0, 0, 0));
        background.setGravity(Gravity.CENTER);
        addView(background);

        // add the main view, i.e. the main menu, which shows a title image
        this.imageView = new ImageView(getContext());
        background.addView(imageView);

        final LinearLayout buttons = new LinearLayout(context);
        buttons.setBackgroundColor(Color.TRANSPARENT);
        buttons.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        final LinearLayout buttonsInner = new LinearLayout(context);
        buttonsInner.setBackgroundColor(Color.TRANSPARENT);
        buttonsInner.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttons.addView(buttonsInner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // the "Play" button
        final ImageButtonExt startButton = new ImageButtonExt(activity);
        // Resources are looked up by name. A label is set only if the string resource exists, that
        // is, if its id is not 0.
        startButton.setImageResource(BaseActivity.getResourceId(activity, "icon_play", "drawable"));
        final int titleId = BaseActivity.getResourceId(activity, "label_play", "string");
        if (titleId != 0) {
            startButton.setText(titleId);
        }
        startButton.setOnClickListener(new ActivityClickListener(activity, 0));
        startButton.setTag(Integer.valueOf(1));
        buttonsInner.addView(startButton);

        // the "Help" button
        final ImageButtonExt controlsButton = new ImageButtonExt(activity);
        controlsButton.setImageResource(BaseActivity.getResourceId(activity, "icon_help", "drawable"));
        final int titleId2 = BaseActivity.getResourceId(activity, "label_help", "string");
        if (titleId2 != 0) {
            controlsButton.setText(titleId2);
        }
        controlsButton.setOnClickListener(new ActivityClickListener(activity, 1));
        controlsButton.setTag(Integer.valueOf(2));
        buttonsInner.addView(controlsButton);

        // the "Settings" button
        final ImageButtonExt settingsButton = new ImageButtonExt(activity);
        settingsButton.setImageResource(BaseActivity.getResourceId(activity, "icon_settings", "drawable"));
        final int titleId3 = BaseActivity.getResourceId(activity, "label_settings", "string");
        if (titleId3 != 0) {
            settingsButton.setText(titleId3);
        }
        settingsButton.setOnClickListener(new ActivityClickListener(activity, 2));
        settingsButton.setTag(Integer.valueOf(3));
        buttonsInner.addView(settingsButton);

        // if we can play games we add two new buttons for leaderboards and achievements
        final int dp100 = DialogHelper.dpToPx(activity, 80F);
        final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(dp100, dp100);
        buttonLayoutParams.weight = 1F;
        if (activity.isPlayServicesAvailable()) {
            // the Leaderboards button
            final ImageButtonExt leaderboardsButton = new ImageButtonExt(activity);
            leaderboardsButton.setImageResource(R.drawable.icon_highscore);
            leaderboardsButton.setText(R.string.label_leaderboards);
            leaderboardsButton.setOnClickListener(new ShopClickListener(activity, 0));
            leaderboardsButton.setLayoutParams(buttonLayoutParams);

            // the Achievements button
            final ImageButtonExt achievementsButton = new ImageButtonExt(activity);
            achievementsButton.setImageResource(R.drawable.icon_achievement);
            achievementsButton.setText(R.string.label_achievements);
            achievementsButton.setOnClickListener(new ShopClickListener(activity, 1));
            achievementsButton.setLayoutParams(buttonLayoutParams);

            final LinearLayout.LayoutParams playGamesLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            playGamesLayoutParams.weight = 2F;
            final LinearLayout playGamesButtons = new LinearLayout(activity);
            playGamesButtons.setOrientation(LinearLayout.HORIZONTAL);
            playGamesButtons.setBackgroundColor(Color.TRANSPARENT);
            playGamesButtons.setBackgroundResource(R.drawable.bg_playgames);
            playGamesButtons.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            playGamesButtons.setLayoutParams(playGamesLayoutParams);
            playGamesButtons.addView(leaderboardsButton);
            playGamesButtons.addView(achievementsButton);
            // Inserting at index 1 gives play, play-games, help, settings. Index 0 + 1 + 2 = 3 is
            // therefore the settings button.
            buttonsInner.addView(playGamesButtons, 1);
            // the settings button will not be shown
            buttonsInner.removeViewAt(0 + 1 + 2);
        }

        // remember the start button in the activity
        activity.startButton = (ImageButtonExt) buttonsInner.getChildAt(0);

        // run a task of the activity on the UI thread
        DialogHelper.runOnUiThread(new main.DialogHost(activity, 6), activity);

        // give all buttons the same layout
        for (int i = 0; i < buttonsInner.getChildCount(); i++) {
            // The play-games group is not an ImageButtonExt, so it keeps its own weight-2
            // parameters.
            if (buttonsInner.getChildAt(i) instanceof ImageButtonExt) {
                buttonsInner.getChildAt(i).setLayoutParams(buttonLayoutParams);
            }
        }

        addView(buttons);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        final main.GameActivity context = activity;

        // make sure the title image is not too large if there is only limited heap space available
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // first determine the size of the image
        final int RESOURCE_ID = R.drawable.apptitle;
        // This first decode reads only the dimensions and allocates no pixels. inScaled and
        // inDensity keep Android from applying density scaling to the reported size.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        // we do not want android to scale the image as it would do with drawables
        options.inScaled = false;
        options.inDensity = 1;
        BitmapFactory.decodeResource(context.getResources(), RESOURCE_ID, options);

        final int width = options.outWidth;
        final int height = options.outHeight;
        // very large images are sampled down by 4, all others by 2
        final int MAX_SIZE = 1024;
        int factor;
        // Integer division: a 3072 px side gives 3, above 2, so factor 4. 2048 gives 2, so factor
        // 2. Smaller images are also halved.
        if (Math.max(width / MAX_SIZE, height / MAX_SIZE) > 2) {
            factor = 4;
        } else {
            factor = 2;
        }

        // now see if we can load the image downscaled
        // if we run out of memory we retry with a doubled sample size
        Bitmap image = null;

        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;

        try {
            // try to decode the image
            image = BitmapFactory.decodeResource(context.getResources(), RESOURCE_ID, options);
        } catch (OutOfMemoryError e) {
            // A second OutOfMemoryError on the retry is not caught and propagates.
            System.gc();
            // we increase the sample size and try again
            options.inSampleSize = factor * 2;

            // now try again to decode the image
            image = BitmapFactory.decodeResource(context.getResources(), RESOURCE_ID, options);
        }

        // setting the bitmap on the image view and adjusting scale
        imageView.setImageBitmap(image);

        // resize the image view according to the available space and the image size
        final Display display = context.getWindow().getWindowManager().getDefaultDisplay();
        final int widthScreen = display.getWidth();
        final int heightScreen = display.getHeight();
        final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        final int widthImage = drawable.getIntrinsicWidth();
        final int heightImage = drawable.getIntrinsicHeight();
        // see if we want to display the image in full size
        if (widthImage >= widthScreen && heightImage >= heightScreen) {
            imageView.setScaleType(context.imageScaleType);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // make sure the image resources are freed
        if (imageView != null && imageView.getDrawable() != null) {
            // Dropping the drawable frees the bitmap; onAttachedToWindow decodes it again on
            // reattach.
            imageView.setImageDrawable(null);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onKeyUp(int keyCode, final KeyEvent event) {
        // check for the start button to be pressed
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            final main.GameActivity activity = this.activity;
            // While a game is already running the key is not consumed and falls through to the
            // superclass.
            if (!activity.isGameRunning()) {
                activity.startGame(null);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }
}
