/*
 * Static helpers for tearing down channels and for joining ByteBuffers and byte arrays. The close
 * helpers pass any exception to FileLogger.error instead of rethrowing it. The concat helpers
 * return one input unchanged when the other is null or empty, so the result may share storage with
 * an argument. The copy and merge helpers consume the source buffers' remaining bytes and leave
 * their positions at their limits.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.SelectionKey;
import java.util.Arrays;
import java.util.List;

public abstract class NioUtils {

    /**
     * Cancel the {@code channel}'s {@link SelectionKey} and close the channel.
     */
    public static void closeQuietly(SelectionKey key, Channel channel) {
        // The key is cancelled before the channel is closed, and each step is skipped on its own
        // when its argument is null.
        cancelKeySilently(key);
        closeChannelSilently(channel);
    }

    public static void closeChannelSilently(Channel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            FileLogger.error("NIOUtils",e,"Excepion caught in closeChannelSilently");
        }
    }

    public static void cancelKeySilently(SelectionKey key) {
        if (key != null) {
            try {
                key.cancel();
            } catch (Exception e) {
                FileLogger.error("NIOUtils",e,"Excepion caught in cancelKeySilently");
            }
            // Runs even if cancel threw, so the key drops its attachment in every case.
            key.attach(null);
        }
    }

    public static ByteBuffer[] appendBuffer(ByteBuffer[] list, ByteBuffer buf) {
        ByteBuffer[] buffs = new ByteBuffer[] {buf};

        return concatBuffers(list, buffs);
    }


    public static ByteBuffer[] concatBuffers(ByteBuffer[] list1, ByteBuffer[] list2) {
        // When both lists are null or empty, list2 is returned as is, which may be null.
        if (list1 == null || list1.length ==0) {
            return list2;
        }
        if (list2 == null || list2.length ==0) {
            return list1;
        }
        ByteBuffer[] buffs = new ByteBuffer[list1.length + list2.length];

        System.arraycopy(list1, 0, buffs, 0, list1.length);
        System.arraycopy(list2,0,buffs,list1.length,list2.length);
        return buffs;
    }

    public static ByteBuffer copyBuffer(ByteBuffer buf) {
        if (buf == null) {
            return null;
        }
        ByteBuffer dst = ByteBuffer.allocate(buf.remaining());
        // put reads buf from its position to its limit and advances buf's position, so the source
        // is left with nothing remaining; flip then makes dst readable from 0.
        dst.put(buf);
        ((Buffer) dst).flip();

        return dst;
    }

    public static boolean allEmpty(ByteBuffer[] buffers) {
        for (ByteBuffer buffer : buffers) {
            if (buffer.remaining() > 0) {
                return false;
            }
        }
        return true;
    }

    public static ByteBuffer mergeBuffers(ByteBuffer buf1, ByteBuffer buf2) {
        ByteBuffer ret = null;
        // If both buffers are null or empty, copyBuffer(buf1) returns null for a null buf1 and an
        // empty buffer otherwise.
        if (buf2 == null || buf2.remaining() == 0) {
            ret = copyBuffer(buf1);
        } else {
            if (buf1 == null || buf1.remaining() == 0) {
                ret = copyBuffer(buf2);
            } else {
                ret = ByteBuffer.allocate(buf1.remaining() + buf2.remaining());
                ret.put(buf1);
                ret.put(buf2);
                ((Buffer) ret).flip();
            }
        }
        return ret;
    }

    public static byte[] concatBytes(byte[] arr1, byte[] arr2) {
        if (arr1 == null || arr1.length == 0) {
            return arr2;
        }
        if (arr2 == null || arr2.length ==0) {
            return arr1;
        }
        byte[] retBuf = new byte[arr1.length + arr2.length];
        System.arraycopy(arr1,0,retBuf,0,arr1.length);
        System.arraycopy(arr2,0,retBuf,arr1.length,arr2.length);
        return retBuf;
    }

    public static byte[] concatAll(byte[]... arrays) {
        int len = 0;
        for (byte[] array : arrays) {
            // Null entries are skipped in both passes, so concatAll(a, null, b) gives a followed
            // by b; with no arguments the result is an empty array.
            if (array != null) len += array.length;
        }
        byte[] retConcat = new byte[len];
        int position = 0;
        for (byte[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, retConcat, position,
                        array.length);
                position += array.length;
            }
        }
        return retConcat;
    }

    public static byte[] concatList(List<byte[]> list) {
        byte[] ret;
        int listSize =list.size();
        // Unlike concatAll, an empty list yields null, and a single-element list returns that
        // element itself, even when it is null.
        if (listSize == 0) {
            ret = null;
        } else  if (listSize == 1) {
            ret = list.get(0);
        } else {
            int len = 0;
            for (int i=0; i < listSize;i++) {
                if (list.get(i) != null) len += list.get(i).length;
            }
            ret = new byte[len];
            int position = 0;
            for (int i=0; i<listSize;i++) {
                if (list.get(i) != null) {
                    System.arraycopy(list.get(i),0,ret,position,
                            list.get(i).length);
                    position = list.get(i).length + position;
                }
            }
        }
        return ret;
    }

    /**
     * Increment the length value by the amount specified by inc.  This will carry over if
     * needed.
     * @param len the bytes to increment, last byte lowest
     * @param inc the amount to add
     * @return incremented copy of the array.
     */
    public static byte[] incrementBytes(byte[] len, long inc) {
        // Works on a copy so the caller's array is unchanged; a zero or negative inc skips both
        // loops and returns that copy as it is.
        byte[] carry = Arrays.copyOf(len,len.length);
        boolean hasCarry = false;
        int index = carry.length - 1;
        long current = 0;
        int byteCount = 0;
        // Only the low 8 bytes of inc are added.
        while (byteCount < 8 && inc > 0) {
            // Example: len {0x00, 0xFF} with inc 1: 0xFF + 0x01 = 256 sets carry and stores 0, inc
            // shifts to 0, and the second loop turns index 0 into 0x01, giving {0x01, 0x00}.
            current = (carry[index] & 0xff) + (0x00000000000000ff & inc);
            if (hasCarry) current++;
            hasCarry = (current > 255);
            if (hasCarry) current = current - 256;
            carry[index] = (byte) (current);
            byteCount++;
            index--;
            inc = inc >> 8;
        }
        // Carries on a carry left over once inc is used up; a carry out of index 0 is dropped, so
        // {0xFF} plus 1 becomes {0x00}.
        while (hasCarry && index >= 0) {
            hasCarry = (((carry[index] & 0xff) + 1) > 255);
            current = (carry[index] & 0xff) + 1;
            if (hasCarry) current = current - 256;
            carry[index] = (byte) current;
            index --;
        }
        return carry;
    }

}
