package p;

/**
 * Pages that entry lists are made for (ListFactory.createList takes a Page).
 */
public class PageData {

    /**
     * One page.
     */
    public static class Page {
    }
}
