package org.jpos.iso;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the jPOS class of this name, written for this project: packs one field's value to
 * its bytes on the wire (shared/wire-format.md) and reads it back.
 */
public abstract class ISOFieldPackager {

    private final int length;
    private final String description;

    protected ISOFieldPackager(int length, String description) {
        this.length = length;
        this.description = description;
    }

    /**
     * The fixed or the largest length of the value.
     */
    public int getLength() {
        return length;
    }

    public abstract byte[] pack(ISOField field) throws ISOException;

    /**
     * Reads the field at offset into msg and returns the number of bytes it took.
     */
    public abstract int unpack(ISOMsg msg, int fieldNumber, byte[] b, int offset) throws ISOException;

    protected void checkLength(int valueLength) throws ISOException {
        if (valueLength > length) {
            throw new ISOException(description + ": " + valueLength + " is longer than " + length);
        }
    }

    protected String checkDigits(String value) throws ISOException {
        if (!value.matches("[0-9]*")) {
            throw new ISOException(description + ": '" + value + "' is not numeric");
        }
        return value;
    }

    /**
     * The count bytes at offset; input that ends before them is an ISOException.
     */
    protected static byte[] take(byte[] b, int offset, int count) throws ISOException {
        if (offset + count > b.length) {
            throw new ISOException("Input ends inside a field: " + count + " bytes wanted at " + offset + " of " + b.length);
        }
        return Arrays.copyOfRange(b, offset, offset + count);
    }

    protected static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    protected static String text(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
