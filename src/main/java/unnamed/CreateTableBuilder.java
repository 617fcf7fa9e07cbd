/*
 * Builds the SQL text of a CREATE TABLE IF NOT EXISTS statement with an autoincrement _id key by
 * appending fragments in call order: createTable first, then any columns, UNIQUE groups and
 * foreign keys, then end to close the parenthesis.
 */
package unnamed;

/**
 * Create table builder class.
 */
public class CreateTableBuilder {

    private StringBuffer buffer = null;

    public CreateTableBuilder() {
        buffer = new StringBuffer();
    }

    public CreateTableBuilder createTable(String tableName) {
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(tableName);
        buffer.append(" ( ");
        buffer.append("_id");
        buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT ");
        return this;
    }

    /**
     * Each clause starts with a comma because createTable already wrote the _id column;
     * createTable("t").addColumn("name", "TEXT").end() gives CREATE TABLE IF NOT EXISTS t ( _id
     * INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT ).
     */
    public CreateTableBuilder addColumn(String columnName, String columnType) {
        buffer.append(", ");
        buffer.append(columnName);
        buffer.append(" ");
        buffer.append(columnType);
        return this;
    }

    public CreateTableBuilder addUniqueConstraint(String... columns) {
        buffer.append(", UNIQUE(");
        int count = columns.length;
        int counter = 0;
        for (String column : columns) {
            buffer.append(column);
            counter++;
            // The counter skips the separator after the last name, so ("a", "b") yields ,
            // UNIQUE(a, b) followed by a space.
            if (counter != count) {
                buffer.append(", ");
            }
        }
        buffer.append(") ");
        return this;
    }

    public CreateTableBuilder addForeignKey(String foreignKeyName, String refTableName, String refKeyName) {
        buffer.append(", ");
        buffer.append("FOREIGN KEY");
        buffer.append("(");
        buffer.append(foreignKeyName);
        buffer.append(")");
        buffer.append(" ");
        buffer.append("REFERENCES");
        buffer.append(" ");
        buffer.append(refTableName);
        buffer.append("(" + refKeyName + ")");
        return this;
    }

    public CreateTableBuilder end() {
        buffer.append(" )");
        return this;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
