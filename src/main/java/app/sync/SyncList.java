package app.sync;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Sync times by id: each entry holds the time of the last update applied for its id.
 */
public class SyncList {
  public ArrayList<Entry> entries = new ArrayList<Entry>();

  public static class Entry {
    public UUID id = null;
    public long time = 0;
  }
}
