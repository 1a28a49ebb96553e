/*
 * Breaks a diagram element's text into positioned Line pieces and draws them. layout gathers an
 * optional overlay, a header, rule-adjusted body text and a footer. For each one, addLine measures
 * it with a font slot from the Project, splits it into word segments when it would run past the
 * wrap width, and numbers the rows through each Line's level. layout then assigns a y to each row
 * with vertical alignment and an x to each piece with horizontal alignment. draw replays the
 * lines, restyling the paint through measureLine, and can move and clip them by an active
 * animation state. draw and getOverflow read the lines and layoutSource that layout sets, so
 * layout must run first.
 */
package app.render;

import app.data.Project;
import app.data.Scene;
import app.desk.DeskSession;
import app.render.DiagramLayout.DiagramElement;
import app.draw.StyledCanvas;
import app.draw.StyledPaint;
import app.store.AnimationState;
import app.store3.Rule;
import java.util.ArrayList;

public class TextLayout
{
    /**
     * Supplies the font slots (layers) that each piece is measured with.
     */
    private final Project measurer;
    /**
     * The element being laid out; set by layout and read by addLine, measureLine and draw.
     */
    private DiagramElement layoutSource = null;
    /**
     * Pieces in reading order; pieces with the same level share a row and follow each other left
     * to right.
     */
    public ArrayList<Line> lines = new ArrayList();
    /**
     * Width already used on the current row while addLine runs; it resets to zero whenever a new
     * row starts.
     */
    public int lineWidth;
    public int totalHeight;
    /**
     * Holds the largest line height seen.
     */
    public int maxLineHeight;
    /**
     * Text angle used by draw when no animation is active; at plus or minus 90 the wrapping width
     * comes from the bounds height instead of the width.
     */
    public int rotation;

    /**
     * One measured text piece with its final position.
     */
    public static class Line
    {
        public String text = "";
        public int fontId = 0;
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int lineHeight = 0;
        public boolean emphasized;
        /**
         * 0 for a leading overlay and the header, 1 for body text, 2 for the footer, a trailing
         * overlay and body segments pushed to a later row by wrapping; draw stops at a type-2 line
         * that lies below the bounds.
         */
        public int type;
        /**
         * Row number, starting at 1 for the first piece of a layout.
         */
        public int level;
        /**
         * The rule that matched in addLine, or null; measureLine lets it override size, colour
         * level and bold.
         */
        public Rule.RuleEntry span;

        public Line(int lineType)
        {
            this.type = lineType;
            this.emphasized = false;
            this.level = 0;
            this.span = null;
        }
    }

    public TextLayout(Project measurer)
    {
        this.measurer = measurer;
        this.lineWidth = 0;
        this.totalHeight = 0;
        this.maxLineHeight = 0;
        this.rotation = 0;
    }

