/*
 * Runnable that forwards to UnlockingAction's static unlock handlers for a sprite: case index 0
 * calls the failure handler, and any other value calls the success handler.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

public final class UnlockCallback implements Runnable {
	public final int caseIndex;
	public final UnlockingAction handler;
	public final CreatureSprite sprite;

	public UnlockCallback(final UnlockingAction handler, final CreatureSprite sprite, final int caseIndex) {
		this.caseIndex = caseIndex;
		this.handler = handler;
		this.sprite = sprite;
	}

	@Override
	public final void run() {
		switch (caseIndex) {
			case 0:
				UnlockingAction.invokeUnlockFailure(handler, sprite);
				break;
			default:
				UnlockingAction.invokeUnlockSuccess(handler, sprite);
				break;
		}
	}
}
