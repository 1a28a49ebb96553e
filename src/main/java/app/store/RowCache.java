package app.store;

/** Cached rows (SyncSession.rowCache, key 1E) keyed by id, kept like the forms with the session state. */
public class RowCache extends FormStore {
}
