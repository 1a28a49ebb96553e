/*
 * Keeps a screen's navigation frames as a stack whose top is the list's last element, next to a
 * separate stack of pending operations. The current* accessors read the top through frameAt(1) and
 * fall back to 0, false, empty text, null or a translated label when there is no frame. pushFrame
 * seeds each new frame from history, and popFrame refreshes history from the frame it exposes, so
 * a later push starts from those settings.
 */
package app.sync;

import app.actions.TagData;
import app.desk.DeskSession;
import app.grouping.ViewSettings;
import app.layout.PageScroller;
import app.render.FormRenderer;
import app.store3.TableDef;
import localization.Translations;

import java.util.ArrayList;
import java.util.UUID;

public class ProcessStack {
  private final ArrayList<ProcessInfo> frames = new ArrayList<ProcessInfo>();
  private final ArrayList<PendingOp> pendingStack = new ArrayList<PendingOp>();
  public ViewSettings history = new ViewSettings();
  public ViewSettings future = new ViewSettings();

  private ViewSettings peekData() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.data;
    return null;
  }

  /**
   * depth counts from the top, where 1 is the last element. With three frames, depth 1 gives index
   * 2, depth 3 gives index 0 and depth 4 gives null. depth must be at least 1, because 0 passes
   * the check and would index at size.
   */
  private ProcessInfo frameAt(int depth) {
    if (frames.size() > (depth - 1)) {
      return frames.get(frames.size() - depth);
    }
    else {
      return null;
    }
  }

  public void pushPending(UUID operation, TagData context, boolean untracked, DeskSession requester) {
    PendingOp item = new PendingOp(context, operation, untracked, requester);
    pendingStack.add(item);
  }

  /**
   * Pops from the top and throws away entries that are not forced. It returns true right after
   * removing the first forced entry, which is removed as well. It returns false once the stack is
   * empty.
   */
  public boolean consumePending() {
    while (pendingStack.size() > 0) {
      PendingOp item = pendingStack.get(pendingStack.size() - 1);
      boolean logIt = item.forced;
      pendingStack.remove(pendingStack.size() - 1);
      if (logIt) {
        return true;
      }
    }
    return false;
  }

  public void clearStacks(boolean layoutStack, boolean operationStack) {
    if (layoutStack) {
      frames.clear();
    }
    if (operationStack) {
      pendingStack.clear();
    }
  }

  public boolean popFrame() {
    if (frames.size() > 0) {
      frames.remove(frames.size() - 1);
      // History is refreshed only when a frame remains; popping the last frame leaves history as
      // it was.
      ViewSettings d = peekData();
      if (d != null)
        history.copyFrom(d);
      return true;
    }
    else {
      return false;
    }
  }

  public int currentIndex() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.priority;
    return 0;
  }

  public int currentLevel() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.depth;
    return 0;
  }

  public String currentHint() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.description;
    return "";
  }

  public PendingOp peekPending() {
    if (pendingStack.size() > 0) {
      return pendingStack.get(pendingStack.size() - 1);
    }
    else {
      return null;
    }
  }

  public String currentName() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.name;
    return "";
  }

  public TableDef currentView() {
    ProcessInfo i = frameAt(1);
    // handle is never null here, because pushFrame only adds frames that have a non-null handle.
    if (i != null)
      return i.handle.currentView;
    return null;
  }

  public TagData processAt(int position) {
    ProcessInfo i = frameAt(position);
    if (i != null)
      return i.process;
    return null;
  }

  public ArrayList<TagData> listProcesses() {
    ArrayList<TagData> list = new ArrayList<TagData>();
    for (int i = 0; i < frames.size(); i++) {
      if (frames.get(i).process != null)
        list.add(frames.get(i).process);
    }
    return list;
  }

  public FormRenderer handleAt(int position) {
    ProcessInfo i = frameAt(position);
    if (i != null)
      return i.handle;
    return null;
  }

  public PageScroller.ScrollState currentRendering() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.rendering;
    return null;
  }

  public UUID currentGuid() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.guid;
    return null;
  }

  public String currentTitle() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.title;
    return Translations.translate("Рабочий стол");
  }

  public boolean isCurrentVisible() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.pinned;
    return false;
  }

  public void pushFrame(TagData process, String title, String name, FormRenderer handle, PageScroller rendering, boolean pinned, int priority, int depth, String description, UUID helpDocumentPath) {
    // A null handle pushes nothing.
    if (handle != null) {
      ProcessInfo i = frameAt(1);
      if (i != null)
        i.rendering = new PageScroller.ScrollState(rendering.state);
      i = new ProcessInfo(handle, process, title, name, history, pinned, priority, depth, description, helpDocumentPath);
      frames.add(i);
    }
  }

  public void unwindAll() {
    while (frames.size() > 1) {
      // The done flag is read before popping, so the done frame itself is removed and unwinding
      // stops there; the last remaining frame is never popped. Example: [A, B, C(done), D] pops D,
      // then C, and leaves [A, B].
      boolean b = isCurrentDone();
      popFrame();
      if (b)
        break;
    }
  }

  public void popUntil(TagData process, boolean logIt) {
    // Always pops the current top first and then tests the frame it exposes, so a match on the top
    // itself is not seen; with no match the stack empties. Example: [A, B, C] with A gives [A]
    // when logIt is false and [] when logIt is true.
    while (popFrame()) {
      if (process.sameAs(processAt(1))) {
        if (logIt) {
          popFrame();
        }
        break;
      }
    }
  }

  public boolean isCurrentDone() {
    ProcessInfo i = frameAt(1);
    if (i != null)
      return i.done;
    return false;
  }

  public void markCurrentDone() {
    if (frames.size() > 0) {
      frames.get(frames.size() - 1).done = true;
    }
  }

  /**
   * Popping would not leave the page: no frame (the desktop) or a pinned frame is on top.
   */
  public boolean isSamePage() {
    return frames.isEmpty() || isCurrentVisible();
  }

  /**
   * The top frame shows a form of a process type (its tag has no process id), not a process.
   */
  public boolean isFormStep() {
    TagData process = processAt(1);
    return process != null && process.id == null;
  }

  /**
   * View settings (the position) of the top frame; null with no frames.
   */
  public ViewSettings current() {
    return peekData();
  }
}
