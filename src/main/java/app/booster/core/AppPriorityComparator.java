/*
 * Compares second against first, so an entry with game true sorts ahead; two non-games compare
 * equal and keep their earlier order under a stable sort.
 */
package app.booster.core;

import java.util.Comparator;

/**
 * Puts games before the other apps.
 */
public class AppPriorityComparator implements Comparator<AppEntry> {

    public AppPriorityComparator(Object owner) {
    }

    @Override
    public int compare(AppEntry first, AppEntry second) {
        return Boolean.compare(second.game, first.game);
    }
}
