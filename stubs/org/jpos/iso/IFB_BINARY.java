package org.jpos.iso;

import java.util.Arrays;

/**
 * Stand-in for the jPOS class of this name, written for this project: fixed-length raw bytes.
 */
public class IFB_BINARY extends ISOFieldPackager {

    public IFB_BINARY(int length, String description) {
        super(length, description);
    }

    @Override
    public byte[] pack(ISOField field) throws ISOException {
        byte[] value = field.getBytes();
        checkLength(value.length);
        return Arrays.copyOf(value, getLength());
    }

    @Override
    public int unpack(ISOMsg msg, int fieldNumber, byte[] b, int offset) throws ISOException {
        msg.set(new ISOBinaryField(fieldNumber, take(b, offset, getLength())));
        return getLength();
    }
}