    /**
     * Appends one piece, or its wrapped segments, to lines, continuing the current row unless
     * forceNewLine starts a new one; nothing is added when the final text is empty.
     */
    private void addLine(DeskSession session, String lineText, int slotType, int maxWidth, boolean applyRules, FormRenderer table, boolean forceNewLine, int lineType)
    {
        String newlineToken = lineText;
        Rule.RuleEntry span = null;

        // Only the first matching rule counts; its overrideText replaces the text when non-empty,
        // and the rule is kept as the span even when it has no override text.
        if (applyRules && this.layoutSource.model.useRules)
        {
            for (Rule.RuleEntry rule : this.layoutSource.model.rule.entries)
            {
                if (rule.matches(table, this.layoutSource.model.name))
                {
                    if (!rule.overrideText.isEmpty())
                    {
                        newlineToken = rule.overrideText;
                    }

                    span = rule;
                    break;
                }
            }
        }

        if (!newlineToken.isEmpty())
        {
            Line line = new Line(lineType);
            // A trailing space is appended so that adjacent pieces on a row stay separated when
            // their widths are summed.
            line.text = newlineToken + " ";
            line.span = span;

            // slotType picks which Project lookup finds the font slot: 0 findSlotRight, 1
            // findSlotBase, 2 findSlotValue, any other value findSlotIndex; all of them use the
            // element's font id and offsetX.
            if (slotType == 0)
            {
                line.fontId = this.measurer.findSlotRight(this.layoutSource.model.boundsSpec.fontId, this.layoutSource.bounds.offsetX, session, this.layoutSource.model.strictMatch);
            }
            else if (slotType == 1)
            {
                line.fontId = this.measurer.findSlotBase(this.layoutSource.model.boundsSpec.fontId, this.layoutSource.bounds.offsetX, session, this.layoutSource.model.strictMatch);
            }
            else if (slotType == 2)
            {
                line.fontId = this.measurer.findSlotValue(this.layoutSource.model.boundsSpec.fontId, this.layoutSource.bounds.offsetX, session, this.layoutSource.model.strictMatch);
            }
            else
            {
                line.fontId = this.measurer.findSlotIndex(this.layoutSource.model.boundsSpec.fontId, this.layoutSource.bounds.offsetX, session, this.layoutSource.model.strictMatch);
            }

            // A fresh paint is styled by measureLine and then reused to measure the width, so
            // height and width come from the same font and size.
            StyledPaint paint = new StyledPaint();
            line.emphasized = this.layoutSource.model.boundsSpec.emphasized;
            line.lineHeight = this.measureLine(line.fontId, line.emphasized, paint, span, null);

            if (this.maxLineHeight < line.lineHeight)
            {
                this.maxLineHeight = line.lineHeight;
            }

            line.width = paint.getTextWidth(line.text);

            // The piece continues the row of the last stored line; the first piece of a layout
            // starts on row 1.
            if (this.lines.size() > 0)
            {
                line.level = (this.lines.get(this.lines.size() - 1)).level;
            }
            else
            {
                line.level = 1;
            }

            if (forceNewLine)
            {
                line.level++;
                this.lineWidth = 0;
            }

            // E.g. with maxWidth 100, 40 already used and a piece 70 wide, this path runs; the
            // piece itself is not stored, only its segments.
            if (line.width + this.lineWidth > maxWidth)
            {
                // Too wide for the current row: break into words and wrap them one by one
                String[] words = newlineToken.split(" ");

                for (int w = 0; w < words.length; ++w)
                {
                    // Each word is split again on newlines, and every resulting segment becomes
                    // its own Line.
                    String[] segments = words[w].split("\n");

                    for (int s = 0; s < segments.length; ++s)
                    {
                        Line wrapped = new Line(lineType);

                        // The very first segment takes the piece's own level, which already
                        // includes any forceNewLine step; later segments follow the row that the
                        // previous segment ended on.
                        if (this.lines.size() > 0 && (w > 0 || s > 0))
                        {
                            wrapped.level = (this.lines.get(this.lines.size() - 1)).level;
                        }
                        else
                        {
                            wrapped.level = line.level;
                        }

                        // A segment that follows a newline starts a new row and, for body text, is
                        // marked type 2.
                        if (s > 0)
                        {
                            ++wrapped.level;

                            if (lineType == 1)
                            {
                                wrapped.type = 2;
                            }

                            this.lineWidth = 0;
                        }

                        wrapped.text = segments[s] + " ";
                        wrapped.fontId = line.fontId;
                        wrapped.span = line.span;
                        wrapped.emphasized = line.emphasized;
                        // Segments copy the piece's font, span and height instead of being
                        // remeasured; only their width is measured.
                        wrapped.lineHeight = line.lineHeight;

                        if (this.maxLineHeight < wrapped.lineHeight)
                        {
                            this.maxLineHeight = wrapped.lineHeight;
                        }

                        wrapped.width = paint.getTextWidth(wrapped.text);
                        this.lineWidth += wrapped.width;
                        this.lines.add(wrapped);

                        // The segment is stored first and moved to the next row afterwards if the
                        // row overflowed, so the row width restarts at its own width; e.g.
                        // maxWidth 100, 60 used and a segment 50 wide give 110, so the segment
                        // moves down and lineWidth becomes 50.
                        if (this.lineWidth > maxWidth)
                        {
                            this.lineWidth = wrapped.width;
                            ++wrapped.level;

                            if (lineType == 1)
                            {
                                wrapped.type = 2;
                            }
                        }
                    }
                }
            }
            else
            {
                this.lineWidth += line.width;
                this.lines.add(line);
            }
        }
    }

    private int scale(int value)
    {
        return ScreenScale.toPixelsInt(value);
    }

    /**
     * Total width of all pieces on the given row, trailing spaces included; used for centre and
     * right alignment.
     */
    private int sumLineWidth(int level)
    {
        int total = 0;

        for (int i = 0; i < this.lines.size(); ++i)
        {
            if ((this.lines.get(i)).level == level)
            {
                total += (this.lines.get(i)).width;
            }
        }

        return total;
    }

