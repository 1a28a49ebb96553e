package shapes;

import app.store.FormStore;

/** Colors (SyncSession.colorStore, key 94) keyed by id, kept like the forms with the session state. */
public class ColorStore extends FormStore {
}
