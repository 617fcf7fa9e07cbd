/*
 * Declares a filter that maps an array of ByteBuffers to a resulting array.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BufferFilter {
	ByteBuffer [] filter(ByteBuffer[] p_byteBufferArray);
}
