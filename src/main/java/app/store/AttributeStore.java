package app.store;

/** Attribute records (SyncSession.attributeStore, key DB) keyed by uuid, kept like the dictionaries. */
public class AttributeStore extends DictionaryStore {
}
