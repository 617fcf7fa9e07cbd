/*
 * Declares a decoder that turns a ByteBuffer into bytes or fails with ChannelException.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BufferDecoder {
	public static final byte[] EMPTY_BYTES = {};

	public byte[] decode(ByteBuffer buffer) throws ChannelException;
}
