package app.store4;

/**
 * Store model handed to EntryList.serialize; the serializers take it but read nothing from it.
 */
public class StoreModel {

    /** Model of one entry, handed to EntryItem.serialize. */
    public static class Entry {
    }
}
