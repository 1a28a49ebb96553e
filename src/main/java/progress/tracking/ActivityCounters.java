/*
 * Keeps per-category counters of actions in progress, which callers raise and lower in pairs, and
 * turns the non-zero ones into a status line. isIdle combines the post counter with
 * lastActivityTime, a field that callers set directly.
 */
package progress.tracking;

import app.process.AppUtils;
import java.util.ArrayList;

/**
 * Counts in-flight actions per category and reports them as a status line.
 */
public class ActivityCounters {
  private int studyCount = 0;
  private int clientCount = 0;
  private int postCount = 0;
  private int saveCount = 0;
  private int eventCount = 0;
  /**
   * This is a timestamp from AppUtils.nowMillis that callers update. isIdle measures elapsed time
   * from it.
   */
  public long lastActivityTime = 0;
  private int smsCount = 0;
  public boolean busy = false;

  /**
   * Idle requires both no post actions in flight and more than 2 * 60 * 1000 = 120000 ms since
   * lastActivityTime. While lastActivityTime is still 0, the time test passes at once.
   */
  public boolean isIdle() {
    int check = postCount;
    if (0 == check)
      if (AppUtils.nowMillis() - lastActivityTime > 2 * 60 * 1000) {
        return true;
      }
    return false;
  }

  /**
   * Only non-zero counters are listed, in fixed order: post, studio, clients, save, events, sms.
   * For example, postCount 2 and smsCount 1 give "действия: апи<пост>(2), смс(1)". A negative
   * count, which an unmatched decrement produces, is listed too.
   */
  public String describeActions() {
    int actionCount;

    var actions = new ArrayList<String>();

    actionCount = postCount;
    if (0 != actionCount) actions.add("апи<пост>(" + actionCount + ")");

    actionCount = studyCount;
    if (0 != actionCount) actions.add("студия(" + actionCount + ")");

    actionCount = clientCount;
    if (0 != actionCount) actions.add("клиенты(" + actionCount + ")");

    actionCount = saveCount;
    if (0 != actionCount) actions.add("сохранение(" + actionCount + ")");

    actionCount = eventCount;
    if (0 != actionCount) actions.add("события(" + actionCount + ")");

    actionCount = smsCount;
    if (0 != actionCount) actions.add("смс(" + actionCount + ")");

    if (0 == actions.size()) return "действий нет";

    return "действия: " + String.join(", ", actions);
  }

  public void incrementSms() {
    smsCount += 1;
  }

  public void incrementSave() {
    saveCount += 1;
  }

  public void incrementEvent() {
    eventCount += 1;
  }

  public void decrementSms() {
    smsCount -= 1;
  }

  public void decrementSave() {
    saveCount -= 1;
  }

  public void decrementEvent() {
    eventCount -= 1;
  }
}
