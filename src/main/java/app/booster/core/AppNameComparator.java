/*
 * Sorts entries by label ignoring case, so "mail" comes before "Maps" even though 'M' precedes
 * 'm'.
 */
package app.booster.core;

import java.util.Comparator;

/**
 * Orders apps by name, ignoring case.
 */
public class AppNameComparator implements Comparator<AppEntry> {

    public AppNameComparator(Object owner) {
    }

    @Override
    public int compare(AppEntry first, AppEntry second) {
        return first.name.compareToIgnoreCase(second.name);
    }
}
