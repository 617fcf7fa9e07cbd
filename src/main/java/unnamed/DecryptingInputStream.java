/*
 * Decrypts an AES-encrypted stream 16 bytes at a time, using a key and IV that are Base64-decoded
 * from an EncryptionInfo. read() returns one byte of the current decrypted block. When that block
 * is used up, it decrypts the ciphertext it holds and reads the next block ahead, so it can tell
 * when a block is the last one. The array read calls read() once per byte. ECB modes decrypt each
 * block on its own, while CBC modes carry a running IV in currentIv.
 */
package unnamed;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;
import com.zalrenex.secure.EncryptionInfo;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {

    protected InputStream source;
    protected EncryptionInfo encryptionInfo;
    private byte[] key;
    private byte[] initialIv;
    private byte[] currentIv;
    private byte[] decryptedBlock = new byte[16];
    private byte[] encryptedBlock = null;
    /**
     * Counts down from 15 to the padding as bytes are returned; -1 means no decrypted block is
     * pending, which forces the first decryption.
     */
    private int remaining = -1;
    private boolean endOfStream = false;
    /**
     * Zero until the final block is found, then the number of that block's trailing bytes never
     * returned.
     */
    private int padding = 0;
    private long totalBytesProcessed;

    public DecryptingInputStream(InputStream source, EncryptionInfo encryptionInfo) {
        this.source = source;
        setEncryptionInfo(encryptionInfo);
    }

    protected void setEncryptionInfo(EncryptionInfo encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
        if (this.encryptionInfo != null) {
            key = Base64.decode(this.encryptionInfo.getKeyName(), Base64.DEFAULT);
            initialIv = Base64.decode(this.encryptionInfo.getIv(), Base64.DEFAULT);
            // A separate copy, so chaining can overwrite it while initialIv stays available for
            // resets.
            currentIv = new byte[initialIv.length];
            System.arraycopy(initialIv, 0, currentIv, 0, initialIv.length);
        }
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    private int readBlock(byte[] buf) throws IOException {
        int total = 0;
        // One source read may return fewer bytes than asked, so this loops until the buffer is
        // full or the source ends.
        while (total < buf.length) {
            int n = source.read(buf, total, buf.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        // Gives -1 only when nothing was read, so a short final read reports its partial count,
        // which callers reject when a cipher is set.
        return total == 0 ? -1 : total;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // read() signals the end of the stream with -1
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte) c;

        // An IOException after the first byte ends the loop, and the count already stored is
        // returned instead.
        int i = 1;
        try {
            for (; i < len; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                b[off + i] = (byte) c;
            }
        } catch (IOException ee) {
            // return the bytes read so far
        }
        return i;
    }

    @Override
    @Deprecated
    public int read() throws IOException {
        int returnVal = -1;

        // On the first call no block has been read yet, so first pull 16 bytes from source.
        if (encryptedBlock == null) {
            encryptedBlock = new byte[16];
            remaining = -1;
            int bytesRead = readBlock(encryptedBlock);
            if (bytesRead % 16 != 0 && bytesRead != -1) {
                if (encryptionInfo != null)
                    throw new IllegalStateException("Found only "
                        + bytesRead + ". Expected 16");
            }
            if (bytesRead == -1) { // Stream is empty, just return
                // -1, else continue and decrypt the 1st
                // 16 bytes
                endOfStream = true;
                return returnVal;
            }
        }
        // True on the first call (-1 minus 0) and whenever the current block has been handed out
        // down to the padding.
        if (((remaining) - (padding)) < 0) {
            /*
             * This is the case when all 16 bytes are copied from the
             * DecryptedBlock to sink.
             *
             * Read another 16 bytes from the source, decrypt and proceed to
             * copy to sink.
             */
            if (endOfStream) { // All bytes have been copied and there are no
                // more bytes in the source, just return -1
                return returnVal;
            }
            if (encryptionInfo != null) {
                if (encryptionInfo.getAlgorithm() == CipherMode.AES_256_ECB_PKCS5
                    || encryptionInfo.getAlgorithm() == CipherMode.AES_128_ECB_PKCS5) {
                    MaaSEcbEncryption.decryptAll(encryptedBlock, key, decryptedBlock);

                } else {
                    MaaSCbcEncryption.decryptAll(encryptedBlock, key, currentIv, decryptedBlock);
                    totalBytesProcessed += encryptedBlock.length;
                    // PCKS7 chains every block with the old ciphertext as the next IV. The 128KB
                    // variant chains too, but resets to initialIv whenever totalBytesProcessed
                    // reaches a multiple of chunkSize. Other CBC modes reset after each block.
                    if (encryptionInfo.getAlgorithm() != CipherMode.AES_256_CBC_PCKS7
                        && (encryptionInfo.getAlgorithm() != CipherMode.AES_256_CBC_PCKS7_128KB
                        || totalBytesProcessed % EncryptionInfo.chunkSize == 0)) {
                        System.arraycopy(initialIv, 0, currentIv, 0, initialIv.length);
                    } else {
                        System.arraycopy(encryptedBlock, 0, currentIv, 0, encryptedBlock.length);
                    }
                }
            }

            remaining = 15;
            int bytesRead = 0;
            if (!endOfStream) {
                // The read-ahead runs after the IV update has copied the old ciphertext, so an
                // empty read marks the block just decrypted as the last.
                bytesRead = readBlock(encryptedBlock);
                if (bytesRead % 16 != 0 && bytesRead != -1) {
                    if (encryptionInfo != null)
                        throw new IllegalStateException("Found only "
                            + bytesRead + ". Excepted 16");
                }

            }
            if (bytesRead == 0 || bytesRead == -1) {
                endOfStream = true;
            }
            if (endOfStream && encryptionInfo != null) {
                // With a value of 3, remaining runs from 15 to 3, so indexes 0 to 12 are returned
                // and 13 bytes of the last block reach the caller.
                padding = encryptionInfo.getVersion();
            }
        }
        // Copy to sink

        if (((remaining) - padding) >= 0) {
            // remaining 15 gives index 0 and remaining 0 gives index 15, so bytes come out in
            // order.
            returnVal = decryptedBlock[16 - (remaining--) - 1] & 0xff;
        }
        return returnVal;
    }
}
