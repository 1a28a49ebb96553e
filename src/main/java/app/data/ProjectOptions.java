package app.data;

/**
 * Project options record (key "0K" of a Project): kept as read, so a save writes back what load read.
 */
public class ProjectOptions {
    private String source = "";

    public ProjectOptions() {
    }

    public void load(String json) {
        source = json;
    }

    public String save() {
        return source;
    }
}
