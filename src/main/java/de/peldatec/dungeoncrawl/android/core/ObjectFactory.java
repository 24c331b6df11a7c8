/*
 * A Callable that creates a new object on each call, chosen by kind: 0 gives a
 * HeroAiHandlerFactory, 1 a RandomGameBase, 2 a RandomItemGenerator, and any other value a
 * TutorialController.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.analytics.AnalyticsLogger;

import java.util.concurrent.Callable;

public final class ObjectFactory implements Callable {
    public final int kind;

    public ObjectFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return new HeroAiHandlerFactory();
            case 1:
                return new RandomGameBase();
            case 2:
                return new RandomItemGenerator();
            default:
                TutorialController tutorialController = new TutorialController();
                // Only the tutorial controller is registered with the shared AnalyticsLogger, and
                // each call registers a new instance.
                AnalyticsLogger.getInstance().register(tutorialController);
                return tutorialController;
        }
    }
}
