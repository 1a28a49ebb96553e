package app.draw;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import app.process.AppController;

/**
 * An SVG icon ready for StyledCanvas.drawSvg: its markup, parsed once on first use.
 */
public class SvgIcon {
	private final String svgText;
	private SVG document = null;
	private boolean parsed = false;

	public SvgIcon(String svgText) {
		this.svgText = svgText;
	}

	/**
	 * color replaces "currentColor" in the drawing.
	 */
	public SvgIcon(String svgText, int color) {
		this(svgText.replace("currentColor", String.format("#%06X", color & 0xFFFFFF)));
	}

	/**
	 * Null when there is nothing to draw: empty markup, or markup that does not parse (logged once).
	 */
	public synchronized SVG getDocument() {
		if (!parsed) {
			parsed = true;
			if (!svgText.isEmpty()) {
				try {
					document = SVG.getFromString(svgText);
				} catch (SVGParseException e) {
					AppController.log("SvgIcon: " + e.getMessage());
				}
			}
		}
		return document;
	}
}
