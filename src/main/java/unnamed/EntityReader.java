package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Reads an HTTP body as UTF-8 text.
 */
public class EntityReader {

    public static String readString(RawPayloadEntity entity) {
        return entity == null || entity.getContent() == null ? "" : new String(entity.getContent(), StandardCharsets.UTF_8);
    }
}
