package svg;

import java.util.ArrayList;

/**
 * Path data as SvgElement keeps it.
 */
class FileTransfer {

    /** The segments of a path, each as its command letter and its numbers. */
    static class Path2 {
        final ArrayList<Object[]> segments = new ArrayList<>();

        int segmentCount() {
            return segments.size();
        }
    }
}
