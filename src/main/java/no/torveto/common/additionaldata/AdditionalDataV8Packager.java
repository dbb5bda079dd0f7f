/*
 * Defines the field layout jPOS uses to pack and unpack version 8 Additional Data. Each array
 * position is a field number: position 0 holds a one-byte version, position 1 an eight-byte binary
 * bitmap, and later positions hold the data fields. The constructor hands the array to
 * ISOBasePackager, after which an ISOMsg using this packager can be packed to or unpacked from
 * bytes.
 */
package no.torveto.common.additionaldata;

import org.jpos.iso.IFA_LLLCHAR;
import org.jpos.iso.IFA_LLLLLCHAR;
import org.jpos.iso.IFB_BINARY;
import org.jpos.iso.IFB_BITMAP;
import org.jpos.iso.IFB_LLCHAR;
import org.jpos.iso.IFB_NUMERIC;
import org.jpos.iso.IF_CHAR;
import org.jpos.iso.IF_UNUSED;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOFieldPackager;

/**
 * Packager for Additional Data V8
 */
public class AdditionalDataV8Packager extends ISOBasePackager {

    /**
     * Field numbers follow array position, so SPLIT PAYMENT is field 35, and the 26 IF_UNUSED
     * placeholders fill 36 to 61 to keep PRODUCTS AllOWED at 62 and PRODUCT DATA at 63; adding or
     * removing any entry shifts every later number. IFB_NUMERIC fields are packed BCD at two
     * digits per byte, so MILEAGE takes 3 bytes. IFB_LLCHAR fields carry a one-byte BCD length
     * prefix, while the two product fields carry 3- and 5-digit ASCII length prefixes.
     */
    protected ISOFieldPackager[] fld = {
            new IFB_BINARY(1, "VERSION"),
            new IFB_BITMAP(8, "BIT MAP"),
            new IFB_NUMERIC(8, "TERMINAL ID", true),
            new IFB_NUMERIC(8, "ISSUER ID", true),
            new IFB_NUMERIC(12, "ACQUIRER ID", true),
            new IF_CHAR(8, "OPERATOR ID"),
            new IFB_NUMERIC(10, "SHIFT ID", true),
            new IFB_LLCHAR(25,"TERMINAL REF"),
            new IFB_NUMERIC(6, "MILEAGE", true),
            new IF_CHAR(9, "DRIVER ID"),
            new IF_CHAR(12, "VEHICLE ID"),
            new IF_CHAR(1, "VEHICLE ID ENTRY MODE"),
            new IFB_LLCHAR(40, "TRACK 2 FOR SECOND CARD"),
            new IFB_LLCHAR(19, "BONUS CARD PAN"),
            new IFB_LLCHAR(10, "CARD TYPE CODE"),
            new IF_CHAR(1, "HOST RESPONDER CODE"),
            new IF_CHAR(12, "RETRIEVAL REFERENCE NUMBER"),
            new IF_CHAR(1, "TX HAS OFFLINE ADDITIONAL DATA"),
            new IFB_NUMERIC(12, "VAT", true),
            new IFB_NUMERIC(12, "CASHBACK AMOUNT", true),
            new IFB_NUMERIC(12, "TIP AMOUNT", true),
            new IFB_NUMERIC(8, "MERCHANT ID", true),
            new IF_CHAR(1, "OVERRIDE TRANSACTION TYPE"),
            new IFB_LLCHAR(99, "UNIVERSAL PRODUCT CODE"),
            new IFB_NUMERIC(18, "AUTHORIZATION REFERENCE", true),
            new IFB_LLCHAR(99, "TERMINAL VERSION"),
            new IFB_LLCHAR(99, "CARD TOKEN"),
            new IFB_LLCHAR(14, "NFC PDI"),

            new IFB_LLCHAR(20, "MSISDN"),



            new IFB_BINARY(1, "P-44Version"),
            new IFB_BINARY(1, "GAMBLING TRANSACTION"),
            new IFB_BINARY(1, "INITIAL RECURRING"),
            new IF_CHAR(1, "ACTUAL CVM"),
            new IFB_BINARY(1, "Merchant preferred AID overridden"),
            new IFB_NUMERIC(2, "Number of AIDs on chip", true),
            new IFB_BINARY(1,  "SPLIT PAYMENT"),

            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),

            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),

            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),
            new IF_UNUSED(),

            new IF_UNUSED(),
            new IF_UNUSED(),




            new IFA_LLLCHAR(999, "PRODUCTS AllOWED"),
            new IFA_LLLLLCHAR(99999, "PRODUCT DATA"),
    };

    public AdditionalDataV8Packager() {
        super();
        // fld is filled by its field initializer, which runs as soon as super() returns, so the
        // complete table is already in place when it is registered here.
        setFieldPackager(fld);
    }
}
