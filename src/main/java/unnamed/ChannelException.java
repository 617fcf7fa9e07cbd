/*
 * An IOException that carries only a message, so callers catching IOException also catch it.
 */
package unnamed;

import java.io.IOException;

public class ChannelException extends IOException
{

    private static final long serialVersionUID = -6500633443158820167L;

    public ChannelException(String p_message)
    {
        super(p_message);
    }

}
