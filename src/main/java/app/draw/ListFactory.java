/*
 * Produces a new, empty, mutable entry list whatever page and name are passed.
 */
package app.draw;

import p.EntryData;
import p.PageData;

import java.util.ArrayList;

public class ListFactory {

    public static ArrayList<EntryData.Entry> createList(PageData.Page page, String name) {
        return new ArrayList<>();
    }
}
