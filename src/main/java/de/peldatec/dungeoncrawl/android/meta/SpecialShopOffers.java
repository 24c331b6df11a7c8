package de.peldatec.dungeoncrawl.android.meta;

import app.serialization.GameSerializable;
import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores the special offers of the special shop
 *
 */
public class SpecialShopOffers implements GameSerializable {

	/**
	 * serialization version
	 */
	private static final int SERIALIZATION_VERSION = 13;

	/**
	 * the list of items currently available in the special shop
	 */
	private final List<Item> items = new ArrayList<Item>();
	/**
	 * time when the special shop was created
	 */
	private Date creationTime;

	/**
	 * Gets an instance wrapping a set of items
	 *
	 * @param items
	 * @return
	 */
	public static SpecialShopOffers createWith(final List<Item> items) {
		final SpecialShopOffers res = new SpecialShopOffers();

		// Elements are copied into this object's own list, so later changes to the passed list do
		// not affect the offers.
		res.items.addAll(items);
		res.creationTime = new Date();

		return res;
	}

	@Override
	public void deserializeFrom(ObjectInputStream is) throws IOException {
		// The version is checked before any item data is read.
		AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, getClass());

		// Cleared so that loading into an existing instance replaces the items instead of
		// appending.
		this.items.clear();

		int count = is.readInt();

		while (count-- > 0) {
			// Each item is preceded by its class name. That class is instantiated, then reads its
			// own data, mirroring serializeTo.
			final String className = is.readUTF();
			final Item item = (Item) AppUtils.instantiateClass(className);

			item.deserializeFrom(is);
			// we add all items to the shop
			this.items.add(item);
		}

		// Stored as milliseconds since the epoch.
		this.creationTime = new Date(is.readLong());
	}

	/**
	 * Gets the time the special shop was created
	 *
	 * @return
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	/**
	 * Lists all items available in this shop
	 *
	 * @return
	 */
	public List<Item> getItems() {
		// Returns the live list, so changes by callers alter the offers.
		return items;
	}

	/**
	 * Checks if the special offers are still valid (four hours after creation)
	 *
	 * @return
	 */
	public boolean isValid() {
		// Four hours is 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits in an int. The check uses
		// the device clock.
		return this.creationTime.getTime() + 1000 * 60 * 60 * 4 > System.currentTimeMillis();
	}

	@Override
	public void serializeTo(ObjectOutputStream os) throws IOException {
		AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);

		os.writeInt(items.size());

		for (Item item : items) {
			// write class of item
			AppUtils.writeClassName(os, item);

			item.serializeTo(os);
		}

		os.writeLong(this.creationTime.getTime());
	}
}
