package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project: fixed-length text,
 * right-padded with spaces; read back with the padding.
 */
public class IF_CHAR extends ISOFieldPackager {

    public IF_CHAR(int length, String description) {
        super(length, description);
    }

    @Override
    public byte[] pack(ISOField field) throws ISOException {
        String value = field.getString();
        // Longer text throws here; jPOS's IF_CHAR truncates it.
        checkLength(value.length());
        return bytes(value + " ".repeat(getLength() - value.length()));
    }

    @Override
    public int unpack(ISOMsg msg, int fieldNumber, byte[] b, int offset) throws ISOException {
        msg.set(new ISOField(fieldNumber, text(take(b, offset, getLength()))));
        return getLength();
    }
}
