package svg;

import com.caverock.androidsvg.PreserveAspectRatio;

/**
 * Holder of optional settings, each of which may be left unset.
 *
 * <p>Every setting has a helper that tells whether it is present; the second box can be set
 * through {@link #setViewBox(float, float, float, float)}.</p>
 */
public class SvgElement {
    /** Optional path data; counted by {@link #hasPath()}. */
    FileTransfer.Path2 path ;
    /** Optional aspect-ratio setting. */
    PreserveAspectRatio clipPath ;
    /** Optional id string. */
    String id;
    /** Optional box. */
    Stroke.Matrix2 stroke;
    /** Optional title string. */
    String title;
    /** Optional view box. */
    Stroke.Matrix2 viewBox;

    /**
     * Every setting starts unset, so each has* method returns false on a fresh element.
     */
    public SvgElement() {
        path = null;
        clipPath = null;
        id = null;
        stroke = null;
        title = null;
        viewBox = null;
    }

    /**
     * Indicates whether path data is set and has at least one segment.
     *
     * @return {@code true} if there is at least one segment
     */
    public boolean hasPath() {
        // A path object with no segments counts as absent, the same as a null path.
        return path != null && path.segmentCount() > 0;
    }

    /**
     * Checks whether the aspect-ratio setting is present.
     *
     * @return {@code true} when it is set
     */
    public boolean hasClipPath() {
        // Only presence is checked; the content of the setting is not examined.
        return clipPath != null;
    }

    /**
     * Indicates whether an id is set.
     *
     * @return {@code true} when the id is present
     */
    public boolean hasId() {
        return id != null;
    }

    /**
     * Indicates whether a title is set.
     *
     * @return {@code true} if a title is present
     */
    public boolean hasTitle() {
        return title != null;
    }

    /**
     * Checks whether the {@code stroke} box is set.
     *
     * @return {@code true} when it is present
     */
    public boolean hasStroke() {
        return stroke != null;
    }

    /**
     * Sets the view box.
     *
     * @param minX minimum x coordinate
     * @param minY minimum y coordinate
     * @param width viewBox width
     * @param height viewBox height
     * @return this element for chained calls
     */
    public SvgElement setViewBox(float minX, float minY, float width, float height) {
        // This replaces any earlier box with a new object. No check is made on the values, so zero
        // or negative width and height are stored as given.
        this.viewBox = new Stroke.Matrix2(minX, minY, width, height);
        // Returning this allows calls to be chained.
        return this;
    }
}
