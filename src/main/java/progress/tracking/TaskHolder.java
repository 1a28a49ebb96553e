package progress.tracking;

import app.process.AppController;
import app.store2.Account;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the state of a single task.
 */
public class TaskHolder {
  /** The account this task belongs to. */
  private final Account owner;
  /** The list of attachments for this task. */
  private final ArrayList<Object> attachments;
  /** The flag that shows that this task was closed. */
  private boolean closed;
  /** The user who cancelled the task, if any. */
  public UUID userId;

  /**
   * Creates a new info about task.
   *
   * @param originator the account this task belongs to
   * @param uploader   the session (not used)
   */
  public TaskHolder(
      final Account originator,
      final Session uploader) {
    owner = originator;
    attachments = new ArrayList<Object>();
    closed = false;
    // userId starts null, so notifyCancelled returns false until a caller assigns the public
    // field.
    userId = null;
  }

  /**
   * Returns the attachment count.
   *
   * @return attachment count as text
   */
  public String countAttachments() {
    return String.valueOf(attachments.size());
  }

  /**
   * Logs that a user cancelled the task.
   *
   * @param who prefix for the log message
   * @return {@code true} if logged, {@code false} if no user was recorded
   */
  public boolean notifyCancelled(final String who) {
    if (userId != null) {
      // A null who throws NullPointerException before anything is logged.
      AppController.log(
          who.concat(" Пользователь '").concat(String.valueOf(userId)).concat("' снял задачу"));
      return true;
    } else {
      return false;
    }
  }
}
