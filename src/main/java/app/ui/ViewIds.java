/*
 * Holds three int constants, each assigned once in the static initializer below.
 */
package app.ui;

public final class ViewIds {

    public static final int idPrimary;
    public static final int idSecondary;
    public static final int idTertiary;

    static {
        idPrimary = 2131296434;
        idSecondary = 2131296615;
        idTertiary = 2131296698;
    }

}
