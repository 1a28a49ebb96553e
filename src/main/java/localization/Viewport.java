package localization;

/**
 * Snapshot of a viewport: its size and offset.
 */
public class Viewport {
    public float width;
    public float height;
    public int offsetX;
    public int offsetY;

    /**
     * Creates a viewport with a default {@code 360x640} size and no offset.
     */
    public Viewport() {
        // These values are used until copyFrom or direct field writes replace them.
        this.width = 360.0F;
        this.height = 640.0F;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /**
     * Copies all fields from the provided instance into this viewport.
     */
    public void copyFrom(Viewport other) {
        // other must be non-null. The fields are copied one by one, so later changes to other are
        // not reflected here.
        this.width = other.width;
        this.height = other.height;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
    }
}
