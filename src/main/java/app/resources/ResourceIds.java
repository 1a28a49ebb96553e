/*
 * Holds three integer resource identifier constants, each assigned once in the static initializer.
 */
package app.resources;

public final class ResourceIds {

    // Resource IDs:
    public static final int res7f03002b;
    public static final int res7f0301d0;
    public static final int res7f030280;

    static {
        res7f03002b = 0x7F03002B;
        res7f0301d0 = 0x7F0301D0;
        res7f030280 = 0x7F030280;
    }

}
