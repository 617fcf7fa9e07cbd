package unnamed;

/**
 * A request or response body held as raw bytes.
 */
public class RawPayloadEntity {

    private final byte[] content;

    public RawPayloadEntity(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
