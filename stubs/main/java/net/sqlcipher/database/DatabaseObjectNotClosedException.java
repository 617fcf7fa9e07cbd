/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption.
 */
package net.sqlcipher.database;

/** Records where a cursor or database was opened, to report one that is never closed. */
public class DatabaseObjectNotClosedException extends RuntimeException {
    public DatabaseObjectNotClosedException() {
        super("Application did not close the cursor or database object that was opened here");
    }
}
