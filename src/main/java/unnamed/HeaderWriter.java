/*
 * Emits every stored field in HeaderMap order, one line per value, so repeated fields stay
 * repeated; it writes no blank terminating line.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Writes a HeaderMap as HTTP header lines, one "Name: value" CRLF line a value.
 */
public final class HeaderWriter {

    private HeaderWriter() {
    }

    public static void write(HeaderMap headers, CharArrayBuilder out) {
        for (Map.Entry<String, List<String>> field : headers.fields()) {
            for (String value : field.getValue()) {
                out.appendSequence(field.getKey()).appendSequence(": ").appendSequence(value).appendSequence("\r\n");
            }
        }
    }
}
