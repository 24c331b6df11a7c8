package de.peldatec.dungeoncrawl.android.meta;

import app.serialization.GameSerializable;
import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stash shared by all characters: items one character puts in, another can take out. Each
 * piece of an item is one entry.
 */
public class GlobalStash implements GameSerializable {

    private static final int SERIALIZATION_VERSION = 1;

    /**
     * items in the stash
     */
    private final List<Item> items = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns the items in the stash; changes to the list change the stash
     *
     * @return  items
     */
    public List<Item> getItems() {
        return this.items;
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);

        synchronized (this.items) {
            os.writeInt(this.items.size());
            for (final Item item : this.items) {
                // The class name goes first, so the reader can create the right item type.
                AppUtils.writeClassName(os, item);
                item.serializeTo(os);
            }
        }
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, getClass());

        final int count = is.readInt();

        this.items.clear();
        for (int i = 0; i < count; i++) {
            final Item item = (Item) AppUtils.readObject(is);

            item.deserializeFrom(is);
            this.items.add(item);
        }
    }
}
