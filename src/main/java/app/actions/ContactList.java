/*
 * Holds named contacts, each optionally bound to an action, in a public list that callers fill
 * directly; lookups scan that list in insertion order.
 */
package app.actions;

import java.util.ArrayList;

public class ContactList {
    // Контакт: имя и связанное действие
    public static class Contact {
        public String name;
        public ActionList.Action peer = null;
        public Contact(String name) {
            this.name = name;
        }
    }
    public ArrayList<Contact> contacts = new ArrayList<Contact>();

    /**
     * Returns the first contact whose name equals the given one exactly, or null when none
     * matches; with duplicate names, the later entries are never found.
     */
    public Contact findByName(String name) {
        for (var contact : contacts)
            if (contact.name.equals(name))
                return contact;
        return null;
    }

}
