package com.dailymotion.games.tools;

import timber.log.Timber;

/**
 * Plants the Timber tree that every log of the app goes through, and removes it again.
 */
public final class Logger {

    private static Timber.Tree tree;

    private Logger() {
    }

    public static void initialize() {
        tree = new Timber.DebugTree();
        Timber.plant(tree);
    }

    public static void terminate() {
        Timber.uproot(tree);
        tree = null;
    }
}
