package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the ChatCertStore table to store chat certificates.
 * 
 */
public class ChatCertStoreTable implements BaseColumns {

    /**
     * The URI of the ChatCertStore Content Provider 
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/ChatCertStore");

    /**
     * This Map holds the column-name/SQL-type associations for the attributes stored in the table.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
    	// The map holds names and SQL types only, and as a HashMap it keeps no insertion order.
    	columnTypes.put("commonName", "TEXT");
        columnTypes.put("certData", "BLOB");
        columnTypes.put("status", "INTEGER");
    }

    /**
     * Returns the create table SQL built from the column and the table names.
     */
    public static String getCreateSql() {
        // Run only by onCreate, so a column change here reaches new databases only; existing ones
        // need an onUpgrade step.
        return QueryUrlBuilder.buildUrl(columnTypes, "ChatCertStore", null, null, null, null);
    }
}
