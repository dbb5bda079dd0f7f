/*
 * Converts product lines to and from a flat text field made of a service-level character, a
 * two-digit product count, and then, for each product, a three-digit group code, a unit-of-measure
 * character and backslash-terminated quantity, unit price, amount and tax-plus-additional-code
 * fields. pack() calls packSubElements, which writes the header and then calls pack(Product) for
 * each listed product; that method uses packDouble for the numeric fields. unPack() calls
 * unpackSubElements, which passes the remaining text to unpack(Product, String) once per product
 * and gets back the unread tail; unpackSubElement and the two unpackDouble variants turn the
 * numeric fields back into values. The list, the declared count and one NumberFormat are instance
 * state, and the NumberFormat's digit limits are reset before each use.
 */
package no.torveto.common.additionaldata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;
import no.torveto.common.additionaldata.exceptions.AdditionalDataFormatException;
import no.torveto.common.additionaldata.exceptions.AdditionalDataParseException;

/**
 * Conveniently encapsulates all the logic needed to pack and unpack Product
 * information in the Additional Data structure.
 */
public class ProductPackager {

    /**
     * Ends the quantity, unit price and amount fields and the combined tax and additional-code
     * field of each product, and unpack splits fields only at this character.
     */
    private static final char FIELD_SEPARATOR_CODE = '\\'; /* ESCAPE CHAR */
    /**
     * Group codes are zero-padded to exactly this many digits on pack and read back as exactly
     * this many characters.
     */
    private static final int LENGTH_PRODUCT_CODE = 3;
    /**
     * Used for both unit price and amount: pack writes this many fraction digits, and the amount
     * is read back assuming them.
     */
    private static final int NUMBER_DECIMAL_POINTS_IN_PRICE = 2;
    /**
     * Width of the product count in the header, written zero-padded and read back as this many
     * characters.
     */
    private static final int LENGTH_NUMBER_OF_PRODUCTS = 2;

    // Enum to represent the sub elements.
    // A return value is the index number of the sub element.
    private enum SubElement {
        // Mandatory subelements
        SERVICE_LEVEL(1),
        NUMBER_OF_PRODUCTS(2),

        // Per product
        PRODUCT_CODE(3),
        UNIT_OF_MEASURE(4),
        QUANTITY(5),
        UNIT_PRICE(6),
        AMOUNT(7),
        TAX_CODE(8),
        ADDITIONAL_PRODUCT_CODE(9);

        /**
         * Index number of the sub element; the switch in unpackSubElement selects on the constant
         * itself, not on this number.
         */
        private final int value;

