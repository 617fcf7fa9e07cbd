package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * Utility class to build create query urls.
 */
public class QueryUrlBuilder {

    /**
     * Builds a create query url with table name, columns values pairs, unique
     * and foreign key constraints.
     *
     * @param columns    A non empty Map containing the table columns as keys and the
     *                   column attributes as values.
     * @param tableName  the name of the table.
     * @param primaryKey an array containing columns that form a unique constraint. Null to
     *                   avoid.
     * @param foreignKey the column name that acts as the foreign key.
     * @param refTable   the reference table name.
     * @param refColumn  the referenct table column name.
     * @return a string representing the create query.
     */
    public static String buildUrl(
            Map<String, String> columns, String tableName,
            String[] primaryKey, String foreignKey,
            String refTable, String refColumn) {
        // columns must not be null, since entrySet is called on it directly. Columns are added in
        // map iteration order, so the map type decides column order.
        CreateTableBuilder builder = new CreateTableBuilder().createTable(tableName);
        Set<Map.Entry<String, String>> attrs = columns.entrySet();
        if (attrs != null && attrs.size() > 0) {
            for (Map.Entry<String, String> column : attrs) {
                builder = builder.addColumn(column.getKey(), column.getValue());
            }
        }

        // A unique constraint is added only when at least one column is named.
        if (primaryKey != null && primaryKey.length > 0) {
            builder.addUniqueConstraint(primaryKey);
        }

        // The foreign key is added only when all three names are non-empty. If any is missing, the
        // key is left out without a warning.
        if (!TextUtils.isEmpty(foreignKey) && !TextUtils.isEmpty(refTable)
                && !TextUtils.isEmpty(refColumn)) {
            builder.addForeignKey(foreignKey, refTable, refColumn);
        }

        return builder.end().toString();
    }

}
