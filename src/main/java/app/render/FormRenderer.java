package app.render;

import app.actions.TagData;
import app.alvodor.BlobFileCache;
import app.config.FlagTable;
import app.config.ValueTable;
import app.data.FrameList;
import app.data.Project;
import app.desk.DeskSession;
import app.draw.StyledCanvas;
import app.draw.StyledPaint;
import app.draw.SvgIcon;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.TableDef;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One form (a row or block) on a page: a view definition and its current view bound to a value table,
 * with its place, size, element layout and the touch state of its elements.
 */
public class FormRenderer {

    /**
     * Style of the form: the project frame it is drawn in.
     */
    public static class Style {
        /** Index of the frame in the theme's current scene (the view's code). */
        public int frameId = 0;
    }

    /**
     * Page data of the form.
     */
    public static class Page {
        public final PageState state = new PageState();
    }

    /**
     * Field states of the form's page.
     */
    public static class PageState {
        /** Field flags (state 2 = locked) of the view definition. */
        public FlagTable flags = new FlagTable();
    }

    /** Source of revision stamps; every data change of any form takes the next one. */
    private static final AtomicLong REVISIONS = new AtomicLong();

    /** Mark bits of markChecked (first row of a group) and markSelected (last row). */
    private static final int MARK_FIRST = 1;
    private static final int MARK_LAST = 2;

    public final UUID uuid;
    /** Session whose data the form shows. */
    public final DeskSession desk;
    public final BlobFileCache resources;
    /** Process shown by the form, or null for a plain record. */
    public ProcessInstance parent;
    public NodeStore.Node viewDefinition;
    public TableDef currentView;
    public int typeCode;
    public UUID ownerUuid;
    /** Id of the computer (client) that owns the form. */
    public UUID ownerId;

    /** Position in design units; baseY stays -1 until the form is placed. */
    public int originX;
    public int originY;
    public int baseY = -1;
    public int width = 0;
    public int height = 0;
    /** Row kind in the page: 0 normal row, 1 full-width row that adds height only, 2 and up trailing rows. */
    public int modeCode = 0;
    /** Page alignment code: 0 counts as a visible row; rows with 1 or 5 keep their values across reloads. */
    public int alignment = 0;
    /** Non-zero when the form stands for a source record (its data has a SYS_ID). */
    public int sourceType = 0;
    /** 2 when the form has a scrollable element. */
    public int scrollMode = 0;

    public boolean ready = true;
    /**
     * Whether the form passed the page's filters (GroupAggregator.collect). ready, set with it there, also
     * marks a held desktop block's unsaved changes (Navigator.processCurrent), which must not hide the block.
     */
    public boolean passed = true;
    public boolean layoutDirty = true;
    /** A locked form keeps its chart state and takes no new input. */
    public boolean locked = false;
    /** Input editor open on the form, or null. */
    public Object editor = null;
    /** Timer interval of the view in ms (0 = no timer) and the last timer run. */
    public long timerInterval = 0;
    public long lastTime = 0;

    public Project theme;
    public final Style style = new Style();
    public final Page page = new Page();
    public final VisibilityRules flags = new VisibilityRules();
    public final TextLayout groupRenderer;
    public final DiagramLayout layout = new DiagramLayout();
    /** Element under the last touch, set by pickElement. */
    public DiagramLayout.DiagramElement hitItem = null;

    private final ValueTable data;
    private long revision;
    private TableDef panelsView = null;
    private boolean inLayout = false;
    private boolean sizeSet = false;
    private UUID viewerId = null;
    private String sharedField = "";
    private UUID sharedRowId = null;
    private final HashMap<String, Integer> marks = new HashMap<>();
    /** SVG markup of image fields, parsed once per text. */
    private final HashMap<String, SvgIcon> icons = new HashMap<>();

