/*
 * Growable char buffer usable as both an Appendable and a CharSequence. The array holds the
 * capacity and size counts the filled prefix, so clear only resets size and keeps the storage.
 * Capacity doubles, one step at a time in appendChar and repeatedly in grow until the needed size
 * fits; an int overflow while doubling throws IllegalStateException. toString and toBytes read
 * only the first size chars.
 */
package unnamed;

import java.util.Arrays;

public final class CharArrayBuilder implements Appendable, CharSequence {
    private char[] chars;
    private int size;

    @Override
    public Appendable append(char c) {
        return appendChar(c);
    }

    @Override
    public Appendable append(CharSequence csq) {
        return appendSequence(csq);
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) {
        return appendRange(csq, start, end);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return copyRange(start, end);
    }

    public CharArrayBuilder(int initialSize) {
        if (initialSize < 1)
        {
            throw new IllegalArgumentException("length: " + initialSize + " (length: >= 1)");
        }
        chars = new char[initialSize];
    }

    /**
     * Wraps the given array without copying and treats all of it as filled; copyRange uses this so
     * that a copy's size equals its length.
     */
    private CharArrayBuilder(char[] chars) {
        this.chars = chars;
        this.size = chars.length;
    }

    @Override
    public int length() {
        return size;
    }

    @Override
    public char charAt(int index) {
        if (index > size) {
            throw new IndexOutOfBoundsException();
        }
        return chars[index];
    }

    public CharArrayBuilder copyRange(int start, int end) {
        char[] copy = Arrays.copyOfRange(chars, start, end);
        // An empty range gives a zero-length array, which the public constructor rejects, so a new
        // builder with capacity 1 and size 0 is returned instead.
        if (copy.length == 0) {
            return new CharArrayBuilder(1);
        }
        return new CharArrayBuilder(copy);
    }

    public CharArrayBuilder appendChar(char c) {
        if (size == chars.length) {
            char[] old = chars;
            int newCapacity = old.length << 1;
            if (newCapacity < 0) {
                throw new IllegalStateException();
            }
            chars = new char[newCapacity];
            System.arraycopy(old, 0, chars, 0, old.length);
        }
        chars[size++] = c;
        return this;
    }

    public CharArrayBuilder appendSequence(CharSequence seq) {
        return appendRange(seq, 0, seq.length());
    }

    public CharArrayBuilder appendRange(CharSequence seq, int start, int end) {
        if (seq.length() < end) {
            throw new IndexOutOfBoundsException();
        }
        int len = end - start;
        if (len > chars.length - size) {
            chars = grow(chars, size + len, size);
        }
        // Another builder's backing array is copied with one arraycopy instead of char by char
        // through charAt.
        if (seq instanceof CharArrayBuilder)
        {
            System.arraycopy((((CharArrayBuilder) seq).chars), start, chars, size, len);
            size += len;
        }
        else {
            for (; start < end; ++start)
                chars[size++] = seq.charAt(start);
        }
        return this;
    }

    public void clear() {
        this.size = 0;
    }

    @Override
    public String toString() {
        return new String(chars, 0,size);
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[size];
        for (int i=0; i<bytes.length;i++) {
            // Each char keeps only its low 8 bits, so chars above 255 lose their high byte.
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    private static char[] grow(char[] chars, int minCapacity, int size) {
        int newCapacity = chars.length;
        do {
            // Example: with capacity 4 and size 3, appending 6 chars needs 9, so capacity goes to
            // 8 and then to 16.
            newCapacity <<= 1;
            if (newCapacity < 0) {
                throw new IllegalStateException();
            }
        } while (minCapacity > newCapacity);

        char[] newChars = new char[newCapacity];
        System.arraycopy(chars, 0, newChars, 0, size);
        return newChars;
    }
}
