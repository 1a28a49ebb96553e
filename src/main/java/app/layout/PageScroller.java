/*
 * Positions row groups and their items along a moving cursor, tracks how far the result can
 * scroll, draws scroll indicators and turns quick drags into stepped flings. Each RowGroup carries
 * its own PageScroller (group.sorter), so one instance places whole groups while each nested one
 * places that group's items. A layout pass runs setAnchor or resetTo, which zero the size totals,
 * then layoutChild calls that grow contentSize or viewSize, then clampScroll, which turns those
 * totals into maximum scroll offsets. Touch handling runs onTouchDown, then updateVelocity, then
 * repeated applyScrollOffset calls that read the velocity fields.
 */
package app.layout;

import app.data.FrameList;
import app.data.ImageAsset;
import app.desk.DeskSession;
import app.draw.StyledCanvas;
import app.draw.StyledPaint;
import app.grouping.ProcessScreen;
import app.grouping.RowGroup;
import app.grouping.ViewSettings;
import app.process.AppController;
import app.process.AppUtils;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.sync.ModeState;
import platform.SystemGuids;

public class PageScroller {

    private int layoutBase = 0;                // extra offset added to each child size during layout
    /**
     * Scroll offsets and layout mode; built from null it starts at offsets 0, mode 2 and modeParam
     * 0.
     */
    public final ScrollState state = new ScrollState(null);

    /**
     * Running total of laid-out heights during layout, and the maximum vertical scroll offset once
     * clampScroll has run.
     */
    private int contentSize = 0;
    /**
     * Horizontal counterpart of contentSize: running total of widths during layout, maximum
     * horizontal scroll after clampScroll.
     */
    private int viewSize = 0;
    /**
     * Measured size of a group, set by measureRow on the group's scroller and used to size the
     * focus outline.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Where the next child will be placed, in on-screen coordinates because setAnchor subtracts
     * the scroll offsets.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Position given to the child most recently passed to layoutChild.
     */
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * Time of touch down; updateVelocity ignores moves arriving 180 ms or more after it.
     */
    private long lastTouchTime = 0;
    private long lastFlingTime = 0;
    /**
     * Pending fling velocity per axis; applyFling shrinks it on each step until it reaches zero.
     */
    private int velocityY = 0;
    private int velocityX = 0;
    /**
     * Step size chosen by the last applyFling; an axis with zero velocity keeps its previous step.
     */
    private int flingDx = 0;
    private int flingDy = 0;
    /**
     * Touch-down point that updateVelocity measures movement from.
     */
    private int touchY = 0;
    private int touchX = 0;

    // --- ScrollState ---

    public static class ScrollState {
        public int scrollX = 0;
        public int scrollY = 0;
        /**
         * In layoutChild, mode 0 stacks children vertically, 1 lines them up horizontally and 2
         * wraps them into rows at screen width; layoutChildren skips layout entirely in mode 3.
         */
        public int mode = 2;
        public int modeParam = 0;  // in mode == 1 (horizontal), modeParam: 1=dots, 2=handle, 3=arrows; other values draw no indicator

        /**
         * A null source leaves the defaults in place.
         */
        public ScrollState(ScrollState src) { copyFrom(src); }

        public void copyFrom(ScrollState src) {
            if (src != null) {
                scrollX = src.scrollX;
                scrollY = src.scrollY;
                mode = src.mode;
                modeParam = src.modeParam;
            }
        }

        public void setMode(int value, int param) {
            mode = value;
            modeParam = param;
        }

        public void scrollTo(int x, int y) {
            scrollX = x;
            scrollY = y;
        }
    }

    // --- Dot/scroll indicator computation ---

    private static final int dotSpacingDp = 10;    // dot size and gap between dots
    private static final int handleWidthDp = 50;    // handle bar width/height
    /**
     * Upper limit on the dots drawn by the horizontal dot indicator.
     */
    private static final int max_pages = 7;

    /**
     * Number of whole screen widths in viewSize (callers pass the screen width), at least 1 and at
     * most max_pages: viewSize 2500 with width 1080 gives 2.
     */
    private int computePageCount(int dotWidth) {
        int pages = viewSize / dotWidth;
        if (pages == 0) return 1;
        return Math.min(pages, max_pages);
    }