    /**
     * @param desk           session whose data the form shows (its project gives the theme)
     * @param ownerDesk      session of the page holding the form (not kept)
     * @param data           values of the form; shared, not copied (null gives an empty table)
     * @param viewDefinition view definition; its first member view that fits the theme becomes current
     * @param viewerId       user the form is shown to (see changeView)
     */
    public FormRenderer(DeskSession desk, DeskSession ownerDesk, BlobFileCache resources, ProcessInstance parent,
                        ValueTable data, NodeStore.Node viewDefinition, UUID uuid, int originX, int originY,
                        int typeCode, UUID ownerUuid, UUID viewerId) {
        this.desk = desk;
        this.resources = resources;
        this.parent = parent;
        this.data = (data != null) ? data : new ValueTable();
        this.uuid = uuid;
        this.originX = originX;
        this.originY = originY;
        // A row made without a position (-1, -1) is placed later.
        this.baseY = (originX == -1 && originY == -1) ? -1 : originY;
        this.typeCode = typeCode;
        this.ownerUuid = ownerUuid;
        // The form belongs to the computer (client) of its session: the session's account id.
        this.ownerId = (desk != null) ? desk.projectState.clock.id : null;
        this.viewerId = viewerId;
        this.theme = (desk != null) ? desk.projectState.scheduleStore : new Project();
        this.groupRenderer = new TextLayout(this.theme);
        setViewDefinition(viewDefinition);
        this.revision = REVISIONS.incrementAndGet();
    }

    /**
     * Takes a view definition and picks its current view: the member view whose frame fits the theme,
     * else the first enabled view, else the first one.
     */
    private void setViewDefinition(NodeStore.Node node) {
        this.viewDefinition = node;
        TableDef view = null;
        if (node != null) {
            view = node.profile.findTable(node.findByQuery(theme));
            if (view == null) {
                for (TableDef table : node.profile.tables) {
                    if (table.enabled) {
                        view = table;
                        break;
                    }
                }
            }
            if (view == null && node.profile.tables.size() > 0) view = node.profile.tables.get(0);
            this.page.state.flags = node.profile.flags;
            this.locked = node.locked;
        }
        setCurrentView(view);
    }

    private void setCurrentView(TableDef view) {
        this.currentView = view;
        this.style.frameId = (view != null) ? view.code : 0;
        this.sourceType = (data.indexOfKey("SYS_ID") != -1) ? 1 : 0;
        this.hitItem = null;
        this.layoutDirty = true;
    }

    // ----- data -----

    public ValueTable getDataSource() {
        return data;
    }

    /** The field's value, "" when the form has no such field. */
    public String getString(String key) {
        return data.getStringValue(key, "");
    }

    public int getInt(String key) {
        return data.getIntValue(key);
    }

    public float getFloat(String key) {
        return data.getFloatValue(key);
    }

    /** Null when the field is missing or empty. */
    public UUID getUuid(String key) {
        return AppUtils.parseUuid(getString(key), "FormRenderer.getUuid(" + key + ")");
    }

    public ValueTable.ValueEntry getDataItem(String key) {
        return data.findEntry(key);
    }

    /** Items of a ";" separated list field. */
    public ArrayList<String> getListItems(String fieldName) {
        return AppUtils.splitNonEmpty(getString(fieldName), ";");
    }

    public void putString(String key, String value) {
        data.putValue(key, value);
        changed();
    }

    /** Adds the field with an empty value when the form has none; an existing value is kept. */
    public void ensureValue(String key) {
        if (data.indexOfKey(key) == -1) {
            data.putValue(key, "");
            changed();
        }
    }

    /** Shows saved results: copies each value into the form's data and relayouts. */
    public void applyData(ValueTable results) {
        if (results == null) return;
        if (data != results) {
            for (ValueTable.ValueEntry entry : results.entries) data.putValue(entry.key, entry.value);
        }
        changed();
    }

    /** A field's value is about to change, so the next layout pass measures the form again. */
    public void queueItem(String key) {
        layoutDirty = true;
    }

    private void changed() {
        layoutDirty = true;
        revision = REVISIONS.incrementAndGet();
    }

    /** Stamp of the last data change; a later change of any form has a higher one. */
    public long getRevision() {
        return revision;
    }

    /** Id of a field's state in the page flags (2 = locked), -1 without a state. */
    public int findColumnIndex(String name) {
        return page.state.flags.stateOf(name);
    }

    public TagData getProcessInfo() {
        return (parent != null) ? parent.processInfo : null;
    }

