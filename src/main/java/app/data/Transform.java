package app.data;

/**
 * Offset, scale and rotation record of a scene, frame or gradient fill: kept as read, so a save writes
 * back what load read; empty until a non-empty record is loaded.
 */
public class Transform {
    /**
     * True while nothing is stored; Fill.hasContent reads it for gradient fills.
     */
    public boolean empty = true;
    private String source = "";

    public Transform() {
    }

    public void load(String json) {
        source = json;
        empty = json.isEmpty();
    }

    public String save() {
        return source;
    }
}
