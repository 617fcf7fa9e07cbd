/*
 * Collects bytes in a ByteQueueStream so a caller can take whole blocks from the front, then pad
 * the short tail to one block. Each pad byte holds the pad length, as in PKCS#5/PKCS#7.
 */
package unnamed;

public class PaddedBuffer {
    private int paddingLength;
    private int blockSize;
    private ByteQueueStream buffer;

    public PaddedBuffer(int blockSize) {
        this.blockSize = blockSize;
        this.buffer = new ByteQueueStream();
    }

    public void append(byte[] input, int offset, int length) {
        buffer.write(input, offset, length);
    }

    /**
     * True when a full block starting at offset is buffered. Example: blockSize 16 with offset 16
     * needs at least 32 bytes.
     */
    public boolean hasBlockAt(int offset) {
        return ((blockSize + offset) <= buffer.size());
    }

    public int getBlockSize() {
        return blockSize;
    }

    /**
     * Example: blockSize 16 with 5 bytes left gives those 5 bytes plus 11 bytes of value 11, and
     * an empty buffer gives a whole block of 16s. The tail must not exceed blockSize.
     */
    public byte[] toPaddedBytes() {
        byte[] result = null;
        if (buffer.size() == 0) {
            paddingLength = blockSize;
            result = new byte[blockSize];
            for (int i = 0; i < this.paddingLength; ++i) {
                result[i] = (byte) this.paddingLength;
            }
        } else {
            result = new byte[blockSize];
            int size = buffer.size();
            for (int i = 0; i < size; i++) {
                result[i] = buffer.getBuffer()[i];
            }

            buffer.reset();
            paddingLength = blockSize - size;
            int temp = size;
            for (int i = temp; i < blockSize; i++) {
                result[i] = (byte) paddingLength;
            }
        }
        return result;
    }

    public int getPaddingLength() {
        return paddingLength;
    }

    public byte[] getData() {
        return buffer.getBuffer();
    }

    public void discardPrefix(int count) {
        buffer.discardPrefix(count);
    }

    public int size() {
        return buffer.size();
    }
}
