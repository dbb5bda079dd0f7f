/*
 * Declares the byte layout of a version 5 additional data record for jPOS's ISOBasePackager. After
 * the version byte and the eight-byte bitmap, fields 2 to 20 match the version 3 table. Field 21
 * is an eight-digit numeric merchant id, field 22 a one-character override type, and field 23 a
 * universal product code of up to 99 characters with a one-byte length prefix. IF_UNUSED
 * placeholders follow from 24 to 61, ahead of the product fields at 62 and 63.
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
 * An ISOPackager for version 5 additional data using the jPos project. It holds the version 7
 * fields up to field 23; the numbers after it are IF_UNUSED up to PRODUCTS ALLOWED and PRODUCT
 * DATA.
 */
public class AdditionalDataV5Packager extends ISOBasePackager {

    /**
     * Index equals field number, so the placeholder count must shrink by exactly one for each
     * field added before it; otherwise the product fields drift off 62 and 63. MERCHANT ID packs
     * its eight digits into four bytes, so 4711 is sent as 00004711. UNIVERSAL PRODUCT CODE is
     * variable length, so a thirteen-character code takes its length byte plus thirteen bytes.
     */
    protected ISOFieldPackager fld[] = {
            new IFB_BINARY(1, "VERSION"),
            new IFB_BITMAP(8, "BIT MAP"),
            new IFB_NUMERIC(8, "TERMINAL ID", true),
            new IFB_NUMERIC(8, "ISSUER ID", true),
            new IFB_NUMERIC(12, "ACQUIRER ID", true),
            new IF_CHAR(8, "OPERATOR ID"),
            new IFB_NUMERIC(10, "SHIFT ID", true),
            new IFB_LLCHAR(25, "TERMINAL REF"),
            new IFB_NUMERIC(6, "MILEAGE", true),
            new IF_CHAR(9, "DRIVER ID"),
            new IF_CHAR(9, "VEHICLE ID"),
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
            new IFA_LLLLLCHAR(99999, "PRODUCT DATA")
    };

    public AdditionalDataV5Packager() {
        super();
        // Runs after super() because fld is assigned only once the superclass constructor has
        // returned; before this line the base packager has no field table.
        setFieldPackager(fld);
    }
}
