/*
 * Holds four integer constants, each assigned exactly once in the static initializer when the
 * class is first initialized.
 */
package app.ids;

public final class ResourceIds
{
    public static final int resIdFirst;
    public static final int resIdSecond;
    public static final int resIdThird;
    public static final int resIdFourth;

    static
    {
        resIdFirst = 2131886085;
        resIdSecond = 2131886473;
        resIdThird = 2131886485;
        resIdFourth = 2131886486;
    }
}
