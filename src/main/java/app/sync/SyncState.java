/*
 * Collects process changes made during a sync batch and sends them together when the batch ends.
 * begin must come first: it marks the batch active, stores the session, depth and record, and
 * allows the record's member UUIDs. While the batch is inactive, mayRemove, mayChangeFields and
 * mayCreate return true. While it is active they return false for processes already deferred or
 * queued, and mayChangeFields stores changes of allowed types instead. commit starts new processes
 * from peer entries, then flushPending sends or drops what was collected, and the batch ends.
 */
package app.sync;

import app.actions.ActionList;
import app.actions.TagData;
import app.config.RuleSet;
import app.config.ValueTable;
import app.process.AppController;
import app.process.RuleEngine;
import app.process2.ProcessInstance;
import app.store.PeerList;
import app.store.RecordList2;
import app.store.SessionList;
import app.store3.NodeStore;
import app.store3.TableDef;
import app.sync2.SyncSession;

import java.util.ArrayList;
import java.util.UUID;

public class SyncState {
  public RecordList2.Record sessionInfo = null;
  public boolean sent = false;
  public boolean forced = false;
  private boolean active = false;
  private int depth = 0;

  private final ArrayList<UUID> allowedUuids = new ArrayList<UUID>();
  private final ArrayList<TagData> queued = new ArrayList<TagData>();
  /**
   * pendingOps and pendingResults are parallel lists: entry i of one belongs to entry i of the
   * other. recordPending and flushPending keep them aligned.
   */
  private final ArrayList<TagData> pendingOps = new ArrayList<TagData>();
  private final ArrayList<TagData> deferred = new ArrayList<TagData>();
  private final ArrayList<ValueTable> pendingResults = new ArrayList<ValueTable>();

  private SyncSession target = null;

  private void recordPending(TagData owner, ValueTable data) {
    pendingOps.add(owner);
    pendingResults.add(data);
  }

