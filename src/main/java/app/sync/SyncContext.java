package app.sync;

import app.actions.SoundEntry;
import app.actions.TagData;
import app.desk.DeskSession;
import app.layout.PageScroller;
import app.map.Point;
import platform.SystemGuids;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Groups one session's frame stack, pending changes, sync run state and mode flags.
 */
public class SyncContext {
  private DeskSession owner;
  public final ProcessStack stack;
  public final PendingDataSetTracker changes;
  public final SyncState rules;
  public final ModeState flags;
  
  public PageScroller.ScrollState lastAction;
  public final ArrayList<SoundEntry> listeners;
  public long timestamp;
  public float scale;
  public final Point tracker;
  public int state;
  /** UI state of the main screen (MainScreen) */
  public final UiState uiState;
  /** Taps on the version line (MainScreen counts to 7) */
  public int tapCount;
  
  public boolean active;
  
  public SyncContext(DeskSession owner) {
    this.owner = owner;
    stack = new ProcessStack();
    changes = new PendingDataSetTracker();
    rules = new SyncState();
    flags = new ModeState();
    lastAction = null;
    listeners = new ArrayList<SoundEntry>();
    timestamp = 0;
    scale = 0;
    tracker = new Point(0, 0);
    state = 0;
    uiState = new UiState(flags);
    tapCount = 0;
    active = false;
  }

  public DeskSession getOwner() {
    return owner;
  }

  public boolean isLocalOwner() {
    // Gives false when there is no owner or no owner id. It is true only when the owner id
    // equals SystemGuids.LOCAL_OWNER.
    return (owner != null) && (owner.projectState.clock.ownerId != null) && owner.projectState.clock.ownerId.equals(SystemGuids.LOCAL_OWNER);
  }

  public void update(TagData selected, boolean log) {
    if (selected == null) {
      stack.unwindAll();
    }
    else {
      stack.popUntil(selected, log);
    }
    // Pruning runs after popping, so it sees only the processes still on the stack.
    changes.pruneDeferred(stack.listProcesses());
    flags.setMarked(false);
  }

  public void setOwner(DeskSession newOwner) {
    this.owner = newOwner;
  }

  public boolean canMerge(DeskSession other) {
    // Needs a non-null other, owner and owner id on both, or it throws.
    return other.projectState.clock.ownerId.equals(owner.projectState.clock.ownerId) || other.isClient() || owner.isClient();
  }

  public boolean isReady() {
    return flags.isActive() && rules.isInactive();
  }

  /** Something runs: a timer pass of formulas or an open batch of rule changes. */
  public boolean isWorking() {
    return !flags.isIdle() || !rules.isInactive();
  }

  /**
   * Queues the data set for the owner to open; a new one is forced, so consumePending stops at
   * it.
   */
  public void loadDataSet(TagData dataSet, boolean isNew) {
    stack.pushPending(dataSet.typeId, dataSet, isNew, owner);
  }

  public void reset() {
    // Clears both the frames and the pending operations.
    stack.clearStacks(true, true);
    changes.pruneDeferred(stack.listProcesses());
    flags.setMarked(false);
  }
}