    /** Title of the form: the process name, else the view definition name. */
    public String getName() {
        if (parent != null) return parent.getProcessName();
        return (viewDefinition != null) ? viewDefinition.name : "";
    }

    // ----- group marks and links -----

    /** Marks the form as the first row of its group by this field. */
    public void markChecked(String field) {
        marks.put(field, mark(field) | MARK_FIRST);
        layoutDirty = true;
    }

    /** Marks the form as the last row of its group by this field. */
    public void markSelected(String field) {
        marks.put(field, mark(field) | MARK_LAST);
        layoutDirty = true;
    }

    /** Clears the group marks of the field before a new grouping pass. */
    public void clearFlags(String field) {
        if (marks.remove(field) != null) layoutDirty = true;
    }

    private int mark(String field) {
        Integer value = marks.get(field);
        return (value != null) ? value : 0;
    }

    /**
     * Links the form to another row that shows the field's text for both: a linked row that is not the
     * first of its group leaves that field blank. An empty field links the row as a copy.
     */
    public void setSharedText(String field, UUID rowId) {
        sharedField = (field != null) ? field : "";
        sharedRowId = rowId;
        layoutDirty = true;
    }

    /** Text an element shows for the given field text. */
    public String resolveItemText(DiagramLayout.DiagramElement element, String text) {
        if (sharedRowId != null && !sharedField.isEmpty() && element.model.name.equals(sharedField)
                && (mark(sharedField) & MARK_FIRST) == 0) {
            return "";
        }
        return text;
    }

    // ----- view -----

    /**
     * Shows another view: a view of the current definition, or else the definition with that id in the
     * session's project (then its default view). userId is the user the view is opened for; a
     * definition owned by someone else takes no input from him. An unknown id changes nothing.
     */
    public void changeView(UUID viewId, UUID userId, DeskSession session) {
        this.viewerId = userId;
        if (viewDefinition != null) {
            TableDef view = viewDefinition.profile.findTable(viewId);
            if (view != null) {
                setCurrentView(view);
                return;
            }
        }
        if (session != null && session.projectState != null) {
            NodeStore.Node node = session.projectState.store.get(viewId);
            if (node != null) setViewDefinition(node);
        }
    }

    /** Whether the form takes part in the page's layout: it passed the page's filters. */
    public boolean isReady() {
        return passed;
    }

    /** A form shows when it passed the page's filters and has a current view that is enabled. */
    public boolean isEnabled() {
        return passed && currentView != null && currentView.enabled;
    }

    /**
     * Whether an element of this form takes touches: not for a locked form or field, or a
     * definition locked for the user the view was opened for.
     */
    public boolean isEnabledFor(ColumnDef column, DiagramLayout.DiagramElement element) {
        if (locked || column.hidden) return false;
        if (page.state.flags.isLocked(column.name)) return false;
        return viewerId == null || viewDefinition == null || !viewDefinition.isLockedFor(viewerId);
    }

    // ----- geometry -----

    /**
     * Lays the form out again when it is marked dirty: panel visibility, then the elements of the current
     * view. Height is the bottom of the lowest element (at least the visible panels' height), width the
     * right edge of the widest. A failed pass is logged and keeps the previous size.
     */
    public void updateLayout() {
        if (inLayout || !layoutDirty) return;
        inLayout = true;
        try {
            if (currentView == null) {
                layout.elements.clear();
                width = 0;
                height = 0;
            } else {
                // Rows pair with panels by index, so they are reloaded when the view or its panel count changes.
                if (panelsView != currentView || flags.rows.size() != currentView.panels.items.size()) {
                    flags.rows.clear();
                    flags.load(currentView.panels);
                    panelsView = currentView;
                }
                int minHeight = flags.updateVisibility(currentView.panels, data, page.state.flags);
                sizeSet = false;
                int newHeight = layout.layoutElements(theme, this, desk, minHeight);
                if (!sizeSet) {
                    int right = 0;
                    for (DiagramLayout.DiagramElement element : layout.elements) {
                        right = Math.max(right, element.bounds.x + element.bounds.width);
                    }
                    width = right;
                    height = newHeight;
                }
                // Footer columns show only on the rows that their group marks (GroupAggregator.mergeGroup);
                // the form keeps its size.
                layout.elements.removeIf(e -> e.model.state.isActive()
                        && mark(currentView.sources.items.get(e.model.sourceIndex).name) == 0);
                scrollMode = 0;
                for (DiagramLayout.DiagramElement element : layout.elements) {
                    if (element.motion != null && !element.model.isFloating()) scrollMode = 2;
                }
                if (hitItem != null && !layout.elements.contains(hitItem)) hitItem = null;
            }
        } catch (RuntimeException e) {
            AppUtils.logException(e);
        } finally {
            layoutDirty = false;
            inLayout = false;
        }
    }

