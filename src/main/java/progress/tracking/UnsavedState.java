/*
 * Holds one public flag per kind of data awaiting save, all starting true, and builds a status
 * sentence naming the pending kinds. The sentence also gives the time elapsed since the object was
 * created. waitForSaveProcess blocks until some other code clears pendingProcesses.
 */
package progress.tracking;

import app.process.AppUtils;
import java.util.ArrayList;

/**
 * Tracks pending save operations for the various persistence stages.
 *
 * <p>Each flag corresponds to a specific category of data that must be saved.
 */
public class UnsavedState {
  public boolean pendingLogoutHistory = true;
  public boolean pendingChangeHistory = true;
  public boolean pendingProject = true;
  public boolean pendingEditProject = true;
  public boolean pendingProcesses = true;
  public boolean pendingTables = true;
  public boolean pendingMessages = true;
  /**
   * This is set once at construction and not reset by any method here. The reported age therefore
   * counts from creation, not from the last change to a flag.
   */
  private long startTime = AppUtils.nowMillis();

  /**
   * With only pendingTables set, the result is "нужно сохранить: таблицы (" followed by the short
   * duration and " назад)". The opening parenthesis comes from msg and the closing one from the
   * time string.
   */
  public String describeUnsaved() {
    var unsaved = new ArrayList<String>();
    if (pendingLogoutHistory) unsaved.add("историю выкладывания");
    if (pendingChangeHistory) unsaved.add("историю изменения");
    if (pendingProject) unsaved.add("proj-проект");
    if (pendingEditProject) unsaved.add("edit-проект");
    if (pendingProcesses) unsaved.add("процессы");
    if (pendingTables) unsaved.add("таблицы");
    if (pendingMessages) unsaved.add("сообщения");
    long unsaved_ms_ago = AppUtils.nowMillis() - startTime;
    String unsaved_time_str = AppUtils.formatDurationShort(unsaved_ms_ago);
    unsaved_time_str += " назад)";
    String msg;
    if (unsaved.size() == 0) {
      msg = "все сохранено (";
    } else {
      msg = "нужно сохранить: ";
      msg += String.join(", ", unsaved) + " (";
    }
    msg += unsaved_time_str;
    return msg;
  }

  public void markEditProjectPending() {
    pendingEditProject = true;
  }

  public void markTablesPending() {
    pendingTables = true;
  }

  public void markProjectPending() {
    pendingProject = true;
  }

  /**
   * Sleeps 100 ms per pass through sleepAndReport, passing the start time and 60. It returns only
   * once pendingProcesses turns false elsewhere, and this loop has no timeout of its own.
   */
  public void waitForSaveProcess(final String stage) {
    long startedAt = AppUtils.nowMillis();
    while (pendingProcesses) {
      String tag = stage.concat(": waitSaveProcess");
      AppUtils.sleepAndReport(100, tag, 60, startedAt);
    }
  }
}
