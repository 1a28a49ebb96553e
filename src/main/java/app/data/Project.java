/*
 * Holds a project's scenes, keywords, comments, options, groups and a local slot map, and
 * serializes them all into one TumlGson record in which each nested part is its own string. Most
 * read helpers work on the scene at sceneIndex and return a sentinel (null, -1 or 0) when that
 * scene or the requested frame is absent. Slot queries first choose a SlotMap, either the main
 * desk session's or the project's own, then look the slot up by two hashes and read one field.
 * load reports whether any scene was decoded, so loadAndNotify can mark the project dirty.
 */
package app.data;

import app.desk.DeskSession;
import app.desk.DirtyTracker;
import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class Project {
    public boolean hasScenes = false;
    public int sceneIndex = 0;
    public ArrayList<Scene> scenes = new ArrayList<>();
    public ArrayList<String> keywords = new ArrayList<>();
    public ArrayList<String> comments = new ArrayList<>();
    /**
     * Project-local slot map, used by the slot queries when forMainDesk is false and saved under
     * key "24".
     */
    private final SlotMap undoStack = new SlotMap();
    public ProjectOptions settings = new ProjectOptions() ;
    public GroupList groups = new GroupList();

    public long lastModified = 0 ;
    /**
     * Stamped with the current time only when AppController.isComOrProc() is true; otherwise 0
     * until load reads "DD".
     */
    public long createdTime = AppController.isComOrProc() ? AppUtils.nowMillis() : 0 ;

    public UUID textureIdAt(int frameIndex) {
        // Returns null when there are no scenes or when frameIndex is not below the current
        // scene's frame count; the other per-frame getters apply the same checks.
        if (scenes.size() <= 0) return null;
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex).textureId;
        return null;
    }

    public UUID parentIdAt(int frameIndex) {
        if (scenes.size() <= 0) return null;
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex).parentId;
        return null;
    }

    public UUID maskIdAt(int frameIndex) {
        if (scenes.size() <= 0) return null;
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex).maskId;
        return null;
    }

    public UUID ownerIdAt(int frameIndex) {
        if (scenes.size() <= 0) return null;
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex).ownerId;
        return null;
    }

    public int findSlotIndex(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        Slot slot = findSlot(baseHash, opaqueHash, mainDeskSession, forMainDesk);
        // Returns slot.index only when a slot is found and its hasIndex flag is set, else -1;
        // findSlotValue and findSlotRight follow the same pattern with hasValue and hasRight.
        return (slot != null && slot.hasIndex) ? slot.index : -1;
    }

    public int frameIndexOr(int value, boolean preferValue) {
        // With preferValue true, value is returned as given; otherwise the current scene's
        // currentFrame, or 0 when there is no current scene.
        return (preferValue) ? value : (hasCurrentScene()) ? scenes.get(sceneIndex).currentFrame : 0;
    }

    public Palette paletteAt(int paletteIndex) {
        // Delegates to Scene.layerAt, which returns the current scene's palette at that index or
        // null.
        if (hasCurrentScene()) return scenes.get(sceneIndex).layerAt(paletteIndex);
        return null;
    }

    public int findSlotValue(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        Slot slot = findSlot(baseHash, opaqueHash, mainDeskSession, forMainDesk);
        return (slot != null && slot.hasValue) ? slot.value : -1;
    }

    public int findSlotRight(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        Slot slot = findSlot(baseHash, opaqueHash, mainDeskSession, forMainDesk);
        return (slot != null && slot.hasRight) ? slot.right : -1;
    }

    public Slot findSlot(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        SlotMap selectedTable = this.selectSlotTable(mainDeskSession, forMainDesk);
        if (selectedTable != null) {
            return selectedTable.slotAt(baseHash, opaqueHash);
        }
        return null;
    }

    public SlotMap selectSlotTable(DeskSession mainDeskSession, boolean forMainDesk) {
        // With forMainDesk the main desk session's slot map is used, and a null session yields
        // null, so every slot query falls back to its missing-slot result.
        return (forMainDesk)
                ? (mainDeskSession != null) ? mainDeskSession.projectState.slotState.slotMap : null
                : undoStack;
    }

    public Scene currentScene() {
        return scenes.get(sceneIndex);
    }

    public Scene.Layer layerAt(int layerIndex) { return currentScene().layers.get(layerIndex); }

    public FrameList.Frame frameAt(int frameIndex) {
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex);
        return null;
    }

    public int findSlotBase(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        Slot slot = findSlot(baseHash, opaqueHash, mainDeskSession, forMainDesk);
        // Unlike the other slot wrappers, base is returned without checking a has* flag.
        return (slot != null) ? slot.base : -1;
    }

    public int currentAccentArgb() {
        if (hasCurrentScene()) {
            return scenes.get(sceneIndex).accentArgb();
        }
        return 0;
    }

    public int rotationAt(int frameIndex) {
        if (scenes.size() <= 0)
            return -1;
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex).rotation;
        return -1;
    }

    public int yAt(int frameIndex) {
        if (scenes.size() <= 0)
            return -1;
        if (scenes.get(sceneIndex).frames.frames.size() > frameIndex)
            return scenes.get(sceneIndex).frames.frames.get(frameIndex).y;
        return -1;
    }

    public boolean isSlotVisible(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        Slot slot = findSlot(baseHash, opaqueHash, mainDeskSession, forMainDesk);
        // A missing slot counts as visible here, but as locked in isSlotLocked.
        return (slot != null) ? !slot.hidden : true;
    }

    public boolean isSlotLocked(int baseHash, int opaqueHash, DeskSession mainDeskSession, boolean forMainDesk) {
        Slot slot = findSlot(baseHash, opaqueHash, mainDeskSession, forMainDesk);
        return (slot != null) ? slot.locked : true;
    }

    public boolean load(String json)
    {
        TumlGson parser = new TumlGson() ;
        TumlGson scenesParser = new TumlGson() ;
        boolean shouldUpdate = false ;

        parser.parse(json) ;
        createdTime = parser.getLong("DD") ;
        keywords = parser.getStringList("02") ;
        comments = parser.getStringList("2N") ;

        // Each nested part is read from its own keyed string and decoded by the object that owns
        // it.
        undoStack.load(parser.take("24")) ;
        groups.load(parser.take("BB")) ;
        settings.load(parser.take("0K"));

        scenesParser.parse(parser.take("B9")) ;

        // Scenes are replaced only when the payload has at least one scene; otherwise the current
        // list is kept and load returns false.
        if (scenesParser.values.size() > 0) scenes.clear() ;

        Scene scene ;

        for (int i = 0; i < scenesParser.values.size(); i++) {
            scene = new Scene() ;
            scene.load(scenesParser.values.get(i)) ;
            scenes.add(scene) ;
            shouldUpdate = true ;
        }

        // hasScenes reflects the list after load, so it stays true when existing scenes were kept.
        hasScenes = scenes.size() > 0;
        return shouldUpdate ;
    }

    public void loadAndNotify(String json, DirtyTracker callback)
    {
        // Empty input is skipped before parsing, and markDirty runs only when load decoded at
        // least one scene.
        if (!json.isEmpty()) {
            boolean shouldUpdate = load(json) ;
            if (shouldUpdate) callback.markDirty() ;
        }
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;
        TumlGson scenesBuilder = new TumlGson() ;

        builder.addLong("DD", createdTime) ;
        builder.addStringList("02", keywords) ;
        builder.addStringList("2N", comments) ;

        builder.addEntry("24", undoStack.save()) ;
        builder.addEntry("BB", groups.save()) ;
        builder.addEntry("0K", settings.save());

        for (Scene scene: scenes)
            scenesBuilder.addValue(scene.save()) ;

        builder.addEntry("B9", scenesBuilder.serialize()) ;

        return builder.serialize() ;
    }

    public boolean hasCurrentScene() {
        // Only the upper bound is checked: an index equal to scenes.size() means there is no
        // current scene.
        return sceneIndex < scenes.size();
    }

    public int colorAtLayer(int paletteIndex, int layerIndex) {
        Palette palette = paletteAt(paletteIndex);
        // Gives 0 when there is no palette at paletteIndex; otherwise Palette.colorAt wraps
        // layerIndex over that palette's colors.
        return (palette != null) ? palette.colorAt(layerIndex) : 0;
    }
}
