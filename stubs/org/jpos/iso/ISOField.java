package org.jpos.iso;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the jPOS class of this name, written for this project: a numbered field holding
 * text.
 */
public class ISOField {

    private final int fieldNumber;
    private final String value;

    public ISOField(int fieldNumber, String value) {
        this.fieldNumber = fieldNumber;
        this.value = value;
    }

    public int getFieldNumber() {
        return fieldNumber;
    }

    public String getString() {
        return value;
    }

    public byte[] getBytes() {
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }
}
