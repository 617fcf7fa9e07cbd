/*
 * Encrypts every byte written to it in 16-byte blocks and passes the ciphertext to a wrapped sink.
 * Writes longer than MAX_WRITE_LENGTH are split into chunks. Each chunk goes through
 * encryptBlocks, which appends to blockBuffer, encrypts every whole block into the ByteQueueStream
 * output, sends that to the sink and keeps any tail bytes for the next write. The key and starting
 * IV come Base64-decoded from EncryptionInfo, and in CBC modes chainIv carries state between
 * blocks and calls. finish, also reached through close, pads and encrypts the leftover bytes,
 * closes the sink and records the padding length in the EncryptionInfo, so it has to come after
 * the last write.
 */
package unnamed;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;
import com.zalrenex.secure.EncryptionInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that encrypts all data written to it
 * before being delegated to the underlying output stream.
 * All data written to this stream will be written in blocks
 * according to the cipher block size. It is entirely
 * based on the encryption parameters set on the provided
 * {@link EncryptionInfo}, with the exception of the underlying
 * stream.
 */
public class EncryptingOutputStream extends OutputStream {
    /**
     * Log tag for the class
     */
    private static final String TAG = EncryptingOutputStream.class.getSimpleName();
    /**
     * Largest number of bytes handed to the encryption in one pass
     */
    private static final int MAX_WRITE_LENGTH = 1048576;
    /**
     * Output stream to delegate encrypted data to
     */
    protected OutputStream sink;
    /**
     * Buffer that is used to pass information to the underlying stream.
     */
    private final ByteQueueStream output;
    /**
     * Encryption parameters
     */
    protected EncryptionInfo info;
    /**
     * Temp buffer used for holding pending bytes to be
     * inserted into the sink stream.
     */
    private final PaddedBuffer blockBuffer;
    /**
     * Temp array to hold the encrypted bytes before transfer
     */
    private byte[] cipherBlock = new byte[16];
    /**
     * Number of bytes encrypted so far in CBC mode
     */
    private long bytesWritten;
    /**
     * Secret key used in encryption
     */
    protected byte[] key;
    /**
     * Initial IV, restored into the chain IV whenever chaining restarts.
     */
    protected byte[] initialIv;
    /**
     * IV used for chaining the blocks
     */
    protected byte[] chainIv;

    /**
     * Create an encrypting output stream
     *
     * @param sink the underlying output stream to delegate data after being encrypted.
     * @param info the configured encryption parameters.
     */
    public EncryptingOutputStream(OutputStream sink, EncryptionInfo info) {
        super();
        this.sink = sink;
        // 16 is the size of one cipher block, and cipherBlock is sized to match.
        this.blockBuffer = new PaddedBuffer(16);
        this.output = new ByteQueueStream();
        this.info = info;
        key = Base64.decode(this.info.getKeyName(), android.util.Base64.DEFAULT);
        this.initialIv = Base64.decode(this.info.getIv(), android.util.Base64.DEFAULT);
        // chainIv is a separate copy so chaining can overwrite it while initialIv stays intact for
        // the resets below.
        this.chainIv = new byte[this.initialIv.length];
        System.arraycopy(this.initialIv, 0, this.chainIv, 0, this.initialIv.length);
        this.bytesWritten = 0;
    }