    /**
     * Maps scrollX to a page number by integer division. Below the cap it is pages * scrollX /
     * viewSize, so 2 * 1080 / 2160 gives 1. At the cap it scales to max_pages and then divides by
     * the screens per dot, which is at least 1 because pages only reaches max_pages when viewSize
     * holds seven or more widths.
     */
    private int computePageOffset(int dotWidth, int pages) {
        if (pages == max_pages) {
            return ((max_pages * state.scrollX / viewSize) / ((viewSize / dotWidth) / max_pages));
        }
        return pages * state.scrollX / viewSize;
    }

    // --- Scroll methods ---

    public boolean scrollToFocus(FormRenderer focus) {
        // Returns false when both limits are zero or there is no focus; otherwise jumps to the
        // item's origin on the scroll axis without clamping it to the limits.
        if ((contentSize == 0 && viewSize == 0) || focus == null) return false;
        if (state.mode == 1) setScrollX(focus.originX);
        else setScrollY(focus.originY);
        return true;
    }

    public boolean scrollToPage(int pageIndex) {
        // The index is used directly as a scrollY offset and must be positive, not above
        // contentSize and different from the current offset.
        if (pageIndex > 0 && contentSize >= pageIndex && state.scrollY != pageIndex) {
            setScrollY(pageIndex);
            return true;
        }
        return false;
    }

    /**
     * Only grows contentSize, never shrinks it.
     */
    public void ensureContentSize(int size) {
        if (contentSize < size) {
            setContentSize(size);
        }
    }

    /**
     * Places one child at the current cursor, which is saved as the anchor, and advances the
     * cursor by the child's size plus layoutBase. When addSize is false, or the mode is not 0, 1
     * or 2, nothing moves and false is returned. Returns true only when mode 2 wraps to a new
     * line, which tells the caller to restart its running line height.
     */
    public boolean layoutChild(int childWidth, int childHeight, int maxDimension, boolean addSize) {
        anchorX = cursorX;
        anchorY = cursorY;

        if (addSize) {
            int adjustedWidth = childWidth + layoutBase;
            int adjustedHeight = childHeight + layoutBase;

            if (state.mode == 0) {
                // A child wider than half the screen but under 950 is right aligned with a 25
                // margin: screen 1080, child 600 and layoutBase 10 give anchorX 1080 - 610 - 25 =
                // 445.
                if (childWidth > ScreenScale.getWidth() / 2 && childWidth < 950) {
                    anchorX = ScreenScale.getWidth() - adjustedWidth - 25;
                }
                cursorY += adjustedHeight;
                setContentSize(contentSize + adjustedHeight);
                return false;
            }

            if (state.mode == 1) {
                cursorX += adjustedWidth;
                setViewSize(viewSize + adjustedWidth);
                return false;
            }

            if (state.mode == 2) {
                cursorX += adjustedWidth;
                // The child fits on the current line, so the anchor stays where the child started.
                if (cursorX <= ScreenScale.getWidth()) return false;

                // Wrap: move down by the tallest height of the finished line, which the caller
                // passes as maxDimension, and count that line in contentSize. With screen 1080,
                // cursorX 900 and a 200 wide child, 1100 overflows, so the child goes to x 0 of
                // the next line and the cursor ends at 200. The current line is added later by
                // clampScroll.
                cursorX = 0;
                cursorY += maxDimension + layoutBase;
                setContentSize(contentSize + (maxDimension + layoutBase));
                setViewSize(ScreenScale.getWidth());
                anchorX = cursorX;
                anchorY = cursorY;
                cursorX += adjustedWidth;
                return true;
            }
        }
        return false;
    }

