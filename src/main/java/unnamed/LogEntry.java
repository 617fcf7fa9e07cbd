/*
 * Immutable log record holding a creation time and the message bytes in the default charset. A
 * null message is stored as the bytes of "null", and a timestamp of -1 is what LogFileWriter
 * treats as its close marker.
 */
package unnamed;

public class LogEntry {

	private long timestamp;
	private byte[] payload;

	LogEntry(String message) {
		this(System.currentTimeMillis(), message);
	}

	LogEntry(long timestamp, String message) {
		this.timestamp = timestamp;
		this.payload = message == null? "null".getBytes() : message.getBytes();
	}

	public static LogEntry create(String message) {
		return new LogEntry(message);
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public byte[] getPayload() {
		return payload;
	}

}
