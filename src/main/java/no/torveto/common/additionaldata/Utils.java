/*
 * Static helpers around AdditionalData: char-per-byte copying between strings and byte arrays,
 * uppercase hex encoding and decoding, and builders that fill a caller-supplied AdditionalData
 * with fixed sample values and return that same object. logAllFields takes two AdditionalData
 * objects, an original and a parsed one, and logs each field of both side by side at debug level.
 * The only shared state is the constant HEX_CHARS table, which both hex directions use.
 */
package no.torveto.common.additionaldata;

import java.util.ArrayList;

import org.slf4j.Logger;

public class Utils {
    /**
     * Writes each char's low 8 bits into bytes[offset..offset+length-1], so chars above 0xFF lose
     * their high bits. The loop runs from the last index down, so an array too short at its end
     * fails on the first write and leaves bytes unchanged.
     */
    protected static void interpret(String data, byte[] bytes, int offset) {
        for ( int i = data.length() - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) (data.charAt(i));
        }
    }
    protected static String uninterpret(byte[] rawData, int offset, int length) {
        char[] ret = new char[length];
        for (int i = 0; i < length; i++) {
            ret[i] = (char) rawData[offset + i];
        }
        return new String(ret);
    }
    /**
     * Each line shows 'original' -> 'parsed' for one getter, using data first and parsed second.
     */
    protected static void logAllFields(Logger log, AdditionalData data, AdditionalData parsed) {
        log.debug(String.format("'%s' -> '%s'",	data.getAcquirerId(),		parsed.getAcquirerId()));
        log.debug(String.format("'%s' -> '%s'",	data.getBonusCardPan(),		parsed.getBonusCardPan()));
        log.debug(String.format("'%s' -> '%s'",	data.getCardTypeCode(),		parsed.getCardTypeCode()));
        log.debug(String.format("'%s' -> '%s'",	data.getDriverId(),			parsed.getDriverId()));
        log.debug(String.format("'%s' -> '%s'",	data.getIssuerId(),			parsed.getIssuerId()));
        log.debug(String.format("'%s' -> '%s'",	data.getMileage(),			parsed.getMileage()));
        log.debug(String.format("'%s' -> '%s'",	data.getNumProducts(),		parsed.getNumProducts()));
        log.debug(String.format("'%s' -> '%s'",	data.getOperatorId(),		parsed.getOperatorId()));
        log.debug(String.format("'%s' -> '%s'",	data.getSecondCardTrack2(),	parsed.getSecondCardTrack2()));
        log.debug(String.format("'%s' -> '%s'",	data.getServiceLevel(),		parsed.getServiceLevel()));
        log.debug(String.format("'%s' -> '%s'",	data.getShiftId(),			parsed.getShiftId()));
        log.debug(String.format("'%s' -> '%s'",	data.getTerminalId(),		parsed.getTerminalId()));
        log.debug(String.format("'%s' -> '%s'",	data.getTerminalRef(),		parsed.getTerminalRef()));
        log.debug(String.format("'%s' -> '%s'",	data.getVehicleId(),		parsed.getVehicleId()));
        log.debug(String.format("'%s' -> '%s'",	data.getVehicleIdEntryMode(),parsed.getVehicleIdEntryMode()));
        log.debug(String.format("'%s' -> '%s'",	data.getVersion(),			parsed.getVersion()));
        log.debug(String.format("%s -> %s", data.getNumProducts(), parsed.getNumProducts()));
        // Both product lists must be non-null, or only the notice below is logged.
        if ((data.getProducts() != null && parsed.getProducts() != null)) {
            // The bound comes from data's list only. If parsed holds fewer products, get(i) throws
            // IndexOutOfBoundsException.
            for ( int i = 0; i < data.getProducts().size(); i++) {
                final Product p1 = data.getProducts().get(i);
                final Product p2 = parsed.getProducts().get(i);
                log.debug("  Product 1");
                log.debug(String.format("   '%s' -> '%s'", p1.getAdditionalProductCode(),    p2.getAdditionalProductCode()));
                log.debug(String.format("   '%s' -> '%s'", p1.getAmount(),                   p2.getAmount()));
                log.debug(String.format("   '%s' -> '%s'", p1.getProductGroupCode(),         p2.getProductGroupCode()));
                log.debug(String.format("   '%s' -> '%s'", p1.getQuantity(),                 p2.getQuantity()));
                log.debug(String.format("   '%s' -> '%s'", p1.getTaxInfo(),                  p2.getTaxInfo()));
                log.debug(String.format("   '%s' -> '%s'", p1.getUnitOfMeasure(),            p2.getUnitOfMeasure()));
                log.debug(String.format("   '%s' -> '%s'", p1.getUnitPrice(),                p2.getUnitPrice()));
            }
        } else {
            log.debug("cannot list products because either data or parsedData does not have a product list..");
        }
    }

    /**
     * Fills every header field with runs of digits and builds 13 products. It mutates and returns
     * the argument.
     */
    protected static AdditionalData createCompleteData(AdditionalData data) {
        data.setAcquirerId(1234567890);
        data.setBonusCardPan("1234567890123456789");
        data.setCardTypeCode("1234567890");
        data.setDriverId("123456789");
        data.setIssuerId(12345678);
        data.setMileage(123456);
        data.setOperatorId("12345678");
        data.setSecondCardTrack2(";123456789=123456789=123456789?");
        data.setShiftId(1234567890);
        data.setTerminalId(12345678);
        data.setTerminalRef("1234567890123456789012345");
        data.setVehicleId("123456789");
        data.setVehicleIdEntryMode(AdditionalData.VehicleIdentityEntryMode.ON_THE_CARD);
        data.setHasOfflineAdditionalData(true);
        data.setHostResponderCode('1');
        data.setRetrievalReferenceNumber("123456789012");
        final int numProducts = 13;
        ArrayList<Product> list = new ArrayList<Product>();
        for (int i = 0;i < numProducts;i++) {
            final Product product = new Product();
            final long addPrCode = i;
            // price and quantity are equal, so amount is their square. For i=0 that is
            // 100000*100000 = 1.0E10, and for i=12 it is 100012*100012 = 10002400144.
            final double price = i + 100000, quantity = i + 100000;
            // Group codes run 100..112, and additional product codes run 123456789..123456801.
            product.setProductGroupCode(100 + i);
            product.setUnitPrice(price);
            product.setQuantity(quantity);
            product.setUnitOfMeasure(Product.MeasureUnit.WEIGHT);
            product.setAmount(price * quantity);
            product.setTaxInfo(' ');
            product.setAdditionalProductCode(addPrCode + 123456789);
            list.add(product);
        }
        // The count is set from the same constant as the loop, so numProducts matches the list
        // size.
        data.setNumProducts(numProducts);
        data.setProducts(list);
        data.setServiceLevel(AdditionalData.ServiceLevel.FULL_SERVE);
        return data;
    }

    /**
     * Sets one of two disjoint groups. Header fields are set when onlyProducts is false. Products
     * and service level are set only when it is true.
     */
    protected static AdditionalData createPartialData(AdditionalData data, boolean onlyProducts) {
        if(!onlyProducts) {// -------------------------------------------------------- bail here if we want only products
            data.setAcquirerId(1234567890);
            data.setBonusCardPan("1234567890123456789");
            data.setCardTypeCode("1234567890");
            data.setDriverId("123456789");
            data.setIssuerId(12345678);
            data.setMileage(123456);
            data.setOperatorId("12345678");
            // This track-2 value differs from the one in createCompleteData.
            data.setSecondCardTrack2(";23456789=123456789=123456789=123456789?");
            data.setShiftId(1234567890);
            data.setTerminalId(12345678);
            data.setTerminalRef("1234567890123456789012345");
            data.setVehicleId("123456789");
            data.setVehicleIdEntryMode(AdditionalData.VehicleIdentityEntryMode.ON_THE_CARD);
        } else {
            final int numProducts = 1;
            ArrayList<Product> list = new ArrayList<Product>();
            for (int i = 0;i < numProducts;i++) {
                final Product product = new Product();
                final long addPrCode = i;
                // With the single pass i=0, price is 0.5 and quantity is 1, so amount is 0.5. The
                // group code is 0 and the additional code is 100000.
                final double price = i + 0.5, quantity = i + 1;
                product.setProductGroupCode(i);
                product.setUnitPrice(price);
                product.setQuantity(quantity);
                product.setUnitOfMeasure(Product.MeasureUnit.WEIGHT);
                product.setAmount(price * quantity);
                product.setTaxInfo('1');
                product.setAdditionalProductCode(addPrCode + 100000);
                list.add(product);
            }
            data.setNumProducts(numProducts);
            data.setProducts(list);
            data.setServiceLevel(AdditionalData.ServiceLevel.FULL_SERVE);
        }
        return data;
    }
    /**
     * Sets the bonus card PAN, ids, terminal data and one product. It leaves card type, driver,
     * operator, vehicle and second-card track 2 untouched.
     */
    protected static AdditionalData createBonusCardData(AdditionalData data) {
        data.setAcquirerId(1);
        data.setBonusCardPan("5044192901189389919");
        data.setIssuerId(1);
        data.setMileage(0);
        data.setShiftId(0);
        data.setTerminalId(3);
        data.setTerminalRef("120567678930");
        final int numProducts = 1;
        ArrayList<Product> list = new ArrayList<Product>();
        final Product product = new Product();
        final long addPrCode = 2001;
        // amount = 200 * 1 = 200 for the single product in group 21.
        final double price = 200, quantity = 1;
        product.setProductGroupCode(21);
        product.setUnitPrice(price);
        product.setQuantity(quantity);
        product.setUnitOfMeasure(Product.MeasureUnit.UNKNOWN);
        product.setAmount(price * quantity);
        product.setTaxInfo('0');
        product.setAdditionalProductCode(addPrCode);
        list.add(product);
        // Matches the single product added to the list above.
        data.setNumProducts(1);
        data.setProducts(list);
        data.setServiceLevel(AdditionalData.ServiceLevel.FULL_SERVE);
        return data;
    }

    /**
     * Emits two uppercase chars per byte, high nibble first. null gives null and an empty array
     * gives "".
     */
    protected static String toHexString(final byte[] data) {
        if (data == null) {
            return null;
        }
        final StringBuffer buf = new StringBuffer(data.length * 2);
        for (int i = 0;i < data.length;i++) {
            // The & 0x0F drops the sign extension of negative bytes. For (byte)0xA5, >> 4 gives
            // 0xFFFFFFFA, masked to 0xA, so 'A' then '5' is written.
            buf.append(HEX_CHARS[(data[i] >> 4) & 0x0F]);
            buf.append(HEX_CHARS[data[i] & 0x0F]);
        }
        return buf.toString();
    }

    /**
     * null gives null and "" gives an empty array. Odd lengths are rejected before any decoding.
     */
    protected static byte[] fromHexString(final String hexString) {
        if (hexString == null) {
            return null;
        }
        final int strLength = hexString.length();
        if (strLength == 0) {
            return new byte[0];
        }
        if (strLength % 2 != 0) {
            throw new IllegalArgumentException(hexString + " does not have an even number of characters");
        }
        final byte[] result = new byte[strLength / 2];
        int idx = 0;
        for (int i = 0;i < strLength;i += 2) {
            final int val1 = fromHexChar(hexString.charAt(i));
            final int val2 = fromHexChar(hexString.charAt(i + 1));

            // High nibble first. For "A5": 10 << 4 | 5 = 165, which is stored as the byte -91.
            result[idx++] = (byte) ((val1 << 4) | val2);
        }
        return result;
    }

    /**
     * Linear search in HEX_CHARS, so the array index is the digit value. Only '0'-'9' and
     * uppercase 'A'-'F' match, so 'a' throws.
     */
    protected static int fromHexChar(final char c) {
        for (int i = 0;i < HEX_CHARS.length;i++) {
            if (HEX_CHARS[i] == c) {
                return i;
            }
        }

        throw new IllegalArgumentException("Invalid hex-character: " + c);
    }

    /**
     * Each char's position is its nibble value, which lets toHexString index it directly and
     * fromHexChar return the found index.
     */
    protected static final char[] HEX_CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
}
