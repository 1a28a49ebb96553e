/*
 * Builds the form's render elements and hit-tests them. layoutElements walks the current view's
 * columns and skips any whose flag row or column is not visible. For each remaining column it
 * creates a DiagramElement, prepares its bar, series or custom chart data, applies anchoring and
 * stored coordinates, and tracks the tallest bottom edge as the returned height. adjustOverlaps
 * then adds the extra space of enclosed elements to the element that contains them. findElement,
 * indexOfElement, hitTestX/Y and elementAt all search the shared elements list, so they reflect
 * the most recent layoutElements pass.
 */
package app.render;

import java.util.ArrayList;

import app.process.AppController;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.data.GroupList;
import app.data.Project;
import app.desk.DeskSession;
import app.layout.PageScroller;
import app.store.AnimationState;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.TagList;

// Diagram layout and hit-testing helper.
public class DiagramLayout {

    /**
     * Render state for one column. model and bounds are fixed references, but bounds starts as a
     * copy of model.bounds and is then moved by layout, stored coordinates and moveBy. The screen
     * size is captured once from the form, so moveBy clamps against that size.
     */
    public static class DiagramElement {

        public final ColumnDef model;
        public final Bounds bounds;

        public int rowOffset;
        public int extraSpace;
        public boolean collapsed;
        public boolean laidOut;
        public ArrayList<String> tags;

        public BarSeriesLayout diagramData;
        public FloatSeries series;
        public final ArrayList<FloatSeries> seriesList;
        public final ArrayList<Integer> firstIndexes;
        public final ArrayList<Integer> lastIndexes;
        public PageScroller motion;
        private final int screenWidth;
        private final int screenHeight;

        public AnimationState animation;

        /**
         * laidOut starts true and is overwritten by layoutElements. When the model has an
         * animation, its sequence is resolved immediately for this element.
         */
        public DiagramElement(FormRenderer form, ColumnDef model, GroupList groupList, DeskSession session) {
            this.model = model;
            this.bounds = new Bounds(model.bounds);
            this.rowOffset = 0;
            this.extraSpace = 0;
            this.collapsed = false;
            this.laidOut = true;
            this.tags = null;
            this.diagramData = null;
            this.series = null;
            this.seriesList = new ArrayList<FloatSeries>();
            this.firstIndexes = new ArrayList<Integer>();
            this.lastIndexes = new ArrayList<Integer>();
            this.motion = null;
            this.screenWidth = form.getWidth();
            this.screenHeight = form.getHeight();
            if (model.hasAnimation) {
                this.animation = new AnimationState(model.animationSpec, groupList, session);
                this.animation.resolveSequence(0, this, form, session);
            } else {
                this.animation = null;
            }
        }

        /**
         * valueOffset becomes pixels per unit of value: height / max in mode 1, width / max
         * otherwise. valueScale becomes pixels per label along the other axis. For example, mode
         * 1, viewHeight 200 and max 50 give 4, and viewWidth 300 with 6 labels gives 50. A zero
         * max or no labels leaves the field at 0. series must be set first, which prepareElement
         * does for series charts.
         */
        public void layoutSeries(ArrayList<String> names, int mode, int viewWidth, int viewHeight) {
            float width = AppUtils.toFloat(viewWidth);
            float height = AppUtils.toFloat(viewHeight);
            this.bounds.valueOffset = 0;
            float result = this.maxValue(names, -1);
            if (result != 0) {
                if (mode == 1) {
                    this.bounds.valueOffset = height / result;
                } else {
                    this.bounds.valueOffset = width / result;
                }
            }
            this.bounds.valueScale = 0;
            if (this.series.labels.size() > 0) {
                if (mode == 1) {
                    this.bounds.valueScale = width / AppUtils.toFloat(this.series.labels.size());
                } else {
                    this.bounds.valueScale = height / AppUtils.toFloat(this.series.labels.size());
                }
            }
        }

