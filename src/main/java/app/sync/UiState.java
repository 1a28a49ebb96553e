package app.sync;

/**
 * UI state of the main screen (install wait, video, progress, dialog answer); read and written
 * from the UI thread and the page thread.
 */
public class UiState {
  private final ModeState flags;
  private volatile boolean updatePending = false;
  private volatile boolean progressShown = false;
  private volatile boolean dialogOpen = false;
  /** -1 none or still open, 0 no, 1 yes or the picked index */
  private volatile int dialogChoice = -1;

  public UiState(ModeState flags) {
    this.flags = flags;
  }

  /**
   * An update may be installed once nothing else holds the screen: no dialog waiting for an
   * answer, no work in progress and no video playing.
   */
  public boolean canInstall() {
    return !dialogOpen && !progressShown && !flags.isReady();
  }

  public void setUpdatePending(boolean value) {
    updatePending = value;
  }

  public boolean isUpdatePending() {
    return updatePending;
  }

  /** The video view stays hidden while the page view is hidden. */
  public boolean isVideoHidden() {
    return flags.isMarked();
  }

  /** Playing sets the flag that GameView.stopVideo reads (flags.isReady). */
  public void setVideoPlaying(boolean value) {
    flags.setReady(value);
  }

  /** Size/scroll mode of the page after the screen size changed (PageScroller reads it). */
  public void setSizeMode(int mode) {
    flags.setMode(mode);
  }

  public boolean isProgressShown() {
    return progressShown;
  }

  public void setProgressShown(boolean value) {
    progressShown = value;
  }

  /** open: the dialog is shown (choice -1); closed: the user's answer. */
  public void setDialogState(boolean open, int choice) {
    dialogChoice = choice;
    dialogOpen = open;
  }

  public boolean isDialogOpen() {
    return dialogOpen;
  }

  public int getDialogChoice() {
    return dialogChoice;
  }
}
