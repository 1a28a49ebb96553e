package app.stats;

import app.config.ValueTable;

/**
 * Named statistic values of an entity, kept as a key/value table (EntityStore key 0K).
 */
public class Stats extends ValueTable {
}
