package progress.tracking;

import app.alvodor.BlobFileCache;
import app.alvodor.BlobFileItem;

/**
 * Resolves {@code BlobFileItem} patterns to stable {@link BlobFileCache} indices.
 *
 * <p>On first encounter of a new pattern the resolver adds a copy of the item
 * to the cache and returns the resulting index.
 * Subsequent calls for the same pattern return the same index.
 */
public class ItemKeyResolver {
  /**
   * One registry is shared by all callers for the life of the class, so indices persist across
   * calls.
   */
  private static final BlobFileCache registry = new BlobFileCache();

  /**
   * Resolves an item pattern to a string key, creating a cache entry if needed.
   *
   * @param pattern an item whose {@code fileId} is used for lookup;
   *                serves as a template if the id is not yet registered
   * @return the string-encoded cache index, or "-1" if the id is empty
   */
  public static String resolveKey(final BlobFileItem pattern) {
    var index = -1;

    // An empty fileId bypasses the registry and yields "-1". A null fileId throws
    // NullPointerException.
    if (!pattern.fileId.isEmpty()) {
      index = registry.indexOfId(pattern.fileId);
      if (index == -1) {
        var snapshot = new BlobFileItem();
        snapshot.copyFrom(pattern);
        index = registry.addItem(snapshot);
        registry.close();
      }
    }

    return String.valueOf(index);
  }
}
