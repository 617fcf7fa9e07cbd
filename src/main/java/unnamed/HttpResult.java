package unnamed;

/**
 * The status and body of an HTTP response received by {@link UploadHttpClient}.
 */
public class HttpResult {

    private final StatusLine statusLine;
    private final RawPayloadEntity entity;

    HttpResult(int statusCode, String reasonPhrase, RawPayloadEntity entity) {
        this.statusLine = new StatusLine(statusCode, reasonPhrase);
        this.entity = entity;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public RawPayloadEntity getEntity() {
        return entity;
    }

    public static class StatusLine {
        private final int statusCode;
        private final String reasonPhrase;

        StatusLine(int statusCode, String reasonPhrase) {
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public String toString() {
            return statusCode + " " + reasonPhrase;
        }
    }
}