    public int getWidth() {
        updateLayout();
        return width;
    }

    public int getHeight() {
        updateLayout();
        return height;
    }

    /** Fixes the form's size (a floating form takes its element's size). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.sizeSet = true;
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.baseY = y;
    }

    /** Whether the placed form overlaps the visible design area. */
    public boolean isVisibleOnScreen() {
        if (!passed || baseY == -1) return false;
        int w = getWidth();
        int h = getHeight();
        return originX < ScreenScale.getWidth() && originX + w > 0
                && originY < ScreenScale.getHeight() && originY + h > 0;
    }

    /** Frame of the theme the form is drawn in; null without a scene or frame. */
    public FrameList.Frame getRenderItem() {
        if (theme == null || !theme.hasCurrentScene() || style.frameId < 0) return null;
        return theme.frameAt(style.frameId);
    }

    // ----- touch -----

    /**
     * Hit test at a page point: returns this form with hitItem set to the element under the point, or
     * null when no element of the form is there.
     */
    public FormRenderer pickElement(int x, int y) {
        updateLayout();
        // The form is drawn shifted by its frame (see draw), so the point is shifted back.
        FrameList.Frame frame = getRenderItem();
        int localX = x - originX - ((frame != null) ? frame.opacity : 0);
        int localY = y - originY;
        if (localX < 0 || localY < 0 || localX > width || localY > height) return null;
        DiagramLayout.DiagramElement element = layout.elementAt(localX, localY);
        if (element == null) return null;
        hitItem = element;
        return this;
    }

    /** Whether the element under the last touch scrolls by itself. */
    public boolean isCurrentItemFlagged() {
        return hitItem != null && hitItem.motion != null;
    }

    /** Drag or fling of the touched element: floating elements move, others scroll. */
    public void onTouch(int dx, int dy) {
        DiagramLayout.DiagramElement element = hitItem;
        if (element == null) return;
        if (element.model.isFloating()) {
            element.moveBy(dx, dy);
        } else if (element.motion != null) {
            element.handleDrag(dx, dy, false, this);
        }
    }

    // ----- drawing -----

    /**
     * Draws the form at its origin (design units through ScreenScale): the frame of its style, then
     * each laid-out element, whose animation first advances to time (ms). A form that is not shown,
     * not placed or off the screen draws nothing. The screen offset is left at (0, 0).
     */
    public void draw(StyledCanvas canvas, long time) {
        if (!isEnabled() || !isVisibleOnScreen()) return;
        FrameList.Frame frame = getRenderItem();
        int shiftX = originX + ((frame != null) ? frame.opacity : 0);
        if (frame != null) {
            ScreenScale.setOffset(shiftX, originY);
            // Primary fill outlined in the tertiary colour; a blend mode draws a gradient to the
            // secondary colour (2 vertical, else horizontal) and rotation rounds the corners.
            canvas.drawStroke(0, 0, width, height, frame.rotation, frame.primaryArgb(), frame.secondaryArgb(),
                    frame.tertiaryArgb(), frame.blendMode, true, 2);
        }
        for (DiagramLayout.DiagramElement element : layout.elements) {
            // rowOffset goes into the offset, so each element draws at its own bounds.
            ScreenScale.setOffset(shiftX, originY + element.rowOffset);
            if (element.animation != null) element.animation.advance(time);
            drawElement(canvas, element);
        }
        ScreenScale.setOffset(0, 0);
    }