  private int indexOfPending(TagData owner) {
    for (int i = 0; i < pendingOps.size(); i++) {
      if (pendingOps.get(i).sameAs(owner)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * With notifyPeers false, the collected changes are dropped without being sent. Otherwise it
   * sends process updates for queued, then field changes for pendingOps, then detaches deferred
   * processes, skipping any process that target cannot locate. All four lists are cleared either
   * way.
   */
  private void flushPending(RuleEngine engine, boolean notifyPeers) {
    if (notifyPeers) {
      for (TagData owner : queued) {
        ProcessInstance d = target.locate(owner);
        if (d != null)
          engine.desk.sendProcessUpdate(d, depth);
      }
      for (int i = 0; i < pendingOps.size(); i++) {
        ProcessInstance d = target.locate(pendingOps.get(i));
        if (d != null) {
          NodeStore.Node node1 = target.store.get(d.processInfo.typeId);
          if (node1 != null)
            engine.desk.sendFieldChanges(d, pendingResults.get(i), node1.profile.fields, depth);
        }
      }
      for (TagData owner : deferred) {
        ProcessInstance d = target.locate(owner);
        if (d != null)
          engine.detachProcess(d);
      }
    }
    deferred.clear();
    pendingOps.clear();
    queued.clear();
    pendingResults.clear();
  }

  public void queueIfAllowed(TagData owner) {
    if (isActive() && !queued.contains(owner) && allowedUuids.contains(owner.typeId)) {
      queued.add(owner);
    }
  }

  public void allowUuid(UUID guid) {
    if (isActive() && !allowedUuids.contains(guid)) {
      allowedUuids.add(guid);
    }
  }

  /**
   * Returns false only for a process already deferred in an active batch. deferred holds only
   * allowed types, so other processes pass and are logged.
   */
  public boolean mayRemove(TagData owner) {
    if (isInactive())
      return true;
    if (deferred.contains(owner)) {
      return false;
    }
    AppController.log("Внутри функции отправили на сервер изменение по процессу " + String.valueOf(owner.id));
    return true;
  }

  public boolean mayChangeFields(TagData owner, ValueTable data) {
    if (isInactive())
      return true;
    if (allowedUuids.contains(owner.typeId)) {
      // Repeated changes to one process merge into the ValueTable recorded first, so each process
      // keeps a single entry.
      int idx = indexOfPending(owner);
      if (idx == -1) {
        recordPending(owner, data);
      }
      else {
        pendingResults.get(idx).mergeAll(data);
      }
      return false;
    }
    AppController.log("Внутри функции отправили на сервер изменение полей по процессу " + String.valueOf(owner.id));
    return true;
  }

  public boolean mayCreate(TagData owner) {
    if (isInactive())
      return true;
    // Returns false for a process already queued in the active batch, because flushPending sends
    // its update at commit.
    if (queued.contains(owner)) {
      return false;
    }
    AppController.log("Внутри функции отправили на сервер создание процесса " + String.valueOf(owner.id));
    return true;
  }

  public void queueDeferred(TagData owner) {
    if (isActive()) {
      if (!deferred.contains(owner)) {
        if (allowedUuids.contains(owner.typeId)) {
          deferred.add(owner);
        }
      }
    }
  }

  public boolean shouldSend(boolean isTrackable, PeerList.PeerEntry session) {
    return isTrackable || session.enabled || sent;
  }

  public boolean shouldSendAction(ActionList.Step action, boolean ftFile, boolean isTrackable) {
    // Only an action of kind 22 on an ftFile is held back, and only while neither isTrackable nor
    // sent is true.
    return (action.kind != 22) || !ftFile || isTrackable || sent;
  }

  public boolean isNotDeferred(TagData owner) {
    if (isActive()) {
      return !deferred.contains(owner);
    }
    return true;
  }

  public void commit(RuleSet rules, TableDef layout, RuleEngine engine, boolean isTrackable) {
    if ((isActive()) && (target != null)) {
      if (rules != null) {
        // A rule named SYS&Result overrides the caller's isTrackable: the value "1" turns it on,
        // and any other value turns it off.
        int rule = rules.indexOfName("SYS&Result");
        if (rule != -1) {
          isTrackable = rules.rules.get(rule).value.equals("1");
        }
      }
      SessionList.SessionEntry sc = null;
      if (allowedUuids.size() > 0) {
        for (UUID key : allowedUuids) {
          sc = target.labelStore.findByToken(key);
          if (sc != null) {
            break;
          }
        }
      }
      // Orders the allowed UUIDs by the first label entry that matches any of them: that entry's
      // allowed tokens from last to first, then the remaining allowed ones. Example: allowed [A,
      // B, C] with tokens [X, C, A] gives [A, C, B].
      ArrayList<UUID> updatedList = new ArrayList<UUID>();
      if (sc != null) {
        for (int i = sc.tokens.size() - 1; i >= 0; i--) {
          if (allowedUuids.contains(sc.tokens.get(i))) {
            updatedList.add(sc.tokens.get(i));
          }
        }
        for (UUID key : allowedUuids) {
          if (!updatedList.contains(key)) {
            updatedList.add(key);
          }
        }
      }
      else {
        updatedList = allowedUuids;
      }
      ArrayList scs = new ArrayList<>();
      ArrayList newDataSets = new ArrayList<>();
      for (UUID key : updatedList) {
        PeerList.PeerEntry session = target.photoStore.findByChild(key, depth, sessionInfo.uuid);
        if (session != null) {
          // newDataSets is per session. scs keeps every process started so far and is passed to
          // each later startNewProcess call.
          newDataSets.clear();
          int setCount = session.childSet.rowCount();
          if (isTrackable && (setCount > 0)) {
            for (ActionList.Step step : session.peerInfo.items) {
              // Only steps of kind 4 that are enabled, or steps of kind 16 whether enabled or not,
              // are scanned.
              if ((step.enabled && (step.kind == 4)) || (step.kind == 16)) {
                for (int i = 0; i < step.entries.size(); i++) {
                  ActionList.Action action = step.entries.get(i);
                  if (action.active && action.matchesKind(depth, true)) {
                    ActionList.Action clone = action.cloneFor(action.owner);
                    clone.runEffects(null, null, target.journal, target.groupStore, null);
                    if (clone.owner.state == 4) {
                      // Each row of the session's child set whose snapshot passes the clone's
                      // association check starts one new process.
                      for (int j = 0; j < setCount; j++) {
                        ValueTable data = session.childSet.snapshot(j);
                        if (clone.onRepeat.checkIfAssociations(data, null, target.journal, null, 0, engine.logger)) {
                          newDataSets.add(engine.startNewProcess(clone, depth, null, layout, data, scs, null, false));
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          scs.addAll(newDataSets);
          session.resetLedger();
          session.clearChildren();
        }
      }
      if (isTrackable && (sc != null)) {
        engine.linkRelatedEntries(sc.tokens, queued, pendingOps, depth);
      }
      // The batch is marked inactive before flushing, so any may* or queue* call made while
      // flushing passes straight through instead of collecting again.
      active = false;
      flushPending(engine, isTrackable);
    }
    // Also reached when the batch was not active or had no target; in that case the collected
    // lists are left as they are.
    active = false;
    target = null;
  }

  public void begin(SyncSession session, int depth, RecordList2.Record info) {
    // A begin during an active batch is ignored, and the first session is kept.
    if (!isActive()) {
      sent = true;
      target = session;
      sessionInfo = info;
      // active is set before the allowUuid loop because allowUuid ignores calls while inactive; a
      // member listed twice is stored once.
      active = true;
      this.depth = depth;
      allowedUuids.clear();
      ArrayList<UUID> list = sessionInfo.members;
      for (int i = 0; i < list.size(); i++) {
        allowUuid(list.get(i));
      }
    }
  }

  public boolean isOwner(UUID value) {
    if (target == null) {
      return false;
    }
    return target.clock.ownerId.equals(value);
  }

  public boolean isInactive() {
    return !active;
  }

  public boolean isActive() {
    return active;
  }
}
