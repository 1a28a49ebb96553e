package shapes;

/**
 * Source of shape parameters handed to SyncSession; the client keeps no state in it.
 */
public class ParamSource {
}
