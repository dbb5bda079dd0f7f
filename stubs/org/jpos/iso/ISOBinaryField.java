package org.jpos.iso;

import java.util.HexFormat;

/**
 * Stand-in for the jPOS class of this name, written for this project: a numbered field holding
 * raw bytes, read as text in upper-case hex.
 */
public class ISOBinaryField extends ISOField {

    private final byte[] bytes;

    public ISOBinaryField(int fieldNumber, byte[] bytes) {
        super(fieldNumber, HexFormat.of().withUpperCase().formatHex(bytes));
        this.bytes = bytes.clone();
    }

    @Override
    public byte[] getBytes() {
        return bytes.clone();
    }
}
