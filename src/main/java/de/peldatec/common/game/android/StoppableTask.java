package de.peldatec.common.game.android;

import java.lang.reflect.Method;

/**
 * A task that stops its target by calling the target's stop() method via reflection.
 *
 */
public final class StoppableTask extends AndroidGameBase {

    /**
     * object to stop
     */
    public Object target;

    @Override
    public final void stopTask() {
        final Object service = this.target;
        try {
            final Method stopMethod = service.getClass().getMethod("stop");

            stopMethod.invoke(service);
        } catch (Throwable th) {
            // failures when stopping are ignored
        }
    }
}
