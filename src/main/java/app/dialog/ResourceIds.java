/*
 * Holds one fixed string resource id as a constant.
 */
package app.dialog;

public final class ResourceIds
{
    public static final int stringResId;

    static
    {
        stringResId = 2131820587;
    }
}