    /**
     * Lays out every pending group of the main layer with the outer cursor, then each group's
     * items with that group's scroller, and clamps both. It then handles the one-shot scroll
     * requests held in the session flags.
     */
    public void layoutChildren(Navigator ctx, int startY, int spacing) {
        // At the top the cursor starts at startY; otherwise the current cursor is kept.
        if (state.scrollY == 0) {
            cursorY = startY;
        }

        // Mode 3 skips all layout and clamping and goes straight to the flag handling.
        if (state.mode != 3) {
            int rowMaxHeight = 0;

            for (RowGroup group : ctx.tasks.mainLayer.groups) {
                if (!group.hasPending()) continue;

                // Skip a group whose only item is the bound selected block
                if (group.rows.size() == 1 && ctx.session.flags.isBound() && ctx.tasks.selectedBlock != null && group.rows.get(0).uuid.equals(ctx.tasks.selectedBlock.uuid)) continue;

                // The group is measured first so it can be placed as a single child; a group with
                // no enabled items does not advance the cursor.
                boolean hasFlags = measureRow(group, layoutBase);
                PageScroller row = group.sorter;
                // rowMaxHeight is the tallest group on the current line and restarts when this
                // placement wraps.
                if (layoutChild(row.width, row.height, rowMaxHeight, hasFlags)) rowMaxHeight = 0;
                // Starts the group's own cursor at the position just given to the group, shifted
                // back by the group's scroll.
                row.setAnchor(anchorX, anchorY, 0, layoutBase);

                int groupMaxHeight = 0;
                for (FormRenderer item : group.rows) {
                    if (!item.isReady()) continue;
                    // Skip the bound selected block
                    if (ctx.session.flags.isBound() && ctx.tasks.selectedBlock != null && item.uuid.equals(ctx.tasks.selectedBlock.uuid)) continue;

                    int h = item.getHeight();
                    // The wrap check uses the tallest item before this one, and groupMaxHeight
                    // restarts on wrap before this item's height is counted.
                    if (row.layoutChild(item.getWidth(), h, groupMaxHeight, item.isEnabled())) groupMaxHeight = 0;
                    if (h > groupMaxHeight) groupMaxHeight = h;
                    // Items take the group scroller's anchor, not the outer one.
                    item.setOrigin(row.anchorX, row.anchorY);

                    // Advance the cursor by the selected block's size
                    if (ctx.session.flags.matchesBoundRequest(item.uuid, ctx.tasks.selectedBlock)) {
                        // For a single-item group the space is reserved on the outer cursor,
                        // otherwise on the group's cursor. The axis follows the history view's
                        // mode, where 1 uses width, not this scroller's mode.
                        if (group.rows.size() == 1) {
                            if (ctx.session.stack.history.mode == 1) cursorX += ctx.tasks.selectedBlock.width;
                            else cursorY += ctx.tasks.selectedBlock.height;
                        } else {
                            if (ctx.session.stack.history.mode == 1) row.cursorX += ctx.tasks.selectedBlock.width;
                            else row.cursorY += ctx.tasks.selectedBlock.height;
                        }
                    }
                }

                // Turns the group's totals into its scroll limits, adding the last line's height
                // in mode 2.
                row.clampScroll(ScreenScale.getWidth(), ScreenScale.getHeight(), 0, groupMaxHeight);
                // row.height comes from measureRow, since layoutChild does not change it.
                if (row.height > rowMaxHeight) rowMaxHeight = row.height;
            }

            // Reserves startY + spacing at the top: contentSize 2500 on a 1920 high screen with
            // 120 reserved gives a maximum scrollY of 2500 - 1800 = 700.
            clampScroll(ScreenScale.getWidth(), ScreenScale.getHeight(), startY + spacing, rowMaxHeight);
        }

        // Mode 5: restore the saved scroll position
        if (ctx.session.flags.getMode() == 5) {
            // The mode is cleared first so the restore runs once; without a saved state the mode
            // stays -1.
            ctx.session.flags.setMode(-1);
            ScrollState last = ctx.session.lastAction;
            if (last != null) {
                int oldX = state.scrollX;
                int oldY = state.scrollY;
                // copyState clamps the saved offsets to the limits just computed.
                copyState(last);
                // Mode 4 is set only when the restored position differs from the one before the
                // restore.
                if (oldX != state.scrollX || oldY != state.scrollY) {
                    ctx.session.flags.setMode(4);  // position changed: scroll to new position
                    ctx.session.flags.setTimeout(ctx.session.lastAction.scrollY);
                }
                // Dropping the saved state keeps later passes from restoring it again.
                ctx.session.lastAction = null;
            }
        } else {
            // Mode 3: scroll to the end (action 1) or to the matching item (action 2)
            if (ctx.session.flags.getMode() == 3) {
                ctx.session.flags.setMode(-1);
                ViewSettings view = ctx.session.stack.history;
                // Action 1 jumps to the maximum offset on the scroll axis and requests mode 4 only
                // when that axis can scroll.
                if (view.action == 1) {
                    if (state.mode == 1) {
                        if (viewSize != 0) {
                            ctx.session.flags.setMode(4);
                            setScrollX(viewSize);
                        }
                    } else {
                        if (contentSize != 0) {
                            ctx.session.flags.setMode(4);
                            // This scrolls to the end. With contentSize 900 the position
                            // becomes 900.
                            setScrollY(contentSize);
                        }
                    }
                    return;
                }

                // Any action other than 1 or 2 ends with the mode left at -1.
                if (view.action != 2) return;
                ctx.session.flags.setMode(4);
                // Action 2 keeps mode 4 even when no matching item is found.
                if (!scrollToFocus(ctx.tasks.mainLayer.findByText(view.key, view.name, view.id))) return;
            } else if (ctx.session.flags.getMode() != 100) {
                // Any mode other than 3, 5 and 100 is reset to -1; mode 100 falls through to mode
                // 4.
                ctx.session.flags.setMode(-1);
                return;
            }
            ctx.session.flags.setMode(4);
        }
    }