    /**
     * Styles paint for one line and returns the resulting text height; with slotId -1 the paint is
     * left as it was, so the height comes from whatever state the paint already held.
     */
    private int measureLine(int slotId, boolean emphasized, StyledPaint paint, Rule.RuleEntry span, AnimationState state)
    {
        if (slotId != -1)
        {
            Scene.Layer slot = this.measurer.layerAt(slotId);
            paint.useFill();
            int size = slot.getSize();

            // Size precedence: an active state's getRotation value (zero falls back to the default
            // size index), then a rule's size override, then the default size for emphasized text,
            // else the slot's own size.
            if (state != null && state.isActive())
            {
                size = state.getRotation();

                if (size == 0)
                {
                    size = this.layoutSource.model.boundsSpec.defaultSizeIndex;
                }
            }
            else if (span != null && span.hasSizeOverride)
            {
                size = span.sizeIndex;
            }
            else if (emphasized)
            {
                size = this.layoutSource.model.boundsSpec.defaultSizeIndex;
            }

            paint.setTextSize(slot.pixelSize(size));
            boolean bold = this.layoutSource.model.boundsSpec.bold;
            int level = this.layoutSource.model.boundsSpec.defaultLevel;

            // A span always supplies the colour level, but it can only switch bold on, never off.
            if (span != null)
            {
                level = span.level;

                if (span.forceBold)
                {
                    bold = span.forceBold;
                }
            }

            paint.setFont(slot.text, bold, slot.locked);
            // While the state's active field is set, state.scale is used as the fill colour in
            // place of the slot colour.
            paint.setFillColor(state != null && state.active ? state.scale : slot.colorFor(level));
        }

        return paint.getTextHeight();
    }

    /**
     * Leaves rotation and layoutSource untouched; only the list and the measurements are reset.
     */
    public void clear()
    {
        this.lines.clear();
        this.lineWidth = 0;
        this.totalHeight = 0;
        this.maxLineHeight = 0;
    }

