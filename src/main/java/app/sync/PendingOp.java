/*
 * One entry of ProcessStack's pending stack; consumePending pops entries until it removes one
 * whose forced flag is set.
 */
package app.sync;

import app.actions.TagData;
import app.desk.DeskSession;

import java.util.UUID;

public class PendingOp {
  public TagData target;
  public UUID uuid;
  public boolean forced;
  public DeskSession owner;

  public PendingOp(TagData target, UUID uuid, boolean forced, DeskSession owner) {
    this.target = target;
    this.uuid = uuid;
    this.forced = forced;
    this.owner = owner;
  }
}