    /**
     * Recomputes the group scroller's width and height from its enabled items, each sized plus
     * spacing, following that scroller's mode. Mode 0 takes the widest item and sums heights, mode
     * 1 sums widths and takes the tallest, and other modes wrap lines at screen width. Returns
     * whether any item was counted.
     */
    public boolean measureRow(RowGroup group, int spacing) {
        PageScroller row = group.sorter;

        row.width = 0;
        row.height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        boolean hasEnabledItems = false;

        for (FormRenderer item : group.rows) {
            int w = item.getWidth();
            int h = item.getHeight();
            // Items whose modeCode is neither 0 nor 1 are ignored, as disabled ones are.
            if (!item.isEnabled() || (item.modeCode != 0 && item.modeCode != 1)) continue;

            int containerWidth = 0;
            int sh = h + spacing;

            // Items with modeCode 1 add height but no width; in groups with several rows they also
            // move this scroller's cursorY down.
            if (item.modeCode != 1) {
                containerWidth = w + spacing;
            } else if (group.rows.size() > 1) {
                cursorY += sh;
            }

            if (row.state.mode == 0) {
                if (row.width < containerWidth) row.width = containerWidth;
                row.height += sh;
            } else if (row.state.mode == 1) {
                row.width += containerWidth;
                if (row.height < sh) row.height = sh;
            } else {
                // Take three items 500, 500 and 300 wide, each 100 high, on a 1080 screen: the
                // third overflows at 1300, which closes the first line at width 1000. After the
                // loop the height is 200.
                lineWidth += containerWidth;
                if (lineWidth > ScreenScale.getWidth()) {
                    if (row.width < lineWidth - containerWidth) row.width = lineWidth - containerWidth;
                    row.height += lineHeight;
                    lineWidth = containerWidth;
                    lineHeight = sh;
                } else if (lineHeight < sh) {
                    lineHeight = sh;
                }
            }

            hasEnabledItems = true;
        }

        // Adds the unfinished last line; in modes 0 and 1 both line values stay 0, so this changes
        // nothing.
        if (row.width < lineWidth) row.width = lineWidth;
        row.height += lineHeight;
        return hasEnabledItems;
    }

