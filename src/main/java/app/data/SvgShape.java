package app.data;

/**
 * An SVG drawing stored as markup, as a form value ("SYS@SVG_TEXT") carries it.
 */
public class SvgShape {
    private final String svgText;

    public SvgShape(String svgText) {
        this.svgText = svgText;
    }

    public String toSvgText() {
        return svgText;
    }
}
