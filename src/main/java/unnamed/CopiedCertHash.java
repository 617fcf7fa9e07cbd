package unnamed;

import java.util.Arrays;

/**
 * A CertHash implementation where we always have a byte[] representation handy.
 */
class CopiedCertHash extends CertHash {
	private final byte[] data;

	CopiedCertHash(byte[] data) {
		// The hash covers only the first 25 bytes. copyOfRange pads a shorter array with zeros.
		super(Arrays.copyOfRange(data, 0, 25));
		// Stored without copying, so later changes to the caller's array alter equality but not
		// the hash.
		this.data = data;
	}

	@Override
	byte[] getBytes() {
		return data;
	}
}
