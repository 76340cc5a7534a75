/*
 * SQL creating the events table with autoincrement ids, names and timestamps.
 */
package shareit.ad.db;

public final class EventTableSchema {
    public static String createTableSql = "CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT," + "timestamp LONG )";
}