    private void drawElement(StyledCanvas canvas, DiagramLayout.DiagramElement element) {
        ColumnDef model = element.model;
        Bounds b = element.bounds;
        // An input field whose colour comes from a palette layer gets that background (the other
        // fields stand on the frame's colour), as its input overlay does.
        if (model.control.type != -1 && model.colorSource.useLayer) {
            canvas.drawStroke(b.x, b.y, b.x + b.width, b.y + b.height, 0,
                    theme.colorAtLayer(0, model.colorSource.layerIndex), 0, 0, 0, true, 1);
        }
        String value = getString(model.name);
        if (element.diagramData != null) {
            drawBars(canvas, element);
        } else if (element.series != null) {
            drawSeries(canvas, element);
        } else if (model.control.type == 4 || value.startsWith("<")) {
            drawImage(canvas, element, value);
        } else {
            String text = resolveItemText(element, model.toDisplayValue(this, value));
            groupRenderer.layout(desk, element, 0, text, this);
            groupRenderer.draw(canvas, 0, element.animation, this);
        }
    }

    /** Bars of each group in the colour of their style (palette 0), groups stacked from the top. */
    private void drawBars(StyledCanvas canvas, DiagramLayout.DiagramElement element) {
        Bounds b = element.bounds;
        StyledPaint paint = new StyledPaint();
        for (BarSeriesLayout.BarGroup group : element.diagramData.groups) {
            for (BarSeriesLayout.Bar bar : group.bars) {
                paint.useFill();
                paint.setFillColor(theme.colorAtLayer(0, bar.style));
                canvas.drawRectangle(b.x + bar.pixelStart, b.y + group.startOffset, b.x + bar.pixelEnd,
                        b.y + group.endOffset, paint);
            }
        }
    }

    /**
     * One slot per label of the main series. With several series names each series draws its values
     * in its share of every slot; with one name each value is its own series and takes its own slot.
     * Series i is drawn in palette 0's colour i. The value scale spans the lowest (if negative) to
     * the highest value of all series, so a negative value hangs below the zero line.
     */
    private void drawSeries(StyledCanvas canvas, DiagramLayout.DiagramElement element) {
        Bounds b = element.bounds;
        // One name per series, so the scale covers every series in both cases.
        ArrayList<String> names = new ArrayList<>();
        for (FloatSeries series : element.seriesList) names.add(series.name);
        element.layoutSeries(names, 1, b.width, b.height);
        float max = element.maxValue(names, -1);
        float min = element.minValue(names);
        if (max <= min) return;
        float perUnit = b.height / (max - min);
        int zeroY = b.y + b.height + Math.round(min * perUnit);
        boolean oneName = element.model.seriesSettings.seriesNames.size() == 1;
        int count = oneName ? 1 : element.seriesList.size();
        StyledPaint paint = new StyledPaint();
        for (int i = 0; i < element.seriesList.size(); i++) {
            FloatSeries series = element.seriesList.get(i);
            paint.useFill();
            paint.setFillColor(theme.colorAtLayer(0, i));
            for (int j = 0; j < series.values.size(); j++) {
                int slot = oneName ? i : j;
                int share = oneName ? 0 : i;
                int left = b.x + Math.round(b.valueScale * slot + b.valueScale * share / count);
                int right = b.x + Math.round(b.valueScale * slot + b.valueScale * (share + 1) / count);
                int top = zeroY - Math.round(series.valueAt(j) * perUnit);
                canvas.drawRectangle(left, Math.min(top, zeroY), right, Math.max(top, zeroY), paint);
            }
        }
    }

    /**
     * An image field: SVG markup, else the stored file (blob id) of the first item of its list.
     */
    private void drawImage(StyledCanvas canvas, DiagramLayout.DiagramElement element, String value) {
        Bounds b = element.bounds;
        if (value.startsWith("<")) {
            SvgIcon icon = icons.get(value);
            if (icon == null) {
                icon = new SvgIcon(value);
                icons.put(value, icon);
            }
            canvas.drawSvg(icon, element.model.name, b.x, b.y, b.width, b.height, 1.0f);
            return;
        }
        ArrayList<String> items = getListItems(element.model.name);
        if (!items.isEmpty() && resources != null) canvas.drawFileBitmap(resources.getPath(items.get(0)), element);
    }
}
