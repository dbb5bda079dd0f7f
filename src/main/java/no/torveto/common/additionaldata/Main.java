/*
 * A command-line tool that decodes an Additional Data blob given as hex or Base64, runs it through
 * the V7 format parser, unpacks it into an ISOMsg with the V7 packager and prints jPOS's dump of
 * the fields. main picks the input, the two string entry points turn it into bytes, and printIt
 * does the parsing and printing. updateProductData shows a V9 round trip that edits a product
 * amount and re-encodes the data.
 */
package no.torveto.common.additionaldata;

import com.payex.transaction.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.jpos.iso.ISOMsg;

public class Main {
    public static void printItFromHexString(String str) throws Exception {
        byte[] addBytes = Utils.fromHexString(str.toUpperCase());

        printIt(addBytes);
    }

    public static void printItFromBase64String(String str) throws Exception {
        String hex = StringUtils.base64ToHexString(str).toUpperCase();
        byte[] addBytes = Utils.fromHexString(hex);

        printIt(addBytes);
    }

    public static void printIt(byte[] bytes) throws Exception {
        AdditionalDataV7BitmapFormat parser = new AdditionalDataV7BitmapFormat();
        parser.setAdditionalDataPackager(new AdditionalDataV7Packager());
        parser.parse(bytes);

        ISOMsg msg1 = new ISOMsg();
        msg1.setPackager(new AdditionalDataV7Packager());
        // unpack returns the number of bytes consumed; comparing that with the input length
        // reports trailing bytes that no field took.
        int ln = msg1.unpack(bytes);

        if (ln != bytes.length)
            System.out.println("Only unpacked " + ln + " out of " + bytes.length);

        log("Parsed additional data: ", msg1);
    }

    public static void main(String[] args) {
        try {
            // With no argument, a built-in Base64 sample is decoded; otherwise the first argument
            // is read as hex.
            if (args.length < 1) {
				printItFromBase64String("CHoIAAAAAAACAAAAAgACAAQAAAAAABYxICAgICAgIBIxMTQwMDAwMDAwMDkXNjAwNTcxMTM1NDkwMzkxNDEwMDA2NEYwMzA1NVUwMVwyNDYwMFw0NjAwXDAxXDA1N1UwMVwyMjAwMFwyMDAwXDAyXDA5NFUwMVwyMTAwXDEwMFwwM1w=");
            } else {
				printItFromHexString(args[0]);
            }
        } catch (Exception ex) {
            // Errors are only printed, so the process still exits normally.
            ex.printStackTrace();
        }
    }

    static void updateProductData() throws Exception {
        String str = "057A0100000000000200000001000121040000000000043330202020202020253037353938303031323031333132303930303130373038323330303030303030313836313330303032364630313036345530315C3231373930305C31373930305C30315C";
        String hex = str.toUpperCase();
        byte[] addBytes = Utils.fromHexString(hex);

        AdditionalDataV9BitmapFormat parser = new AdditionalDataV9BitmapFormat();
        parser.setAdditionalDataPackager(new AdditionalDataV9Packager());

        AdditionalData addData = parser.parse(addBytes);
        List<Product> products = addData.getProducts();
        // get(0) throws if the parsed data holds no products.
        Product p1 = products.get(0);
        p1.setAmount(107.4d);

        addData.setProductsAsBytes(null);
        byte[] newBytes = parser.format(addData);

        System.out.println(Utils.toHexString(newBytes));

    }

    /**
     * Converts upper-case hex text to bytes, two characters per byte: "0A" gives 0 << 4 | 10 = 10,
     * and "FF" gives 255, stored as byte -1. Null returns null, empty returns an empty array, and
     * odd length throws.
     */
    protected static byte[] fromHexString(String s) {
        if (s == null)
            return null;

        int len = s.length();

        if (len == 0)
            return new byte[0];

        if (len % 2 != 0) {
            throw new IllegalArgumentException(s + " does not have an even number of characters");
        }

        byte[] result = new byte[len / 2];

        int idx = 0;

        for (int i = 0; i < len; i += 2) {
            int val1 = fromHexChar(s.charAt(i));
            int val2 = fromHexChar(s.charAt(i + 1));

            int val = val1 << 4 | val2;

            result[idx++] = (byte) val;
        }

        return result;
    }

    /**
     * Linear search of HEX_CHARS, so lower-case letters are rejected with
     * IllegalArgumentException.
     */
    protected static int fromHexChar(char c) {
        for (int i = 0; i < HEX_CHARS.length; i++) {
            if (HEX_CHARS[i] == c)
                return i;
        }
        throw new IllegalArgumentException("Invalid hex-character: " + c);
    }

    protected static final char[] HEX_CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static void log(String text, ISOMsg isoMsg) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(os);

        // Dumping into an in-memory stream lets the whole dump be printed after the prefix in one
        // call.
        isoMsg.dump(ps, " ");

        System.out.println(text + os.toString());
    }
}
