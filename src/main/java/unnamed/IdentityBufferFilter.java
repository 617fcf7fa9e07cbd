/*
 * A BufferFilter that returns the given array itself, untouched; the private constructor leaves
 * INSTANCE as the only instance.
 */
package unnamed;

import java.nio.ByteBuffer;

public class IdentityBufferFilter implements BufferFilter
{
    public static IdentityBufferFilter INSTANCE = new IdentityBufferFilter();
    private IdentityBufferFilter()
    {

    }

    @Override
    public ByteBuffer [] filter(ByteBuffer[] p_byteBufferArray)
    {
        return p_byteBufferArray;
    }
}
