package org.jpos.iso;

/**
 * Part of the stand-in for jPOS, written for this project: text of variable length after its
 * length, given in a number of digits, either as ASCII digits or as BCD.
 */
abstract class LengthPrefixedChar extends ISOFieldPackager {

    private final int digits;
    private final boolean bcd;

    LengthPrefixedChar(int maxLength, String description, int digits, boolean bcd) {
        super(maxLength, description);
        this.digits = digits;
        this.bcd = bcd;
    }

    @Override
    public byte[] pack(ISOField field) throws ISOException {
        byte[] value = field.getBytes();
        checkLength(value.length);
        String length = String.format("%0" + digits + "d", value.length);
        byte[] prefix = bcd ? IFB_NUMERIC.toBcd(length) : bytes(length);
        byte[] b = new byte[prefix.length + value.length];
        System.arraycopy(prefix, 0, b, 0, prefix.length);
        System.arraycopy(value, 0, b, prefix.length, value.length);
        return b;
    }

    @Override
    public int unpack(ISOMsg msg, int fieldNumber, byte[] b, int offset) throws ISOException {
        int prefixLength = bcd ? (digits + 1) / 2 : digits;
        byte[] prefix = take(b, offset, prefixLength);
        int length = Integer.parseInt(checkDigits(bcd ? IFB_NUMERIC.fromBcd(prefix) : text(prefix)));
        checkLength(length);
        msg.set(new ISOField(fieldNumber, text(take(b, offset + prefixLength, length))));
        return prefixLength + length;
    }
}
