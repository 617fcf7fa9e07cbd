package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP POST to one URL, with its headers and body, sent by {@link UploadHttpClient}.
 */
public class PostRequest {

    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    RawPayloadEntity entity;

    public PostRequest(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setEntity(RawPayloadEntity entity) {
        this.entity = entity;
    }
}