    public void draw(StyledCanvas canvas, FormRenderer focus, DeskSession session) {

        // --- Outline around the focused item while the controller flag is set ---
        if (AppController.busy && width > 0 && height > 0 && focus != null) {
            // The outline sits at the focus origin, shifted right by the frame's opacity when a
            // render item exists, and is sized by this scroller's width and height.
            FrameList.Frame frame = focus.getRenderItem();
            if (frame != null) {
                int dx = frame.opacity;
                ScreenScale.setOffset(focus.originX + dx, focus.originY);
            } else {
                ScreenScale.setOffset(focus.originX, focus.originY);
            }
            StyledPaint paint = new StyledPaint(true);
            paint.useStroke();
            paint.setStrokeColor(0xFFFF0000);
            paint.setStrokeWidth(4);
            canvas.drawRectangle(0, 0, width, height, paint);
        }

        // --- Session branch: draw scroll indicators ---
        if (session == null) return;

        // indicatorSize is half the handle length and scrollBarLength is the bar thickness. Both
        // stay 0, and indicatorStyle stays null, when nothing can scroll, but every branch below
        // that draws returns first in that case.
        int scrollBarLength = 0;
        int indicatorSize = 0;
        StyledPaint indicatorStyle = null;
        int screenWidth = 0;
        int screenHeight = 0;

        if (viewSize != 0 || contentSize != 0) {
            screenWidth = ScreenScale.getWidth();
            screenHeight = ScreenScale.getHeight();
            indicatorSize = ScreenScale.toDp(handleWidthDp);
            scrollBarLength = ScreenScale.toDp(dotSpacingDp);

            indicatorStyle = new StyledPaint();
            indicatorStyle.useFill();
            indicatorStyle.setStrokeColor(session.projectState.theme.primaryArgb());
        }

        // Horizontal mode draws one of three indicators, chosen by modeParam.
        if (state.mode == 1) {
            if (viewSize == 0) return;

            int indicatorMode = state.modeParam;
            if (indicatorMode == 1) {
                // Dot indicator for horizontal scrolling
                StyledPaint dotOutline = new StyledPaint();
                dotOutline.setStrokeWidth(1);
                dotOutline.useStroke();
                dotOutline.setStrokeColor(session.projectState.theme.primaryArgb());

                // Dots have radius r with gaps of r, so n dots span (3n - 1) * r: with r 20, n 3
                // and a 1080 screen the group is 160 wide and the centres are at 480, 540 and 600.
                int dotRadius = ScreenScale.toDp(dotSpacingDp);
                int pageCount = computePageCount(screenWidth);
                int cy = screenHeight - dotRadius * 2;
                int totalGroupWidth = (pageCount * 3 - 1) * dotRadius;
                int startX = (screenWidth - totalGroupWidth) / 2 + dotRadius;
                // Only the dot whose page number equals this value is filled; the others are
                // outlined.
                int activePage = computePageOffset(screenWidth, pageCount);

                for (int page = 1; page <= pageCount; page++) {
                    if (page == activePage) {
                        canvas.drawCircleAt(startX, cy, dotRadius, indicatorStyle);
                    } else {
                        canvas.drawCircleAt(startX, cy, dotRadius, dotOutline);
                    }
                    startX += dotRadius * 3;
                }
                return;
            }

            if (indicatorMode == 2) {
                // Handle bar indicator for horizontal scrolling
                int handleX = screenWidth * state.scrollX / viewSize;
                int x1 = handleX - indicatorSize;
                int y1 = screenHeight - scrollBarLength;
                int x2 = handleX + indicatorSize;
                int y2 = screenHeight;
                canvas.drawRectangle(x1, y1, x2, y2, indicatorStyle);
                return;
            }

            if (indicatorMode == 3) {
                // Arrow indicators for horizontal scrolling
                int arrowSize = ScreenScale.toDp(25);

                // Left arrow - only show if we can scroll left
                if (state.scrollX != 0) {
                    // The left arrow is drawn whenever scrollX is not 0, and the right one
                    // whenever it is not at viewSize.
                    ImageAsset arrow = session.projectState.resources.get(SystemGuids.LEFT_ARROW_IMAGE);  // left arrow
                    canvas.drawSvg(arrow.variant(session.projectState.theme.palette), arrow.name, 0, screenHeight - scrollBarLength, arrowSize, scrollBarLength, arrow.scale);
                }

                // Right arrow - only show if we can scroll right
                if (state.scrollX != viewSize) {
                    ImageAsset arrow = session.projectState.resources.get(SystemGuids.RIGHT_ARROW_IMAGE);  // right arrow
                    canvas.drawSvg(arrow.variant(session.projectState.theme.palette), arrow.name, screenWidth - arrowSize, screenHeight - scrollBarLength, arrowSize, scrollBarLength, arrow.scale);
                }
                return;
            }
            // Other modeParam values: no indicator
            return;

        } else if (state.mode == 0 || state.mode == 2 || state.mode == 3) {
            if (contentSize == 0) return;

            // Calculate vertical scroll position
            int scrollPosition = screenHeight * state.scrollY / contentSize;
            // The bar sits on the right edge, centred where scrollY maps onto the screen height:
            // 1920 * 450 / 900 puts it at 960.
            int x1 = screenWidth - scrollBarLength;
            int y1 = scrollPosition - indicatorSize;
            int x2 = screenWidth;
            int y2 = scrollPosition + indicatorSize;
            canvas.drawRectangle(x1,y1,x2,y2,indicatorStyle);

        } else {
            return;  // Unknown mode - no indicator
        }
    }

