/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption: every call hands on to android.database.sqlite.
 */
package net.sqlcipher;

/** A cursor over the (unencrypted) database; the platform cursor interface. */
public interface Cursor extends android.database.Cursor {
}
