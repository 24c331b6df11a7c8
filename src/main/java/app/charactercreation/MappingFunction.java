package app.charactercreation;

import android.util.Pair;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import app.character.ui.CharacterScreenCallbacks;
import app.stash.HeroItemsView;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.Armor;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.LightSource;
import de.peldatec.dungeoncrawl.android.meta.Potion;
import de.peldatec.dungeoncrawl.android.meta.Shield;
import de.peldatec.dungeoncrawl.android.meta.Weapon;

import java.util.function.Function;

import java.util.Collection;
import java.util.Map;

/**
 * Function that maps objects in one of several ways, selected by its kind
 *
 */
public final class MappingFunction implements Function {
    /**
     * 0, 1 and 6 to 14 select the mappings below and any other value creates a weapon. The input must match the
     * kind's expected type, or apply throws ClassCastException.
     */
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        switch(kind) {
            case 0:
                return ShopActivity.tabViewOf((androidx.core.util.Pair) o);
            case 1:
                // Class.cast throws ClassCastException for a view not implementing
                // CharacterScreenCallbacks and passes null through.
                return CharacterScreenCallbacks.class.cast((ViewGroup) o);
            case 6:
                // Turns a collection into a stream, e.g. for flattening nested collections.
                return ((Collection) o).stream();
            case 7:
                // Kinds 7 and 8 split a map entry into its Item key and Integer value.
                return (Item) ((Map.Entry) o).getKey();
            case 8:
                return (Integer) ((Map.Entry) o).getValue();
            case 9:
                return ((AnnotatedMethod) o).getFullName();
            case 10:
                return HeroItemsView.itemFromPair((Pair) o);
            case 11:
                return Armor.createFrom((ArmorData) o);
            case 12:
                return Shield.createFrom((ShieldData) o);
            case 13:
                return Potion.createFrom((PotionData) o);
            case 14:
                return LightSource.createFrom((LightSourceData) o);
            default:
                // Kind 15 and any kind above it create a weapon.
                return Weapon.createFrom((WeaponData) o);
        }
    }
}
