/*
 * Sorts database upgrade script file names for SQLiteAssetHelper by the version range in the name.
 * A name must match "_upgrade_<from>-<to>" with any text before and after it. Names are ordered by
 * from version, then by to version, and any name that does not match throws SQLiteAssetException,
 * which ends the sort.
 */
package com.talvator.polizeibericht.IO;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpgradeScriptComparator implements Comparator {
    /**
     * Group 1 captures the from version and group 2 the to version; the leading and trailing ".*"
     * allow any prefix and file extension.
     */
    public final Pattern upgradePattern = Pattern.compile(".*_upgrade_([0-9]+)-" + "([0-9]+).*");

    @Override
    public final int compare(Object o1, Object o2) {
        String left = (String) o1;
        String right = (String) o2;

        Matcher matcherLeft = this.upgradePattern.matcher(left);
        Matcher matcherRight = this.upgradePattern.matcher(right);
        if (!matcherLeft.matches()) {
            throw new SQLiteAssetHelper.SQLiteAssetException("Invalid upgrade script file");
        } else if (!matcherRight.matches()) {
            throw new SQLiteAssetHelper.SQLiteAssetException("Invalid upgrade script file");
        } else {
            int leftFrom = Integer.parseInt(matcherLeft.group(1));
            int rightFrom = Integer.parseInt(matcherRight.group(1));
            int leftTo = Integer.parseInt(matcherLeft.group(2));
            int rightTo = Integer.parseInt(matcherRight.group(2));
            // Example: "db_upgrade_2-3.sql" comes before "db_upgrade_3-4.sql" because 2 < 3; with
            // equal from versions, "_1-2" comes before "_1-3". A digit run too large for an int
            // makes parseInt throw NumberFormatException.
            if (leftFrom == rightFrom) {
                if (leftTo == rightTo) {
                    return 0;
                } else {
                    return leftTo < rightTo ? -1 : 1;
                }
            } else {
                return leftFrom < rightFrom ? -1 : 1;
            }
        }
    }
}
