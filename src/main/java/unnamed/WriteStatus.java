/*
 * Reports one of three outcomes for a write: FLUSHED, QUEUED or SATURATED.
 */
package unnamed;

/**
 * State of bytes handed to a {@link WriteQueue}.
 */
public enum WriteStatus
{
    FLUSHED,
    QUEUED,
    SATURATED
    
}
