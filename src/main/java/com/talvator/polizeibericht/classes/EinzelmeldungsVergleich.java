package com.talvator.polizeibericht.classes;

import java.util.Comparator;

/**
 * Sorts newest published first. Comparing right to left reverses Date's natural order.
 */
public class EinzelmeldungsVergleich implements Comparator<EinzelMeldung> {
    @Override
    public int compare(EinzelMeldung left, EinzelMeldung right) {

        if (left == null || right == null) {
            // A null entry or a null date yields 1, whichever side it is on.
            return 1;
        }
        if (left.getPublished() == null || right.getPublished() == null) {
            return 1;
        }
        return right.getPublished().compareTo(left.getPublished());

    }
}
