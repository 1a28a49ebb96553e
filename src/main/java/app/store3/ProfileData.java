package app.store3;

import app.config.ValueTable;

/**
 * Extra named values of a control descriptor, kept as a key/value table (ProfileSettings key D0).
 */
public class ProfileData extends ValueTable {
}
