package app.cards;

import android.app.Activity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.common.util.ServiceLocator;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.GameDataLoader;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Item;

/**
 * Shows an item on an item card: its image, name and description
 */
public final class ItemCardHelper {

    private ItemCardHelper() {
    }

    /**
     * Fill an item card
     *
     * @param card     card to fill
     * @param activity activity showing the card
     * @param item     item to show
     */
    public static void fillItemCard(final CardView card, final Activity activity, final Item item) {
        final GameDataLoader resources = ServiceLocator.instance.get(GameDataLoader.class);
        final AndroidTile tile = resources != null ? resources.getTile(item.getImageName()) : null;

        // the image is shown once the game's images are loaded
        if (tile != null) {
            ((ImageView) card.findViewById(R.id.itemImage)).setImageBitmap(tile.getLoadedImage().bitmap);
        }
        ((TextView) card.findViewById(R.id.itemName)).setText(item.getIdentifiedName());
        ((TextView) card.findViewById(R.id.itemDescription)).setText(Html.fromHtml(item.getL10NDescriptionAsHtml(), Html.FROM_HTML_MODE_COMPACT));
    }
}
