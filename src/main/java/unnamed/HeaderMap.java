/*
 * Stores headers in an insertion-ordered map from a comparison key to an entry holding the name's
 * first spelling and its values. When caseSensitive is false the key is the trimmed, lower-cased
 * name, so "Host" and " host" share one field. The typed readers sit on get, seal and setDate
 * rewrite fields, and HeaderWriter emits the fields in stored order.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The header fields of an HTTP message read by the proxy, in the order they came, each name with
 * all its values.
 */
public class HeaderMap {

    /** Request header by which a client picks one of several gateway routes for its host. */
    static final String IDENTIFIER_HEADER = "MEG-IDENTIFIER";
    /** Request header whose value 1 marks a download that does not report gateway auth errors. */
    static final String FLAG_HEADER = "MEG-TUNNEL-DOWNLOAD";

    private final boolean caseSensitive;
    /** Keyed by the name as compared; each entry holds the name as first given and its values. */
    private final Map<String, Map.Entry<String, List<String>>> fields =
            new LinkedHashMap<String, Map.Entry<String, List<String>>>();

    public HeaderMap(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Locale.US keeps lower-casing the same whatever the device locale; in case-sensitive mode the
     * key is the raw, untrimmed name.
     */
    private String keyOf(String name) {
        return caseSensitive ? name : name.trim().toLowerCase(Locale.US);
    }

    /** Adds a value to the field, after those it has. */
    public void put(String name, Object value) {
        Map.Entry<String, List<String>> field = fields.get(keyOf(name));
        if (field == null) {
            // Keeps the first spelling; later puts in other casing add values without renaming the
            // field.
            field = new AbstractMap.SimpleEntry<String, List<String>>(name, new ArrayList<String>(1));
            fields.put(keyOf(name), field);
        }
        field.getValue().add(String.valueOf(value));
    }

    /** Replaces the field's values with value. */
    public void set(String name, String value) {
        // Removing first drops the old values and moves the field to the end of the order, because
        // the re-added key counts as new.
        remove(name);
        put(name, value);
    }

    /** The first value of the field, or null. */
    public String get(String name) {
        Map.Entry<String, List<String>> field = fields.get(keyOf(name));
        // Every field is created by put together with its first value, which get(0) relies on.
        return field == null ? null : field.getValue().get(0);
    }

    public List<String> getAll(String name) {
        Map.Entry<String, List<String>> field = fields.get(keyOf(name));
        // A copy, or a new empty list when absent, so callers can change it freely.
        return field == null ? new ArrayList<String>() : new ArrayList<String>(field.getValue());
    }

    public boolean has(String name) {
        return fields.containsKey(keyOf(name));
    }

    public void remove(String name) {
        fields.remove(keyOf(name));
    }

    /** The field names as given, in order; a copy, so fields may be removed while iterating. */
    public List<String> names() {
        List<String> names = new ArrayList<String>(fields.size());
        for (Map.Entry<String, List<String>> field : fields.values()) {
            names.add(field.getKey());
        }
        return names;
    }

    /** Every field as name and values, in order. */
    Iterable<Map.Entry<String, List<String>>> fields() {
        return fields.values();
    }

    public String getHost() {
        return get("Host");
    }

    public void setHost(String host) {
        set("Host", host);
    }

    public String getIdentifier() {
        return get(IDENTIFIER_HEADER);
    }

    public String getFlagValue() {
        return get(FLAG_HEADER);
    }

    /** Transfer-Encoding names chunked as its last coding. */
    public boolean isChunked() {
        String encoding = get("Transfer-Encoding");
        // Reads only the first Transfer-Encoding value: "gzip, chunked" counts as chunked,
        // "chunked, gzip" does not.
        return encoding != null && encoding.trim().toLowerCase(Locale.US).endsWith("chunked");
    }

    /** Content-Length, or defaultValue when it is missing or not a number. */
    public long getContentLength(long defaultValue) {
        try {
            // A missing field makes trim throw NullPointerException, caught like
            // NumberFormatException; negative numbers pass through unchanged.
            return Long.parseLong(get("Content-Length").trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public void setDate(Date date) {
        // A new formatter per call, since SimpleDateFormat instances cannot be shared across
        // threads; the zone is forced to GMT to match the literal suffix.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        set("Date", format.format(date));
    }

    /**
     * Sets this hop's connection field: Connection: close when the proxy closes the connection
     * after the message, else Connection: keep-alive when keepAlive.
     */
    public void seal(boolean close, boolean keepAlive) {
        // Any incoming Connection field is dropped first; with both flags false the message leaves
        // with none.
        remove("Connection");
        if (close) {
            put("Connection", "close");
        } else if (keepAlive) {
            put("Connection", "keep-alive");
        }
    }
}
