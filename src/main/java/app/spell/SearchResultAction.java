/*
 * Runnable that passes one door-search outcome to SearchDoorAction's static entry points: mode 0
 * reports an inconclusive search, and any other mode reports that nothing was found.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.object.HeroSprite;

public final class SearchResultAction implements Runnable {
    /**
     * SearchDoorAction sets this to 0 for partial success and 1 for failure.
     */
    public final int mode;
    public final SearchDoorAction owner;
    public final HeroSprite hero;

    public SearchResultAction(SearchDoorAction searchDoorAction, HeroSprite heroSprite, int i) {
        this.mode = i;
        this.owner = searchDoorAction;
        this.hero = heroSprite;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                SearchDoorAction.onSearchInconclusive(this.owner, this.hero);
                return;
            default:
                SearchDoorAction.onNothingFound(this.owner, this.hero);
                return;
        }
    }
}