        /**
         * A seriesIndex of -1 takes the maximum over all series; any other value looks only at
         * that position. names only bounds the loop, and positions beyond seriesList are skipped.
         * The result starts at 0, so all-negative data reports 0.
         */
        public float maxValue(ArrayList<String> names, int seriesIndex) {
            float result = 0.0f;
            for (int i = 0; i < names.size(); i = i + 1) {
                if (seriesIndex != -1 && seriesIndex != i) continue;
                if (this.seriesList.size() > i) {
                    float value = this.seriesList.get(i).maxValue();
                    if (value > result) result = value;
                }
            }
            return result;
        }

        /**
         * The lowest value across the series when it is negative, else 0. Like maxValue, entries
         * past the end of seriesList are skipped.
         */
        public float minValue(ArrayList<String> names) {
            // Starts at a large sentinel. FloatSeries.minValue never returns more than 0, so once
            // any series is read the result is at most 0. With none read, the check below turns
            // the sentinel into 0.
            float result = 999999999f;
            for (int i = 0; i < names.size(); i = i + 1) {
                if (this.seriesList.size() > i) {
                    float value = this.seriesList.get(i).minValue();
                    if (value < result) result = value;
                }
            }
            if (!(result < 0)) result = 0;
            return result;
        }

        /**
         * Deltas are subtracted, so a positive delta moves the element left or up. Layout mode 3
         * locks x, mode 2 locks y, and mode 4 moves without clamping. Clamping sets a negative
         * coordinate to 0 and pulls an element that overflows the far edge back inside by
         * screenPad. For example, screen width 800, width 200 and x 650 give x 590.
         */
        public void moveBy(int deltaX, int deltaY) {
            int screenPad = 10;
            if (this.model.layoutMode != 3) {
                this.bounds.x = this.bounds.x - deltaX;
                if (this.model.layoutMode != 4) {
                    if (this.bounds.x < 0) this.bounds.x = 0;
                    if (this.bounds.x + this.bounds.width > this.screenWidth) this.bounds.x = this.screenWidth - this.bounds.width - screenPad;
                }
            }
            if (this.model.layoutMode != 2) {
                this.bounds.y = this.bounds.y - deltaY;
                if (this.model.layoutMode != 4) {
                    if (this.bounds.y < 0) this.bounds.y = 0;
                    if (this.bounds.y + this.bounds.height > this.screenHeight) this.bounds.y = this.screenHeight - this.bounds.height - screenPad;
                }
            }
        }

        /**
         * holdFrames stays -1 when applyAnimation found no type-2 tag. Otherwise it is true when
         * value exceeds the threshold stored in offsetY.
         */
        public boolean hasEndAnimation(float value) {
            if (this.animation != null) {
                if (this.animation.holdFrames != -1) {
                    return value > this.animation.offsetY;
                }
            }
            return false;
        }

        /**
         * repeatCount stays -1 when applyAnimation found no type-3 tag. Otherwise it is true when
         * value is below the threshold stored in offsetX.
         */
        public boolean hasStartAnimation(float value) {
            if (this.animation != null) {
                if (this.animation.repeatCount != -1) {
                    return value < this.animation.offsetX;
                }
            }
            return false;
        }