    /**
     * Converts the accumulated totals into maximum scroll offsets by subtracting the screen width
     * and the visible height (height minus startY), floored at 0. Each call subtracts again, so it
     * should run once per layout pass, after the totals were zeroed.
     */
    public void clampScroll(int width, int height, int startY, int lineHeight) {
        setViewSize(viewSize - width);
        if (state.mode == 2) {
            // Mode 2 adds the last line's height, which layoutChild does not count.
            setContentSize((contentSize + lineHeight) - (height - startY));
        } else {
            setContentSize(contentSize - (height - startY));
        }
        if (viewSize < 0 ) {
            setViewSize(0);
        }
        if (contentSize < 0) {
            setContentSize(0);
        }
    }

    // --- Fling methods ---

    public void updateVelocity(int x, int y, Navigator ctx) {
        // A move 180 ms or more after touch down produces no fling.
        if (AppUtils.nowMillis() - lastTouchTime >= 180) {
            velocityX = 0;
            velocityY = 0;
            return;
        }
        FormRenderer focus = ctx.tasks.selectedBlock;
        // Velocity is the distance from the touch-down point, positive when the finger moved left
        // or up. A flagged focus item takes both axes; otherwise only the axis of mode 0 or 1 is
        // updated.
        if (focus != null && focus.isCurrentItemFlagged()) {
            velocityX = touchX - x;
            velocityY = touchY - y;
        } else if (state.mode == 0) {
            velocityY = touchY - y;
        } else if (state.mode == 1) {
            velocityX = touchX - x;
        }
        // Movement under 50 on an axis counts as no fling.
        if (velocityY < 50 && velocityY > -50)  velocityY = 0;
        if (velocityX < 50 && velocityX > -50) velocityX = 0;
    }

    public boolean applyFling(Navigator ctx) {
        // At most one step per 50 ms, and none while both axes are still.
        if ((velocityX == 0 && velocityY == 0) || AppUtils.nowMillis() - lastFlingTime <= 50) return false;
        lastFlingTime = AppUtils.nowMillis();
        if (velocityX != 0) {
            if (velocityX > 0) {
                // The step size comes from a speed band, then the velocity loses a fifth and stops
                // below 10. A velocity of 600 steps 250 and falls to 480; the next three steps are
                // 150 each, falling to 384, 308 and 247, and the step after that is 80.
                if (velocityX > 500) {
                    flingDx = 250;
                } else if (velocityX > 300) {
                    flingDx = 150;
                } else {
                    flingDx = 80;
                }
                velocityX -= velocityX / 5;
                if (velocityX < 10) velocityX = 0;
            } else {
                if (velocityX < -500) {
                    flingDx = -250;
                } else if (velocityX < -300) {
                    flingDx = -150;
                } else {
                    flingDx = -80;
                }
                velocityX -= velocityX / 5;
                if (velocityX > -10) velocityX = 0;
            }
        }
        if (velocityY != 0) {
            if (velocityY > 0) {
                if (velocityY > 500) {
                    flingDy = 250;
                } else if (velocityY > 300) {
                    flingDy = 150;
                } else {
                    flingDy = 80;
                }
                velocityY -= velocityY / 5;
                if (velocityY < 10) velocityY = 0;
            } else {
                if (velocityY < -500) {
                    flingDy = -250;
                } else if (velocityY < -300) {
                    flingDy = -150;
                } else {
                    flingDy = -80;
                }
                velocityY -= velocityY / 5;
                if (velocityY > -10) velocityY = 0;
            }
        }
        // A flagged focus item consumes the step itself, and the scroller does not move.
        FormRenderer focus = ctx.tasks.selectedBlock;
        if (focus != null && focus.isCurrentItemFlagged()) {
            focus.onTouch(flingDx, flingDy);
            ctx.session.flags.setMode(4);
            return false;
        }
        return true;
    }

