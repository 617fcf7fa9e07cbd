/*
 * Sequential reader over a byte array: position advances with each read, unread steps it back one
 * byte, and bulk reads return null once position reaches the end. When a bulk read spans the whole
 * array from index 0, the backing array itself is returned rather than a copy, so writes to the
 * result show up in the cursor's data.
 */
package unnamed;

public final class ByteArrayCursor {
    int position = 0;
    byte[] data;
    public ByteArrayCursor(byte[] data) {
        this.data = data;
    }

    public void unread() {
        position --;
    }

    public byte readByte() {
        return data[position++];
    }

    public int remaining() {
        int remaining = data.length - position;
        // Clamped so that a position past the end reports 0 rather than a negative count.
        return remaining < 0 ? 0 : remaining;
    }

    public boolean hasRemaining() {
        return position < data.length;
    }

    public void skipToEnd() {
        position = data.length;
    }

    public byte[] readBytes(int len) {
        if (position >= data.length) {
            return null;
        }
        if (position + len > data.length) {
            // Short reads are allowed: with 10 bytes and position 7, readBytes(5) yields 3 bytes.
            len = data.length - position;
        }
        byte[] ret = null;
        if (position == 0 && len == data.length) {
            ret = data;
            position = data.length;
        } else {
            ret = new byte[len];
            System.arraycopy(data,position,ret,0,len);
            position += len;
        }
        return ret;
    }

    public byte[] readRemaining() {
        byte[] ret = null;
        if (position == 0) {
            ret = data;
            position = data.length;
        } else {
            if (position >= data.length) {
                return null;
            }
            ret = new byte[data.length - position];
            System.arraycopy(data,position,ret,0,data.length - position);
            position = data.length;
        }
        return ret;
    }
}
