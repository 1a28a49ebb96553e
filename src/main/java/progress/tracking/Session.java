package progress.tracking;

/**
 * Upload session handed to SyncSession and TaskHolder; the client keeps no state in it.
 */
public class Session {
}