    /**
     * Offsets beyond the current limits are clamped to them, negative offsets leave the current
     * value unchanged, and mode and modeParam are copied as they are.
     */
    public void copyState(ScrollState src) {
        if (src.scrollX > viewSize) {
            setScrollX(viewSize);
        } else if (src.scrollX >= 0) {
            setScrollX(src.scrollX);
        }
        if (src.scrollY > contentSize) {
            setScrollY(contentSize);
        } else if (src.scrollY >= 0) {
            setScrollY(src.scrollY);
        }
        state.mode = src.mode;
        state.modeParam = src.modeParam;
    }

    // --- Setters ---

    public void setViewSize(int val) {
        viewSize = val;
    }

    public void setContentSize(int val) {
        contentSize = val;
    }

    public void setScrollX(int val) {
        state.scrollX = val;
    }

    public void setScrollY(int val) {
        state.scrollY = val;
    }

    // --- Public API ---

    public void positionView(ProcessScreen scr, int dy) {
        // Hands the last anchor, moved down by dy, to the screen as a swipe.
        scr.applySwipe(anchorX, anchorY + dy);
    }

    /**
     * Returns false when the offset had to be clamped at either end.
     */
    public boolean scrollXBy(int dx) {
        setScrollX(state.scrollX + dx);
        if (this.state.scrollX > viewSize) {
            setScrollX(viewSize);
            return false;
        } else if (this.state.scrollX < 0) {
            setScrollX(0);
            return false;
        }
        return true;
    }

    /**
     * Jumps larger than 1000 either way become 300, not 1000. Unless clamp is set, scrolling may
     * pass the end by up to 600: with contentSize 700, scrollY 650 and dy 200 the offset stays at
     * 850, or stops at 700 when clamped. Always returns true.
     */
    public boolean scrollByDelta(int dy, boolean clamp) {
        int maxScroll = 600;  // extra scroll allowed past the content end unless clamped
         if (dy > 1000) {
            dy = 300;
        } else if (dy < -1000) {
            dy = -300;
        }

        setScrollY(state.scrollY + dy);
        if (clamp) {
            maxScroll = 0;
        }
        if (state.scrollY > contentSize + maxScroll) {
            setScrollY(contentSize + maxScroll);
        } else if (state.scrollY < 0) {
            setScrollY(0);
        }
        return true;
    }

    /**
     * Begins a layout pass: sizes are zeroed but scroll offsets are kept, and the cursor starts at
     * the given point shifted back by the scroll, so children come out in on-screen coordinates.
     */
    public void setAnchor(int x, int y, int yOffset, int baseOffset) {
        reset(false);
        cursorX = x - state.scrollX;
        cursorY = (y + yOffset) - state.scrollY;
        layoutBase = baseOffset;
    }

    /**
     * Takes the mode from the view before anchoring at the origin.
     */
    public void resetTo(ViewSettings view, int yOffset, int baseOffset) {
        state.setMode(view.mode, view.modeParam);
        setAnchor(0, 0, yOffset, baseOffset);
    }

    /**
     * Zeroing the velocity here stops any fling still running.
     */
    public void onTouchDown(int x, int y) {
        touchX = x;
        touchY = y;
        lastTouchTime = AppUtils.nowMillis();
        velocityX = 0;
        velocityY = 0;
    }

    public void disableWhenIdle(ModeState flags) {
        if (velocityX == 0 && velocityY == 0) {
            flags.setPending(false);
        }
    }

    /**
     * A full reset also returns to the top and clears the measured size; otherwise only the limits
     * are zeroed.
     */
    public void reset(boolean full) {
        if (full) {
            state.scrollX = 0;
            state.scrollY = 0;
            width = 0;
            height = 0;
        }
        viewSize = 0;
        contentSize = 0;
    }

    public void clearFling() {
        velocityX = 0;
        velocityY = 0;
    }

    // --- Main dispatched methods ---

    public void applyScrollOffset(ProcessScreen scr, Navigator ctx) {
        // Only the mode's scroll axis is applied: mode 1 swipes horizontally, every other mode
        // vertically.
        if (applyFling(ctx)) {
            if (state.mode == 1) {
                scr.applySwipe(flingDx, 0);
            } else {
                scr.applySwipe(0, flingDy);
            }
        } else {
            // The pending flag is cleared once both velocities are zero, as in disableWhenIdle.
            if (velocityX == 0 && velocityY == 0) {
                ctx.session.flags.setPending(false);
            }
        }
    }
}