    /**
     * Add the given data to the block buffer, encrypt every complete
     * block and send the encrypted bytes down to the sink.
     *
     * @param buffer the buffer to encrypt and send down
     */
    private void encryptBlocks(byte[] buffer, int offset, int length) {
        // Offset into blockBuffer of the next block to encrypt; after the loop it equals the
        // number of bytes consumed.
        int flushIndex = 0;
        // append the provided data to the end of the block buffer
        blockBuffer.append(buffer, offset, length);
        // should contain at least prior bytes, plus the newly added
        int bufferLength = blockBuffer.size();
        try {
            // while there are at least 'block size' bytes available,
            // keep adding and flushing
            while (bufferLength >= blockBuffer.getBlockSize()
                    && blockBuffer.hasBlockAt(flushIndex)) {
                //encrypt a single block of data
                if (info.getAlgorithm() == CipherMode.AES_256_ECB_PKCS5
                        || info.getAlgorithm() == CipherMode.AES_128_ECB_PKCS5) {
                    // ECB encrypts each block on its own, so no IV or byte count is tracked.
                    MaaSEcbEncryption.encryptRange(blockBuffer.getData(),
                            flushIndex, blockBuffer.getBlockSize(), key,
                            cipherBlock);
                } else {
                    MaaSCbcEncryption.encryptRange(blockBuffer.getData(),
                            flushIndex, blockBuffer.getBlockSize(), key, chainIv,
                            cipherBlock);
                    // In CBC modes bytesWritten grows by one block per pass (16, 32, 48, ...) and
                    // decides where a chunk boundary falls.
                    bytesWritten += blockBuffer.getBlockSize();
                    // Plain AES_256_CBC_PCKS7 always chains to the previous ciphertext block. The
                    // 128KB variant chains too, except right after the block that makes
                    // bytesWritten a multiple of EncryptionInfo.chunkSize, where chainIv returns
                    // to initialIv so each chunk starts fresh. Any other CBC mode restarts from
                    // initialIv on every block.
                    if (info.getAlgorithm() == CipherMode.AES_256_CBC_PCKS7
                            || (info.getAlgorithm() == CipherMode.AES_256_CBC_PCKS7_128KB
                            && bytesWritten % EncryptionInfo.chunkSize != 0)) {
                        // chain the next block to this encrypted block
                        System.arraycopy(cipherBlock, 0, chainIv, 0, cipherBlock.length);
                    } else {
                        // re-init chain IV so that chunks can be encrypted independently
                        System.arraycopy(initialIv, 0, chainIv, 0, initialIv.length);
                    }
                }
                //push the encrypted data
                output.write(cipherBlock);
                //reduce length of buffer by # bytes flushed
                bufferLength -= blockBuffer.getBlockSize();
                //increment the flush index by # bytes flushed
                flushIndex += blockBuffer.getBlockSize();
            }
            // send along whatever data has accumulated to the underlying stream
            sink.write(output.getBuffer(), 0, output.size());
            // With fewer than 16 bytes pending, nothing was encrypted and the bytes simply stay
            // buffered.
            if (flushIndex != 0) {
                // leftover bytes stay in the block buffer for the next call
                blockBuffer.discardPrefix(flushIndex);
            }
        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Error while writing encrypted data.");
            // Rethrown unchecked because the write overrides do not declare IOException.
            throw new IllegalStateException("Error while writing encrypted data.", ex);
        } finally {
            // Emptying the staging stream even on failure keeps old ciphertext from being sent
            // again with the next call.
            output.reset();
        }
    }

    /**
     * Write bytes from the buffer, with the given offset & length, to be encrypted.
     *
     * @param buffer the data buffer to encrypt and send down
     * @param offset the starting index of the data to encrypt in the buffer
     * @param length the length of the data in the buffer to be encrypted
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        // Large inputs are copied piece by piece into a reused 1048576-byte array; for example,
        // 2621440 bytes go through as 1048576, 1048576 and 524288.
        if (length > MAX_WRITE_LENGTH) {
            byte[] chunkBuffer = new byte[MAX_WRITE_LENGTH];
            int index = 0;
            int writeLength;
            while (length > 0) {
                if (length > MAX_WRITE_LENGTH) {
                    writeLength = MAX_WRITE_LENGTH;
                } else {
                    writeLength = length;
                }
                System.arraycopy(buffer, offset + index, chunkBuffer, 0, writeLength);
                encryptBlocks(chunkBuffer, 0, writeLength);
                length -= writeLength;
                index += writeLength;
            }
        } else {
            encryptBlocks(buffer, offset, length);
        }
    }

    /**
     * Write bytes from the buffer to be encrypted.
     *
     * @param buffer the data buffer to encrypt and send down
     */
    @Override
    public void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int oneByte) {
        // The cast keeps only the low eight bits of oneByte.
        byte[] buffer = new byte[]{(byte) oneByte};
        write(buffer, 0, buffer.length);
    }

    @Override
    public void close() throws IOException {
        // close always sends the padded final block.
        finish(true);
    }

    /**
     * Pad the data that is currently in the buffer and flush to be written,
     * then flush and close the underlying stream.
     *
     * @param sendValue whether or not to send the padded value
     */
    public void finish(boolean sendValue) throws IOException {
        byte[] bytes = blockBuffer.toPaddedBytes();
        // A null result from toPaddedBytes, or sendValue false, skips the final block, but the
        // sink is still flushed and closed.
        if (bytes != null && sendValue) {
            // encrypt all available bytes
            if (info.getAlgorithm() == CipherMode.AES_256_ECB_PKCS5
                    || info.getAlgorithm() == CipherMode.AES_128_ECB_PKCS5) {
                MaaSEcbEncryption.encryptAll(bytes, key, cipherBlock);
            } else {
                // The final CBC block continues from the current chainIv, so it stays linked to
                // the blocks before it.
                MaaSCbcEncryption.encryptAll(bytes, key, chainIv, cipherBlock);
                //increment the written bytes counter
                bytesWritten += bytes.length;
            }
            //make sure the block size is flushed
            sink.write(cipherBlock, 0, blockBuffer.getBlockSize());
        }
        sink.flush();
        sink.close();
        // assign padding value to info
        info.setVersion(blockBuffer.getPaddingLength());
    }
}
