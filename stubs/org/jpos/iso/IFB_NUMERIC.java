package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project: digits left-padded with '0'
 * to the length, two BCD digits a byte; read back with the leading zeros.
 */
public class IFB_NUMERIC extends ISOFieldPackager {

    /**
     * The digits are always left-padded, the only way this project's packagers use.
     */
    public IFB_NUMERIC(int length, String description, boolean pad) {
        // pad is ignored; in jPOS, false puts an odd length's spare zero nibble after the digits.
        super(length, description);
    }

    @Override
    public byte[] pack(ISOField field) throws ISOException {
        String value = checkDigits(field.getString());
        checkLength(value.length());
        return toBcd("0".repeat(getLength() - value.length()) + value);
    }

    @Override
    public int unpack(ISOMsg msg, int fieldNumber, byte[] b, int offset) throws ISOException {
        int count = (getLength() + 1) / 2;
        String digits = checkDigits(fromBcd(take(b, offset, count)));
        msg.set(new ISOField(fieldNumber, digits.substring(digits.length() - getLength())));
        return count;
    }

    /**
     * An odd count of digits gets a leading '0'.
     */
    static byte[] toBcd(String digits) {
        String even = digits.length() % 2 == 0 ? digits : "0" + digits;
        byte[] b = new byte[even.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Character.digit(even.charAt(2 * i), 10) << 4 | Character.digit(even.charAt(2 * i + 1), 10));
        }
        return b;
    }

    /**
     * A nibble above 9 gives a hex letter, which checkDigits rejects.
     */
    static String fromBcd(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0x0F, 16)).append(Character.forDigit(x & 0x0F, 16));
        }
        return sb.toString();
    }
}