    public void layout(DeskSession session, DiagramElement flightInfo, int offsetX, String radius, FormRenderer table)
    {
        this.layoutSource = flightInfo;
        this.clear();

        // With skipLayout the list stays empty and only the final totalHeight step runs.
        if (!this.layoutSource.model.skipLayout)
        {
            this.rotation = (this.layoutSource.animation != null && this.layoutSource.animation.isActive()) ? this.layoutSource.animation.textAngle : this.layoutSource.bounds.gapX;
            int xOffset = ScreenScale.toPixelsInt(offsetX);
            // Wrapping width in pixels: the bounds height when the text is turned 90 degrees
            // either way, otherwise the bounds width minus offsetX.
            int wrapWidth = this.scale(Math.abs(this.rotation) == 90 ? this.layoutSource.bounds.height : this.layoutSource.bounds.width - offsetX);
            boolean lineStart = false;

            // Overlay position 0 puts the overlay before the header on the same row; position 2
            // also puts it first but forces the next piece, header or body, onto a new row.
            if (this.layoutSource.model.hasOverlay())
            {
                if (this.layoutSource.model.overlayPosition == 0)
                {
                    this.addLine(session, this.layoutSource.model.overlayText, 3, wrapWidth, false, table, false, 0);
                }

                if (this.layoutSource.model.overlayPosition == 2)
                {
                    this.addLine(session, this.layoutSource.model.overlayText, 3, wrapWidth, false, table, false, 0);
                    lineStart = true;
                }
            }

            if (!this.layoutSource.model.headerText.isEmpty())
            {
                this.addLine(session, this.layoutSource.model.headerText, 0, wrapWidth, false, table, lineStart, 0);
                lineStart = false;
            }

            // The body text is the only piece that goes through the rules.
            this.addLine(session, radius, 1, wrapWidth, true, table, lineStart, 1);
            this.addLine(session, this.layoutSource.model.footerText, 2, wrapWidth, false, table, false, 2);

            // Position 3 appends the overlay on its own new row after the footer.
            if (this.layoutSource.model.hasOverlay() && this.layoutSource.model.overlayPosition == 3)
            {
                this.addLine(session, this.layoutSource.model.overlayText, 3, wrapWidth, false, table, true, 2);
            }

            // More than one row: rows stack down from bounds.y, each new row starting one
            // previous-line height below the last, and pieces on the same row share a y.
            if (this.lines.size() > 0 && (this.lines.get(this.lines.size() - 1)).level > 1)
            {
                this.lines.get(0).x = xOffset;
                this.lines.get(0).y = this.scale(this.layoutSource.bounds.y);
                this.totalHeight = this.lines.get(0).y;

                for (int i = 1; i < this.lines.size(); ++i)
                {
                    this.lines.get(i).x = xOffset;

                    if ((this.lines.get(i)).level != (this.lines.get(i - 1)).level)
                    {
                        // Only the height of the immediately preceding piece is used, so the step
                        // depends on the last piece of the row above.
                        this.lines.get(i).y = (this.lines.get(i - 1)).y + this.lines.get(i - 1).lineHeight;
                    }
                    else
                    {
                        this.lines.get(i).y = (this.lines.get(i - 1)).y;
                    }

                    this.totalHeight = this.lines.get(i).y;
                }

                // freeY is the bounds height minus the stacked content height; gapBottom 1 shifts
                // everything by half of it to centre, any larger value shifts by all of it, and
                // nothing moves when the content fills the bounds. E.g. bounds 200 and content 120
                // give 40 when centred or 80 otherwise.
                if (this.layoutSource.bounds.gapBottom > 0)
                {
                    int boundsHeight = this.scale(this.layoutSource.bounds.height);
                    int freeY = boundsHeight - (this.lines.get(this.lines.size() - 1).y - this.lines.get(0).y + this.lines.get(this.lines.size() - 1).lineHeight);

                    if (freeY > 0)
                    {
                        if (this.layoutSource.bounds.gapBottom == 1)
                        {
                            freeY /= 2;
                        }

                        for (Line line : this.lines)
                        {
                            line.y += freeY;
                        }

                        this.totalHeight += freeY;
                    }
                }

                // Each y moves down by its own line height, so y ends at the bottom of the line's
                // box.
                for (Line line : this.lines)
                {
                    line.y += line.lineHeight;
                }

                this.totalHeight += this.lines.get(this.lines.size() - 1).lineHeight;
            }
            else
            {
                // Single row: gapBottom places each piece on its own, 0 at the top, 1 centred by
                // its own height, 2 against the bottom; any other value leaves y at 0 before the
                // height shift.
                for (Line line : this.lines)
                {
                    line.x = xOffset;

                    if (this.layoutSource.bounds.gapBottom == 0)
                    {
                        line.y = this.scale(this.layoutSource.bounds.y);
                    }
                    else if (this.layoutSource.bounds.gapBottom == 1)
                    {
                        line.y = this.scale(this.layoutSource.bounds.y) + (this.scale(this.layoutSource.bounds.height) - line.lineHeight) / 2;
                    }
                    else if (this.layoutSource.bounds.gapBottom == 2)
                    {
                        line.y = this.scale(this.layoutSource.bounds.height + this.layoutSource.bounds.y) - line.lineHeight;
                    }

                    line.y += line.lineHeight;
                }

                if (this.lines.size() > 0)
                {
                    this.totalHeight += this.lines.get(this.lines.size() - 1).lineHeight;
                }
            }

            // Horizontal pass: the first piece of each row gets its start from gapY (0 left, 1
            // centred, 2 right-aligned), and each following piece sits right after its
            // predecessor; with any other gapY value x stays at xOffset.
            int prevLevel = -1;

            for (int i = 0; i < this.lines.size(); ++i)
            {
                Line line = this.lines.get(i);

                if (prevLevel != line.level)
                {
                    int currentY;

                    if (this.layoutSource.bounds.gapY == 0)
                    {
                        // currentY holds an x coordinate here.
                        currentY = xOffset + this.scale(this.layoutSource.bounds.x);
                        line.x = currentY;
                    }
                    else if (this.layoutSource.bounds.gapY == 1)
                    {
                        int span = this.lines.get(i).level;
                        currentY = xOffset + this.scale(this.layoutSource.bounds.x);
                        int areaWidth = this.scale(this.layoutSource.bounds.width - offsetX);
                        int used = this.sumLineWidth(span);
                        // E.g. an area 300 wide and a row 200 wide start the row 50 pixels in from
                        // the left edge.
                        currentY += (areaWidth - used) / 2;
                        line.x = currentY;
                    }
                    else if (this.layoutSource.bounds.gapY == 2)
                    {
                        // The right edge of the area minus the row's total width.
                        currentY = xOffset + this.scale(this.layoutSource.bounds.x + this.layoutSource.bounds.width - offsetX);
                        currentY -= this.sumLineWidth(line.level);
                        line.x = currentY;
                    }
                }
                else if (this.layoutSource.bounds.gapY == 0 || this.layoutSource.bounds.gapY == 1 || this.layoutSource.bounds.gapY == 2)
                {
                    line.x = this.lines.get(i - 1).x + this.lines.get(i - 1).width;
                }

                prevLevel = line.level;
            }
        }

        // totalHeight ends as the computed bottom minus the bounds' bottom, so a positive value
        // means text runs below the bounds. With several rows that bottom is the last line's final
        // y; with one row only the last line height is counted, e.g. height 30 and a bounds bottom
        // of 200 give -170.
        this.totalHeight -= this.scale(this.layoutSource.bounds.y + this.layoutSource.bounds.height);
    }

