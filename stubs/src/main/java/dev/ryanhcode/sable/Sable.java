/* Stand-in for Sable's entry class: holds the sub-level helper. */
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();
}
