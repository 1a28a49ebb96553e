package platform;

/**
 * Classifies UI events as either state-changing actions or pure refresh events.
 */
public final class EventLabels {
  /**
   * Returns the short human-readable label for a given event type index.
   *
   * @param eventIndex event type index
   * @return a short label, or an empty string if unrecognized
   */
  public static String labelFor(final int eventIndex) {
    // Indices 0 to 6 are mapped; any other index, including a negative one, yields an empty string
    // rather than an exception.
    switch (eventIndex) {
      case 0: return "зміна даних";
      case 1: return "створення процесу";
      case 2: return "завершення процесу";
      case 3: return "click";
      case 4: return "refresh";
      case 5: return "click_back";
      case 6: return "видалення процесу";
      default: return "";
    }
  }

  /**
   * Returns {@code true} if the event corresponds to a user-initiated UI action
   * (click, click_back, or refresh), as opposed to programmatic state changes.
   *
   * @param eventIndex event type index
   * @return {@code true} if this is a UI interaction event
   */
  public static boolean isUiAction(final int eventIndex) {
    // Must stay in step with labelFor: 3, 4 and 5 are the indices it maps to click, refresh and
    // click_back.
    return eventIndex == 3 || eventIndex == 4 || eventIndex == 5;
  }
}