        /**
         * Requires motion to be non-null. Mode 2, which layoutElements gives floating elements,
         * always consumes the drag: a floating hit item gets onTouch, and anything else scrolls on
         * both axes. In other modes the larger axis wins, and equal magnitudes go to the vertical
         * branch. Horizontal scrolling needs mode 1 and vertical needs mode 0 or 3. The method
         * returns the scroller's result, or false when nothing applies.
         */
        public boolean handleDrag(int deltaX, int deltaY, boolean mouse, FormRenderer form) {
            if (this.motion.state.mode == 2) {
                if (form.hitItem.model.isFloating()) {
                    form.onTouch(deltaX, deltaY);
                } else {
                    this.motion.scrollXBy(deltaX);
                    this.motion.scrollByDelta(deltaY, mouse);
                }
                return true;
            }
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                if (deltaX != 0) {
                    PageScroller scroller = this.motion;
                    if (scroller.state.mode == 1) {
                        return scroller.scrollXBy(deltaX);
                    }
                }
            } else {
                if (deltaY != 0) {
                    PageScroller scroller = this.motion;
                    int mode = scroller.state.mode;
                    if (mode == 0 || mode == 3) {
                        return scroller.scrollByDelta(deltaY, mouse);
                    }
                }
            }
            return false;
        }

    }

    /**
     * Cleared at the start of each layoutElements pass and refilled in column order. That order
     * sets the priority in elementAt and the pairs compared in adjustOverlaps.
     */
    public final ArrayList<DiagramElement> elements = new ArrayList<>();

    /**
     * Splits the text on ";" and parses the pieces. Empty pieces are skipped, so "1;;2" gives two
     * entries.
     */
    private FloatSeries createSeries(String name, String values, int type) {
        FloatSeries node = new FloatSeries(type, name);
        node.parseValues(values.split(";"));
        return node;
    }

    /**
     * First resets both markers to -1 and started to false. A type-2 tag item sets the end
     * threshold offsetY and stores its own index in holdFrames; a type-3 item sets the start
     * threshold offsetX and stores its index in repeatCount. A later matching item overrides an
     * earlier one. With flag set, the title is parsed as a number (0 on failure); otherwise the
     * form value named by the label is used.
     */
    private void applyAnimation(FormRenderer form, DiagramElement element, TagList tags) {
        if (element.animation != null) {
            element.animation.repeatCount = -1;
            element.animation.holdFrames = -1;
            element.animation.started = false;
            for (int i = 0; i < tags.items.size(); i = i + 1) {
                if (tags.items.get(i).type == 2) {
                    if (tags.items.get(i).flag) {
                        element.animation.offsetY = AppUtils.parseFloatOrDefault(tags.items.get(i).title, 0, "PrepareAnimation");
                    } else {
                        element.animation.offsetY = form.getFloat(tags.items.get(i).label);
                    }
                    element.animation.holdFrames = i;
                    element.animation.started = true;
                }
                if (tags.items.get(i).type == 3) {
                    if (tags.items.get(i).flag) {
                        element.animation.offsetX = AppUtils.parseFloatOrDefault(tags.items.get(i).title, 0, "PrepareAnimation");
                    } else {
                        element.animation.offsetX = form.getFloat(tags.items.get(i).label);
                    }
                    element.animation.repeatCount = i;
                    element.animation.started = true;
                }
            }
        }
    }

    // Populate chart-specific state once a layout row has been identified.
    private void prepareElement(DiagramElement element, FormRenderer form, DeskSession session) {
        // A locked form leaves the element's chart data as it was.
        if (form.locked) return;
        if (element.model.isBarChart()) {
            // Load bars
            if (session.projectState.syncEngine != null) {
                NodeStore.Node diagramNode = session.projectState.store.get(element.model.barSettings.id);
                if (diagramNode != null) {
                    element.diagramData = new BarSeriesLayout(element.model.barSettings);
                    for (ProcessInstance process : session.projectState.syncEngine.selectProcessesByKey(diagramNode, true, "diagramPrepareData")) {
                        element.diagramData.addRecord(process);
                    }
                    // Runs once after all records are added, because the earliest time, and so
                    // every pixel position, depends on every bar.
                    element.diagramData.layoutBars();
                }
            }
        } else if (element.model.isSeriesChart()) {
            String seriesName = element.model.seriesSettings.name;
            int fieldType = form.viewDefinition.profile.fields.typeOf(seriesName);
            // The series under the main name provides the labels that layoutSeries counts for
            // valueScale.
            element.series = createSeries(seriesName, form.getString(seriesName), fieldType);
            element.seriesList.clear();
            element.firstIndexes.clear();
            element.lastIndexes.clear();
            for (int i = 0; i < element.model.seriesSettings.seriesNames.size(); i = i + 1) {
                seriesName = element.model.seriesSettings.seriesNames.get(i);
                fieldType = form.viewDefinition.profile.fields.typeOf(seriesName);
                FloatSeries series = createSeries(seriesName, form.getString(seriesName), fieldType);
                // With several series names, each name becomes one list entry. With a single name,
                // each of its values becomes a one-value series, so "3;5;8" gives three entries.
                // firstIndexes and lastIndexes then get one -1 per entry.
                if (element.model.seriesSettings.seriesNames.size() > 1) {
                    element.seriesList.add(series);
                } else {
                    for (int j = 0; j < series.values.size(); j = j + 1) {
                        String value = AppUtils.formatFloat(series.values.get(j));
                        FloatSeries item = createSeries(seriesName, value, fieldType);
                        element.seriesList.add(item);
                    }
                }
            }
            for (int i = 0; i < element.seriesList.size(); i = i + 1) {
                element.firstIndexes.add(-1);
                element.lastIndexes.add(-1);
            }
            applyAnimation(form, element, element.model.animationSpec);
        } else if (element.model.isCustomChart()) {
            element.model.customHandler.prepare(element, form, session);
        }
    }

    // Lays out the visible columns as render elements and returns the required height.
    public int layoutElements(Project project, FormRenderer form, DeskSession session, int minimumHeight) {
        // Because the list is cleared first, findElement below only finds an element added earlier
        // in this same pass, which happens only when a column name repeats.
        elements.clear();
        int rowOffset = 0;
        for (ColumnDef column : form.currentView.columns) {
            // Flag rows are indexed by column.index. A column with no matching row is logged and
            // skipped rather than laid out.
            if (form.flags.rows.size() > column.index) {
                if (!form.flags.rows.get(column.index).visible || !column.visible) continue;
            } else {
                AppController.log("Error! Ошибка в индексе панели на которой лежит объект "
                        .concat(column.name));
                continue;
            }
            DiagramElement element = this.findElement(column.name);
            boolean enabled = false;
            if (element == null) {
                element = new DiagramElement(form, column, project.groups, session);
                this.elements.add(element);
                // A floating element gets a mode-2 scroller with a fixed negative starting scroll,
                // and the form is resized to the element's size in pixels.
                if (element.model.isFloating()) {
                    element.motion = new PageScroller();
                    element.motion.setScrollX(-93000);
                    element.motion.setScrollY(-59000);
                    element.motion.state.mode = 2;
                    form.setSize(ScreenScale.toPixelsInt(element.bounds.width), ScreenScale.toPixelsInt(element.bounds.height));
                }

                // This result only decides whether a scroller is created. The value stored in
                // laidOut comes from form.isEnabledFor on the next line.
                enabled = (element.model.isCustomChart() && element.model.customHandler.isEnabled()) ||
                        (element.model.isSeriesChart() && element.model.seriesSettings.hasValues()) ||
                        (element.model.isTreeChart() && element.model.treeSettings.hasValues()) ||
                        (element.model.hasPopup() && element.model.popupInfo.active);

                if (enabled) {
                    element.motion = new PageScroller();
                }
                enabled = form.isEnabledFor(element.model, null);
            } else {
                enabled = form.isEnabledFor(element.model, element);
            }
            element.laidOut = enabled;
            this.prepareElement(element, form, session);
            // A right-anchored element is stretched, and any other anchored element is shifted, by
            // the screen width minus the view's scroll offset.
            if (element.model.anchored) {
                if (element.model.anchoredRight) {
                    element.bounds.width = element.model.bounds.width + ScreenScale.getWidth() - form.currentView.scrollOffset;
                } else {
                    element.bounds.x = element.model.bounds.x + ScreenScale.getWidth() - form.currentView.scrollOffset;
                }
            }
            // The running offset comes from fixed-text elements earlier in this pass, minus the
            // offset the form's flags report for this element's row.
            element.rowOffset = rowOffset - form.flags.offsetAt(element.model.index);
            element.extraSpace = 0;
            // Kind 11 reads its position from the data source under "COORD_X$" and "COORD_Y$"
            // followed by the element name, keeping the current bounds when a key is missing.
            if (element.model.kind == 11) {
                element.bounds.x = form.getDataSource().getIntOrDefault("COORD_X$".concat(element.model.name), element.bounds.x);
                element.bounds.y = form.getDataSource().getIntOrDefault("COORD_Y$".concat(element.model.name), element.bounds.y);
            }
            // A fixed element lays out its resolved text through groupRenderer. A positive total
            // height pushes every later element down by its dp value, and a negative one is
            // clamped to 0.
            if (element.bounds.fixed) {
                String line = form.getString(element.model.name);
                line = form.resolveItemText(element, line);
                if (!line.isEmpty()) {
                    form.groupRenderer.layout(session, element, 0, line, form);
                    element.extraSpace = form.groupRenderer.totalHeight;
                    if (element.extraSpace > 0) {
                        rowOffset = rowOffset + ScreenScale.toDp(element.extraSpace);
                    } else if (element.extraSpace < 0) element.extraSpace = 0;
                }
            }
            // The bottom edge in dp includes the extra space and the row offset. The largest of
            // these, or minimumHeight if it is larger, is returned.
            int height = element.bounds.y + element.bounds.height + ScreenScale.toDp(element.extraSpace) + element.rowOffset;
            if (height > minimumHeight) {
                minimumHeight = height;
            }
        }
        adjustOverlaps();
        return minimumHeight;
    }

    public DiagramElement findElement(String name) {
        for (DiagramElement it : this.elements) {
            if (it.model.name.equals(name)) return it;
        }
        return null;
    }

    public int indexOfElement(String name) {
        for (int i = 0; i < this.elements.size(); i = i + 1) {
            // Element names have their spaces replaced by underscores before comparison, so "Total
            // sum" is found by "Total_sum". The argument itself is not converted.
            String safeName = this.elements.get(i).model.name.replace(" ", "_");
            if (name.equals(safeName)) return i;
        }
        return -1;
    }

    public void adjustOverlaps() {
        // Adds the extra space of later elements lying within an element's vertical span to that element.
        for (int i = 0; i < elements.size() - 1; i = i + 1) {
            DiagramElement element = elements.get(i);
            // Stackable elements are skipped. Only later elements whose top is not above this
            // element's top and whose bottom is not below its bottom add their positive extra
            // space. layoutElements resets extraSpace each pass before this runs.
            if (element.model.bounds.stackable) continue;
            for (int j = i + 1; j < elements.size(); j = j + 1) {
                DiagramElement it = elements.get(j);
                if (((it.bounds.y + it.bounds.height) > (element.bounds.y + element.bounds.height))) continue;
                if (element.bounds.y > it.bounds.y) continue;
                if (elements.get(j).extraSpace > 0) {
                    elements.get(i).extraSpace = elements.get(i).extraSpace + elements.get(j).extraSpace;
                }
            }
        }
    }

    /**
     * Returns 1 for the left half, 2 for the right half and 0 exactly at the midpoint. For
     * example, x 100 and width 50 give 1 at 120, 0 at 125 and 2 at 130. A point outside the
     * element still yields 1 or 2.
     */
    public int hitTestX(int localX, DiagramElement element) {
        int relX = localX - element.bounds.x;
        int half = element.bounds.width / 2;
        if (relX < half) {
            return 1;
        }
        if (relX > half) {
            return 2;
        }
        return 0;
    }

    /**
     * Takes rowOffset and extraSpace from the first laid-out element with the same name, using 0
     * for both if none is found. The extra space, converted to dp, counts toward the height being
     * halved.
     */
    public int hitTestY(int localY, DiagramElement element) {
        int prevOffset = 0;
        int prevFixed = 0;
        for (DiagramElement it : this.elements) {
            if (it.model.name.equals(element.model.name) && it.laidOut) {
                prevOffset = it.rowOffset;
                prevFixed = it.extraSpace;
                break;
            }
        }
        int relY = localY - (element.bounds.y + prevOffset);
        int half = (element.bounds.height + ScreenScale.toDp(prevFixed)) / 2;
        if (relY < half) {
            return 1;
        }
        if (relY > half) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns the first laid-out, non-hidden element whose box contains the point. The box
     * includes rowOffset and extra space and is inclusive on every edge, so list order settles
     * overlaps.
     */
    public DiagramElement elementAt(int globalX, int globalY) {
        for (DiagramElement it : this.elements) {
            if (!it.laidOut) continue;
            if (it.model.hidden) continue;
            if ((it.bounds.x <= globalX) && ((it.bounds.x + it.bounds.width) >= globalX)) {
                if ((it.bounds.y + it.rowOffset) <= globalY) {
                    if ((it.bounds.y + it.rowOffset + it.bounds.height + ScreenScale.toDp(it.extraSpace)) >= globalY) {
                        return it;
                    }
                }
            }
        }
        return null;
    }

}
