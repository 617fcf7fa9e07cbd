package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.zalrenex.secure.EncryptionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Policy and entitlement files are written by EncryptingOutputStream and read back by
 * DecryptingInputStream with the same EncryptionInfo, in each cipher mode, across the 128 KB chunk
 * boundary and with a partly filled last block, through both read methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedStreamTest {

    @Test
    public void everyCipherModeReadsBackWhatWasWritten() throws Exception {
        Random random = new Random(7);
        byte[] plain = new byte[EncryptionInfo.chunkSize + 16 * 3 + 5];
        random.nextBytes(plain);
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        byte[] chained = null;
        for (CipherMode mode : CipherMode.values()) {
            EncryptionInfo info = new EncryptionInfo(Base64.encodeToString(key, Base64.NO_WRAP), 0, mode,
                    Base64.encodeToString(iv, Base64.NO_WRAP));
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            EncryptingOutputStream out = new EncryptingOutputStream(file, info);
            out.write(plain, 0, 1000);
            out.write(plain, 1000, plain.length - 1000);
            out.close();
            assertEquals(mode + " pads the last block", plain.length + 11, file.size());
            assertEquals(11, info.getVersion());

            assertArrayEquals(mode.name(), plain, readAll(file.toByteArray(), info));
            // Byte by byte, as a parser reads a file's first bytes: 0 to 255, then -1 at the end.
            DecryptingInputStream single = new DecryptingInputStream(new ByteArrayInputStream(file.toByteArray()), info);
            for (byte b : plain) {
                assertEquals(b & 0xff, single.read());
            }
            assertEquals(-1, single.read());

            if (mode == CipherMode.AES_256_CBC_PCKS7) {
                chained = file.toByteArray();
            } else if (mode == CipherMode.AES_256_CBC_PCKS7_128KB) {
                // Both chain up to the chunk boundary; only the chunked mode starts again there.
                int chunk = EncryptionInfo.chunkSize;
                assertArrayEquals(Arrays.copyOf(chained, chunk), Arrays.copyOf(file.toByteArray(), chunk));
                assertFalse(Arrays.equals(Arrays.copyOfRange(chained, chunk, chunk + 16),
                        Arrays.copyOfRange(file.toByteArray(), chunk, chunk + 16)));
            }
        }
    }

    private static byte[] readAll(byte[] encrypted, EncryptionInfo info) throws Exception {
        DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(encrypted), info);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[777];
        int count;
        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
