package com.talvator.polizeibericht.classes;

import java.util.Comparator;

/**
 * Sorts newest published first. Comparing right to left reverses Date's natural order. Entries
 * without a date come after the dated ones, and null entries last.
 */
public class EinzelmeldungsVergleich implements Comparator<EinzelMeldung> {
    @Override
    public int compare(EinzelMeldung left, EinzelMeldung right) {

        if (left == null || right == null) {
            // The null side sorts after the other one; two nulls are equal.
            return left == right ? 0 : left == null ? 1 : -1;
        }
        if (left.getPublished() == null || right.getPublished() == null) {
            return left.getPublished() == right.getPublished() ? 0 : left.getPublished() == null ? 1 : -1;
        }
        return right.getPublished().compareTo(left.getPublished());

    }
}