    /**
     * Draws each laid-out line at its position, shifted down by y given in design units.
     */
    public void draw(StyledCanvas canvas, int y, AnimationState state, FormRenderer table)
    {
        StyledPaint paint = new StyledPaint();

        for (Line line : this.lines)
        {
            // Ending here also skips every later line, unless the bounds are fixed.
            if (line.type == 2 && !this.layoutSource.bounds.fixed && line.y > this.scale(this.layoutSource.bounds.y + this.layoutSource.bounds.height))
            {
                return;
            }

            if (!line.text.isEmpty() && line.fontId != -1)
            {
                // Restyles the shared paint for this line; an active state can override its size
                // and colour.
                this.measureLine(line.fontId, line.emphasized, paint, line.span, state);
                String text;
                int x;
                int yShift;
                int angle;

                // An active state moves the line by its position and clips it to the horizontal
                // range of the table's view.
                if (state != null && state.isActive())
                {
                    text = line.text;
                    x = line.x + state.getPosX();
                    yShift = ScreenScale.toPixelsInt(y) + line.y + state.getPosY();
                    // Clip the text to the horizontal range visible in the table
                    int viewLeft = ScreenScale.toPixelsInt(table.originX);
                    int viewRight = viewLeft + ScreenScale.toPixelsInt(table.width);
                    int charWidth = paint.getTextWidth("A");

                    // The hidden character count is estimated from the width of "A"; when the
                    // estimate is 0 or covers the whole text, the line is dropped instead of
                    // trimmed.
                    if (x < viewLeft)
                    {
                        int hidden = (viewLeft - x) / charWidth;

                        if (hidden > 0 && hidden < text.length())
                        {
                            text = text.substring(hidden);
                            x = viewLeft;
                        }
                        else
                        {
                            text = "";
                        }
                    }

                    if (!text.isEmpty())
                    {
                        int textWidth = paint.getTextWidth(text);

                        // Keeps a share of characters proportional to the visible width, minus 3;
                        // e.g. 50 of 100 pixels visible for 20 characters keeps 7. A line starting
                        // at or past the right edge is dropped.
                        if (x + textWidth > viewRight)
                        {
                            if (x < viewRight)
                            {
                                int visibleChars = (viewRight - x) * text.length() / textWidth - 3;

                                if (visibleChars > 0)
                                {
                                    text = text.substring(0, visibleChars);
                                }
                                else
                                {
                                    text = "";
                                }
                            }
                            else
                            {
                                text = "";
                            }
                        }
                    }

                    if (text.isEmpty())
                    {
                        continue;
                    }

                    angle = state.textAngle;
                }
                else
                {
                    // Without an active state the layout position and the layout angle are used as
                    // they are.
                    text = line.text;
                    x = line.x;
                    yShift = line.y;
                    yShift += ScreenScale.toPixelsInt(y);
                    angle = this.rotation;
                }

                canvas.drawLabel(text, x, yShift, paint, angle);
            }
        }
    }

    /**
     * Returns how many pixels the content, from the first line's y to the bottom of the last line,
     * exceeds availableHeight; returns 0 when it fits or nothing was laid out. E.g. first y 20,
     * last y 80 and last height 20 give 80, so availableHeight 60 returns 20.
     */
    public int getOverflow(int availableHeight)
    {
        if (this.lines.size() > 0)
        {
            int contentHeight = this.lines.get(this.lines.size() - 1).y - this.lines.get(0).y + this.lines.get(this.lines.size() - 1).lineHeight;

            if (availableHeight < contentHeight)
            {
                return contentHeight - availableHeight;
            }
        }

        return 0;
    }
}
