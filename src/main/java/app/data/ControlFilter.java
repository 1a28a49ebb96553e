package app.data;

import app.draw.SvgIcon;
import java.util.ArrayList;

/**
 * An on-screen control icon (map overlay): its size, name, drawing scale and one SVG per scene.
 */
public class ControlFilter {
    public int width;
    public int height;
    public String iconName;
    /** Scale the icon is drawn at (drawSvg's symbolScale). */
    public float iconStyle;
    private final ArrayList<SvgIcon> icons = new ArrayList<>();
    /** Drawn when there is no icon at all: its document is null, so nothing is drawn. */
    private static final SvgIcon NONE = new SvgIcon("");

    /**
     * sceneIcons holds one SVG markup per scene, in scene order.
     */
    public ControlFilter(String iconName, int width, int height, float iconStyle, ArrayList<String> sceneIcons) {
        this.iconName = iconName;
        this.width = width;
        this.height = height;
        this.iconStyle = iconStyle;
        if (sceneIcons != null) {
            for (String svg : sceneIcons) icons.add(new SvgIcon(svg));
        }
    }

    /**
     * The icon of the given scene; a scene without its own icon uses the first one. Without icons, an
     * icon that draws nothing.
     */
    public SvgIcon getIcon(int sceneIndex) {
        if (icons.isEmpty()) return NONE;
        if (sceneIndex >= 0 && sceneIndex < icons.size()) return icons.get(sceneIndex);
        return icons.get(0);
    }
}
