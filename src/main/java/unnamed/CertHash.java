package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Base class for cert hashes. The hash code is computed from the 25 bytes
 * passed to the constructor; equality compares the byte forms returned by
 * {@link #getBytes()}.
 */
abstract class CertHash {
	private int hash;

	protected CertHash(byte[] data) {
		// Exactly 25 bytes are required, otherwise IllegalArgumentException is thrown.
		Preconditions.checkArgument(
				data.length == 25, "cert hash data has incorrect length");
		this.hash = Arrays.hashCode(data);
	}

	protected static byte[] getLatin1Bytes(String data) {
		try {
			return data.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			throw new AssertionError(uee);
		}
	}

	abstract byte[] getBytes();

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o instanceof CertHash)) {
			CertHash other = (CertHash) o;
			result = Arrays.equals(this.getBytes(), other.getBytes());
		} else
			result = false;
		return result;
	}

	@Override
	public int hashCode() {
		return this.hash;
	}
}