        private SubElement(final int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    // Fields
    private AdditionalData.ServiceLevel serviceLevel = null;
    /**
     * Declared count, written to the header by pack independently of listProducts.size();
     * unpackSubElements compares the two and throws when they differ.
     */
    private Integer numberOfProducts = null;
    /**
     * setProducts stores the caller's list object itself, so later clear() or unPack calls change
     * that same list.
     */
    private List<Product> listProducts = new ArrayList<Product>();
    /**
     * Its minimum and maximum integer digits are overwritten before each use (2 for the count, 3
     * for a group code), so those limits set on a replacement passed to setNf do not last.
     */
    private NumberFormat nf = NumberFormat.getIntegerInstance();
    /**
     * Written as the tax code of any product whose tax info is null; unpack keeps only the first
     * character of that field as the tax code.
     */
    private String defaultProductTaxCode = "0";

    public ProductPackager() {
    }

    /**
     * Call before unPack to start from an empty list, because unpackSubElements appends to the
     * list and its count check includes any products already held.
     */
    public void clear() {
        setServiceLevel(null);
        setNumberOfProducts(null);
        listProducts.clear();
    }

    // Accessors
    public Integer getNumberOfProducts() {
        return numberOfProducts;
    }

    public void setNumberOfProducts(Integer numberOfProducts) {
        this.numberOfProducts = numberOfProducts;
    }

    public AdditionalData.ServiceLevel getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(AdditionalData.ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public List<Product> getProducts() {
        return listProducts;
    }

    public void setProducts(List<Product> listProducts) {
        this.listProducts = listProducts;
    }

    public void removeProduct(Product product) {
        listProducts.remove(product);
        // The count is decremented whatever remove found, and it must be non-null here because the
        // decrement unboxes it.
        numberOfProducts--;
    }

    public Product getProduct(Integer productGroupCode) {
        Iterator<Product> iter = listProducts.iterator();
        while (iter.hasNext()) {
            Product product = iter.next();
            // Returns the first match in list order; every product checked before a match must
            // have a non-null group code, since equals is called on it.
            if (product.getProductGroupCode().equals(productGroupCode)) {
                return product;
            }
        }
        return null;
    }

    public NumberFormat getNf() {
        return nf;
    }

    public void setNf(NumberFormat nf) {
        this.nf = nf;
    }

    public String getDefaultProductTaxCode() {
        return defaultProductTaxCode;
    }

    public void setDefaultProductTaxCode(String defaultTaxCode) {
        this.defaultProductTaxCode = defaultTaxCode;
    }

    // ----------------------------------- Unpack
    public void unPack(byte[] element) throws AdditionalDataException {
        unpackSubElements(element);
    }

    private String packSubElements() throws AdditionalDataFormatException {

        StringBuffer sb = new StringBuffer();

        // 0. Service Level
        String tempStr = null;
        AdditionalData.ServiceLevel tempServiceLevel = getServiceLevel();
        if (tempServiceLevel == null) {
            tempServiceLevel = AdditionalData.ServiceLevel.NO_INFORMATION;
        }
        // A null service level is written as the NO_INFORMATION code, so the header always starts
        // with a service-level code.
        sb.append(tempServiceLevel.code());

        // 1. Number of Products
        Integer tempInt = getNumberOfProducts();

        nf.setMaximumIntegerDigits(LENGTH_NUMBER_OF_PRODUCTS);
        nf.setMinimumIntegerDigits(LENGTH_NUMBER_OF_PRODUCTS);

        if (tempInt == null) {
            // A null count is written as 00; with both limits at 2, format(7) gives 07, and a
            // count above 99 keeps only its last two digits.
            tempStr = removeCommas(nf.format(0));
        } else {
            tempStr = removeCommas(nf.format(tempInt));
        }
        sb.append(tempStr);

        // 2. Build up the product information
        String products = packProducts();
        // packProducts returns null for an empty list, in which case only the three-part header is
        // written.
        if (products != null) {
            sb.append(products);
        }

        return sb.toString();
    }

    private String packProducts() throws AdditionalDataFormatException {
        String products = null;
        if (listProducts.size() > 0) {

            StringBuffer sb = new StringBuffer();
            Iterator<Product> iter = listProducts.iterator();
            while (iter.hasNext()) {
                Product product = iter.next();
                // Each packed product ends with a separator, so the product strings are
                // concatenated with nothing between them.
                sb.append(pack(product));
            }
            products = sb.toString();
        }
        return products;
    }

    private void unpackSubElements(byte[] element) throws AdditionalDataException {
        int elementIndex = 0;
        String tempStr = null;

        // 0. Service Level
        tempStr = getChars(element, elementIndex, AdditionalData.ServiceLevel.LENGTH_CODE);
        elementIndex++;
        // Only the first character is converted and the index moves by one; empty input makes
        // charAt throw StringIndexOutOfBoundsException.
        AdditionalData.ServiceLevel tempServiceLevel = AdditionalData.ServiceLevel.convert(tempStr.charAt(0));
        setServiceLevel(tempServiceLevel);

        // 1. Number of products
        tempStr = getChars(element, elementIndex, LENGTH_NUMBER_OF_PRODUCTS);
        elementIndex += LENGTH_NUMBER_OF_PRODUCTS;
        // Non-digit or missing count text makes Integer.valueOf throw NumberFormatException rather
        // than an AdditionalDataException.
        setNumberOfProducts(Integer.valueOf(tempStr));

        // 2. Product Data
        Product product;
        int numProducts = getNumberOfProducts().intValue();
        // Decodes the bytes with the platform default charset and skips the three header
        // characters; each unpack call returns the text after one product, or null once nothing is
        // left.
        String productStr = new String(element).substring(elementIndex);
        // Stops at the declared count or as soon as the text runs out, whichever comes first.
        for (int i = 0; (i < numProducts) && (productStr != null) && (productStr.length() > 0); i++) {
            product = new Product();
            productStr = unpack(product, productStr);

            listProducts.add(product);
        }

        int numActual = listProducts.size();
        int numExpected = getNumberOfProducts().intValue();
        // For example, a header count of 02 with data for only one product ends the loop after one
        // pass, so this throws with Expected 2 - Actual 1; text after the declared number of
        // products is left unread.
        if (numActual != numExpected) {
            throw new AdditionalDataParseException("Invalid number of products - Expected " + numExpected
                    + " - Actual " + numActual);
        }
    }

    private static String getChars(byte[] array, int startIndex, int numChars) {
        StringBuffer sb = new StringBuffer();
        int index = startIndex;
        // Each byte is cast straight to a char with no charset decoding, and reading stops at the
        // array end, so short input gives a shorter or empty string.
        for (int i = 0; (i < numChars) && (index < array.length); i++) {
            sb.append((char) array[index++]);
        }
        return sb.toString();
    }

    private static String removeCommas(String in) {
        StringBuffer sb = new StringBuffer();
        // Splits on commas and joins the pieces, so any grouping separators the NumberFormat added
        // are dropped, e.g. 1,234 becomes 1234.
        StringTokenizer tokens = new StringTokenizer(in, String.valueOf(','));
        while (tokens.hasMoreTokens()) {
            sb.append(tokens.nextToken());
        }
        return sb.toString();
    }

    /**
     * Converts the Product Data information in the ProductPackager to bytes for
     * inclusion into the AdditionalData bit map.
     * 
     * @return The product data bytes
     * @throws AdditionalDataFormatException
     */
    public byte[] pack() throws AdditionalDataFormatException {
        String subElements = packSubElements();
        // Encodes with the platform default charset.
        return subElements.getBytes();
    }

    private String pack(Product product) throws AdditionalDataFormatException {
        StringBuffer sb = new StringBuffer();

        String tempStr = null;
        Integer tempInt = null;

        // 0. Product Group Code
        // Maximum of 3 digits
        tempInt = product.getProductGroupCode();

        nf.setMaximumIntegerDigits(LENGTH_PRODUCT_CODE);
        // A group code of 5 is written as 005 and a null code as 000.
        nf.setMinimumIntegerDigits(LENGTH_PRODUCT_CODE);

        if (tempInt == null) {
            tempStr = removeCommas(nf.format(0));
        } else {
            tempStr = removeCommas(nf.format(tempInt));
        }

        sb.append(tempStr);

        // 1. Measure Unit
        Product.MeasureUnit tempMeasureUnit = product.getUnitOfMeasure();
        if (tempMeasureUnit == null) {
            tempMeasureUnit = Product.MeasureUnit.UNKNOWN;
        }
        // unpack reads back exactly one character for the unit, so code() must yield a single
        // character to round-trip.
        sb.append(tempMeasureUnit.code());

        // 2. Quantity
        if (product.getQuantity() != null) {
            // With no required fraction digits, 2.5 packs as 125 (one fraction digit, then 25) and
            // 3.0 as 03; a null quantity leaves the field empty but still writes the separator, so
            // unpack finds an empty field.
            tempStr = packDouble(product.getQuantity(), 0, true);
            sb.append(tempStr);
        }
        sb.append(FIELD_SEPARATOR_CODE);

        // 3. Unit Price
        if (product.getUnitPrice() != null) {
            // Two fraction digits are forced, so 10.0 packs as 21000 and 10.5 as 21050.
            tempStr = packDouble(product.getUnitPrice(), NUMBER_DECIMAL_POINTS_IN_PRICE, true);
            sb.append(tempStr);
        }
        sb.append(FIELD_SEPARATOR_CODE);

        // 4. Amount to pay
        tempStr = packDouble(product.getAmount(), NUMBER_DECIMAL_POINTS_IN_PRICE, false);
        sb.append(tempStr);
        sb.append(FIELD_SEPARATOR_CODE);

        // 5. Tax Code
        if (product.getTaxInfo() == null) {
            tempStr = defaultProductTaxCode;
        }
        else {
            tempStr = product.getTaxInfo().toString();
        }
        // The tax code and the additional code share one field; unpack takes the first character
        // as the tax code and the rest as the additional code.
        sb.append(tempStr);

        // 6. Additional Product Code
        if (product.getAdditionalProductCode() != null) {
            tempStr = product.getAdditionalProductCode().toString();
            // Appended directly after the tax code with no separator, so unpack parses everything
            // after the first character with Long.valueOf.
            sb.append(tempStr);
        }

        sb.append(FIELD_SEPARATOR_CODE);

        return sb.toString();
    }

    private String unpack(Product product, String in) throws AdditionalDataException {
        String out = null;
        // getChars only reads the first four bytes here; the string offsets used below assume each
        // character took one byte.
        byte[] element = in.getBytes();
        int elementIndex = 0;
        String tempStr = null;

        // 0. Product Group Code
        tempStr = getChars(element, elementIndex, LENGTH_PRODUCT_CODE);
        elementIndex += LENGTH_PRODUCT_CODE;
        // Three non-digit characters make Integer.valueOf throw NumberFormatException.
        product.setProductGroupCode(Integer.valueOf(tempStr));

        // 1. Measure Unit
        tempStr = getChars(element, elementIndex, 1);
        elementIndex++;
        Product.MeasureUnit tempMeasureUnit = Product.MeasureUnit.convert(tempStr.charAt(0));
        product.setUnitOfMeasure(tempMeasureUnit);

        String rest = in.substring(elementIndex);
        // With returnDelims set, each separator comes back as its own token, so an empty field
        // shows up as a separator right after the previous one; the tokenizer also covers later
        // products, and only elementIndex decides where the next product starts.
        StringTokenizer tokens = new StringTokenizer(rest, String.valueOf(FIELD_SEPARATOR_CODE), true);
        int lengthFieldSeparator = String.valueOf(FIELD_SEPARATOR_CODE).length();
        String separatorStr = String.valueOf(FIELD_SEPARATOR_CODE);

        // 2. Quantity
        elementIndex = unpackSubElement(product, SubElement.QUANTITY, tokens, elementIndex);

        // 3. Unit Price
        elementIndex = unpackSubElement(product, SubElement.UNIT_PRICE, tokens, elementIndex);

        // 4. Amount to pay
        elementIndex = unpackSubElement(product, SubElement.AMOUNT, tokens, elementIndex);

        if (tokens.hasMoreTokens()) {
            // 5. Tax Code
            // 6. Additional Product Code
            String token = tokens.nextToken();
            // The first character of the token is stored as the tax code, and the index moves by
            // one.
            product.setTaxInfo(token.charAt(0));
            elementIndex++;

            String additional = null;
            if (token.length() > 1) {
                additional = token.substring(1);
            }
            if (additional == null) {
                product.setAdditionalProductCode(null);
            } else {
                // A non-digit additional code makes Long.valueOf throw NumberFormatException.
                product.setAdditionalProductCode(Long.valueOf(additional));
                elementIndex += additional.length();
            }

            if (tokens.hasMoreTokens()) {
                // Move to next separator
                token = tokens.nextToken();
                // A returned delimiter token never follows a text token directly here, so the next
                // token after the tax field is the separator.
                if (token.equals(separatorStr) == false) {
                    throw new AdditionalDataParseException("Token mismatch! Should never have happened");
                } else {
                    elementIndex += lengthFieldSeparator;
                }
            }
        }

        // When the index reaches the end of the input, null is returned, which ends the product
        // loop in unpackSubElements.
        if (elementIndex < in.length()) {
            out = in.substring(elementIndex);
        }
        return out;
    }

    /**
     * Consumes one field and its trailing separator, and returns the new offset. It throws a
     * parse exception when no tokens are left. An empty field consumes just the separator and
     * leaves the product value unset.
     */
    private Integer unpackSubElement(Product product, SubElement subElement, StringTokenizer tokens, int elementIndex)
            throws AdditionalDataException {
        String separatorStr = String.valueOf(FIELD_SEPARATOR_CODE);
        int lengthFieldSeparator = separatorStr.length();

        Integer result = null;

        if (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.equals(separatorStr)) {
                elementIndex += lengthFieldSeparator;
            } else {
                // Only the amount is read without a prefix digit, matching pack, which writes it
                // with isFractDigitsPrefix false; other sub elements just move the offset.
                switch (subElement) {
                case QUANTITY:
                    product.setQuantity(unpackDouble(token));
                    break;
                case UNIT_PRICE:
                    product.setUnitPrice(unpackDouble(token));
                    break;
                case AMOUNT:
                    product.setAmount(unpackDoubleNorwegianAmount(token));
                    break;
                default:
                    break;
                }

                // The offset counts characters of the field text plus its separator, e.g. 125
                // followed by a backslash advances it by four.
                elementIndex += token.length();
                if (tokens.hasMoreTokens()) {
                    // next token is separator
                    token = tokens.nextToken();
                    if (token.equals(separatorStr) == false) {
                        throw new AdditionalDataException("Token mismatch! Should never have happened");
                    } else {
                        elementIndex += lengthFieldSeparator;
                    }
                }
            }
            result = elementIndex;
        } else {
            throw new AdditionalDataParseException("Product data ends before " + subElement);
        }
        return result;
    }

    // The first digit, x, specifies the number of digits
    // after the decimal point. Following the first digit,
    // the remaining xx...xx represent a numeric value
    // including fraction digits.
    private Double unpackDouble(String in) throws AdditionalDataParseException {
        Double result = null;

        if (in == null) {
            throw new AdditionalDataParseException("null input");
        }
        if (in.length() < 2) {
            throw new AdditionalDataParseException("Double field is too short");
        }

        // A non-digit first character makes Integer.valueOf throw NumberFormatException.
        String numFd = in.substring(0, 1);

        int numFractionalDigits = Integer.valueOf(numFd).intValue();
        if (numFractionalDigits == 0) {
            // Prefix 0 means a whole number, so 03 reads as 3.0.
            result = Double.valueOf(in.substring(1));
        } else {
            String doubleStr = in.substring(1);
            int doubleStrLen = doubleStr.length();

            // Get the offset of the start of the fraction digits
            int fractStartIndex = doubleStrLen - numFractionalDigits;
            // Thrown when the prefix claims more fraction digits than exist, e.g. 312 has only two
            // digits for three fraction places.
            if (fractStartIndex < 0) {
                throw new AdditionalDataParseException("Number of digits '" + numFractionalDigits
                        + "' after the decimal point is invalid");
            }

            String fractStr = doubleStr.substring(fractStartIndex);
            String integerStr = doubleStr.substring(0, fractStartIndex);
            // An empty integer part still parses: 212 gives .12, which is 0.12.
            result = Double.valueOf(integerStr + "." + fractStr);
        }
        return result;
    }

    // The amount value always has two decimals,
    // so there is no prefix digit to read.
    private Double unpackDoubleNorwegianAmount(String in) throws AdditionalDataParseException {

        if (in == null) {
            throw new AdditionalDataParseException("null input");
        }
        if (in.length() < 1) {
            throw new AdditionalDataParseException("Double field is too short");
        }
        
        int numFractionalDigits = NUMBER_DECIMAL_POINTS_IN_PRICE;

        int doubleStrLen = in.length();

        // Get the offset of the start of the fraction digits
        int fractStartIndex = doubleStrLen - numFractionalDigits;
        // A single digit such as 5 cannot hold two fraction digits, so it is rejected.
        if (fractStartIndex < 0) {
            throw new AdditionalDataParseException("Number of digits '" + numFractionalDigits
                    + "' after the decimal point is invalid");
        }

        String fractStr = in.substring(fractStartIndex);
        String integerStr = in.substring(0, fractStartIndex);
        return Double.valueOf(integerStr + "." + fractStr);
    }

    // Optionally prefixes a digit, x, that specifies the number of digits
    // after the decimal point, followed by the numeric value
    // including fraction digits.
    private String packDouble(Double in, int numMandatoryDigitsAfterDp, boolean isFractDigitsPrefix)
            throws AdditionalDataFormatException {
        StringBuffer sb = new StringBuffer();
        String fractStr = "";
        long fractPart = -1;
        long integerPart = 0;

        if (in == null) {
            throw new AdditionalDataFormatException("null input");
        }

        // The integer part is rounded to five fraction digits, as the pattern below rounds the
        // fraction, so 12.999999 gives 13 and not 12.
        integerPart = new BigDecimal(in).setScale(5, RoundingMode.HALF_EVEN).longValue();

        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        // Fixing the separator to '.' keeps the lastIndexOf search below independent of the
        // default locale.
        sym.setDecimalSeparator('.');

        // Writes at most five fraction digits with trailing zeros suppressed and no grouping, so a
        // whole value such as 10.0 has no '.' and fractPart stays -1.
        DecimalFormat df = new DecimalFormat("#.#####", sym);
        String inStr = df.format(in);

        // The last "." is the delimiter
        // for the fraction part.
        int index = inStr.lastIndexOf(".");
        if (index != -1) {
            fractStr = inStr.substring(index + 1);
            fractPart = Long.valueOf(fractStr).longValue();
        }

        if (numMandatoryDigitsAfterDp > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            // Pads or cuts the fraction to exactly the required width: 10.5 gives 50, and 1.239
            // gives 23, so extra digits are cut rather than rounded.
            for (int i = 0; i < numMandatoryDigitsAfterDp; i++) {
                if (i < fractStr.length()) {
                    stringBuffer.append(fractStr.charAt(i));
                }
                else {
                    stringBuffer.append("0");
                }
            }
            fractStr = stringBuffer.toString();
            fractPart = Long.valueOf(fractStr).longValue();
        }
        // With no digits required, a zero fraction is treated as absent and the value is written
        // as a whole number.
        if (fractPart == 0 && numMandatoryDigitsAfterDp < 1) {
            fractPart = -1;
        }


        if (fractPart == -1) {
            if (isFractDigitsPrefix) {
                // The 0 prefix tells unpackDouble that there are no fraction digits.
                sb.append(0);
            }
            sb.append(String.valueOf(integerPart));
        } else {
            if (isFractDigitsPrefix) {
                // The prefix is the number of fraction digits written, at most five here, so it is
                // always a single digit.
                sb.append(String.valueOf(fractStr.length()));
            }
            sb.append(String.valueOf(integerPart));
            // Integer and fraction digits are written with no point between them; the prefix, or
            // the fixed two digits for the amount, tells the reader where to split.
            sb.append(fractStr);
        }

        return sb.toString();
    }

    // ---------------------------- utility
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Shows the service level, the declared count, the products and the number format; the
        // default tax code is not included.
        buffer.append("ProductPackager [").append("serviceLevel=").append(serviceLevel).append(",")
                .append("numberOfProducts=").append(numberOfProducts).append(",").append("listProducts=")
                .append(listProducts).append(",").append("nf=").append(nf).append(",").append(" ]");
        return buffer.toString();
    }
}
