package p;

/**
 * Entries of a page list; ListFactory hands out lists of Entry.
 */
public class EntryData {

    /**
     * One list entry.
     */
    public static class Entry {
    }
}
