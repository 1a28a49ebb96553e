/*
 * Holds one ProcessStack frame: its renderer, process tag, display texts, flags and its own view
 * settings. done starts false and rendering starts null; ProcessStack fills rendering with the
 * frame's scroll state when another frame is pushed above it.
 */
package app.sync;

import app.actions.TagData;
import app.grouping.ViewSettings;
import app.layout.PageScroller;
import app.render.FormRenderer;

import java.util.UUID;

public class ProcessInfo {
  public FormRenderer handle;
  public TagData process;
  public String title;
  public String name;
  public boolean pinned;
  public boolean done;
  public int priority;
  public int depth;
  public String description;
  public UUID guid;
  public ViewSettings data;
  public PageScroller.ScrollState rendering;

  public ProcessInfo(FormRenderer handle, TagData process, String title, String name, ViewSettings data, boolean pinned, int priority, int depth, String description, UUID helpDocumentPath) {
    this.handle = handle;
    this.process = process;
    this.title = title;
    this.name = name;
    this.pinned = pinned;
    done = false;
    this.priority = priority;
    this.depth = depth;
    this.description = description;
    this.guid = helpDocumentPath;
    rendering = null;

    // Fills a new ViewSettings through copyFrom rather than keeping the argument, which
    // ProcessStack passes as its shared history object.
    this.data = new ViewSettings();
    this.data.copyFrom(data);
  }
}
