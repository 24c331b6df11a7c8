/*
 * Single method that shows the form on a given Activity with a Direction.
 */
package consent;

import android.app.Activity;

public interface ConsentFormPresenter {
    void show(Activity activity, Direction direction);
}
