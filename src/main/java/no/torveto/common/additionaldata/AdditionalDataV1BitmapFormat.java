/*
 * Converts between AdditionalData objects and jPos bitmap messages for version 1, and is the base
 * of the later versions. format copies set fields into an ISOMsg and packs it with the injected
 * packager. parse unpacks bytes into an ISOMsg and copies its fields back. Subclasses override
 * populateIsoMsg and populateAdditionalData, calling super first, to add their own field numbers.
 * They override createEmptyAdditionalData to fix the version. Product data in field 63 is encoded
 * and decoded by a ProductPackager, and its raw bytes are kept so that a parsed message can be
 * re-formatted unchanged.
 */
package no.torveto.common.additionaldata;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOBinaryField;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base bitmap format for handling additional data using the jPos project.
 */
public class AdditionalDataV1BitmapFormat implements AdditionalDataFormat {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Must be set before format or parse is called; both hand it to the ISOMsg, and unpack and
     * pack depend on its field layout.
     */
    protected ISOPackager additionalDataPackager;
    /**
     * Passed to every ProductPackager created here, when packing and when unpacking.
     */
    private String defaultProductTaxCode = "0";

    public void setAdditionalDataPackager(ISOPackager packager) {
        this.additionalDataPackager = packager;
    }

    /**
     * See {@link ProductPackager#setDefaultProductTaxCode(String)} for details.
     * Default product tax code is 0.
     *
     * @param defaultProductTaxCode the defaultProductTaxCode to set
     */
    public void setDefaultProductTaxCode(String defaultProductTaxCode) {
        this.defaultProductTaxCode = defaultProductTaxCode;
    }

    @Override
    public byte[] format(AdditionalData addData) throws AdditionalDataException {
        try {
            //if addData == empty additionalData, then return null
            AdditionalData emptyAddData = createEmptyAdditionalData();
            // The comparison uses AdditionalData.equals against a fresh object of this format's
            // version. An object that equals that empty instance is therefore formatted as null
            // instead of as a message that holds only the version.
            if (!addData.equals(emptyAddData)) {
                ISOMsg isoMessage = new ISOMsg();

                populateIsoMsg(isoMessage, addData);

                // The packager is attached only after all fields are set; pack uses it to encode
                // the bitmap and each field.
                isoMessage.setPackager(additionalDataPackager);
                return isoMessage.pack();

            } else {
                logger.debug("no additional data to format, returning null");
                return null;
            }

        } catch (ISOException isoe) {
            throw new AdditionalDataException("Failed formatting additional data", isoe);
        }

    }

    @Override
    public AdditionalData parse(byte[] additionalData) throws AdditionalDataException {
        try {

            ISOMsg inMsg = new ISOMsg();
            inMsg.setPackager(additionalDataPackager);

            // unpack returns the number of bytes consumed. Trailing bytes left over are only
            // logged as a warning and do not fail the parse.
            int used = inMsg.unpack(additionalData);
            if (used != additionalData.length) {
                logger.warn("Only unpacked " + used + " out of " + additionalData.length);
            }
            log("Parsed additional data: ", inMsg);

            // The object starts at the subclass's version; populateAdditionalData then overwrites
            // the version with the value read from field 0.
            AdditionalData addData = createEmptyAdditionalData();
            populateAdditionalData(inMsg, addData);

            return addData;

        } catch (ISOException isoe) {
            throw new AdditionalDataException("Failed parsing additional data", isoe);
        }

    }

    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        // Field 0 is a single raw byte holding the version; the cast keeps only the low 8 bits, so
        // version 7 is written as 0x07, which the handler later reads back as the lookup key.
        msg.set(new ISOBinaryField(0, new byte[]{(byte) data.getVersion()}));

        // Primitive numeric values are sent only when positive; a zero terminal id is left out and
        // stays at its default after parsing.
        if (data.getTerminalId() > 0) {
            msg.set(new ISOField(2, String.valueOf(data.getTerminalId())));
        }
        // The null check comes before the comparison because the boxed Integer would throw on
        // unboxing when null.
        if (data.getIssuerId() != null && data.getIssuerId() > 0) {
            msg.set(new ISOField(3, String.valueOf(data.getIssuerId())));
        }
        if (data.getAcquirerId() != null && data.getAcquirerId() > 0) {
            msg.set(new ISOField(4, String.valueOf(data.getAcquirerId())));
        }
        if (data.getOperatorId() != null) {
            msg.set(new ISOField(5, data.getOperatorId()));
        }
        if (data.getShiftId() > 0) {
            msg.set(new ISOField(6, String.valueOf(data.getShiftId())));
        }
        if (data.getTerminalRef() != null) {
            msg.set(new ISOField(7, data.getTerminalRef()));
        }
        if (data.getMileage() > 0) {
            msg.set(new ISOField(8, String.valueOf(data.getMileage())));
        }
        if (data.getDriverId() != null) {
            msg.set(new ISOField(9, data.getDriverId()));
        }
        if (data.getVehicleId() != null) {
            msg.set(new ISOField(10, data.getVehicleId()));
        }
        if (data.getVehicleIdEntryMode() != null) {
            msg.set(new ISOField(11, String.valueOf(data.getVehicleIdEntryMode().code())));
        }
        if (data.getSecondCardTrack2() != null) {
            msg.set(new ISOField(12, data.getSecondCardTrack2()));
        }
        if (data.getBonusCardPan() != null) {
            msg.set(new ISOField(13, data.getBonusCardPan()));
        }
        if (data.getCardTypeCode() != null) {
            msg.set(new ISOField(14, data.getCardTypeCode()));
        }

        if (data.getProductsAllowed() != null) {
            msg.set(new ISOField(62, data.getProductsAllowed()));
        }

        //If we already packed or if we unpacked it, then use what ever is bytes (in order to preserve the
        //original header). Else populate the data using a ProductPackager
        if (data.getProductsAsBytes() != null && data.getProductsAsBytes().length > 0) {
            // Raw product bytes from an earlier parse take priority over the product list. They
            // are turned into a String with the platform charset, which mirrors the getBytes call
            // in populateAdditionalData.
            msg.set(new ISOField(63, new String(data.getProductsAsBytes())));
        } else {
            if (data.getProducts() != null && data.getProducts().size() > 0) {
                ProductPackager prodPackager = new ProductPackager();
                prodPackager.setDefaultProductTaxCode(defaultProductTaxCode);

                // The packager receives copies made by the Product copy constructor, so packing
                // cannot alter the caller's products.
                ArrayList<Product> products = new ArrayList<>(data.getProducts().size());
                for (Product product : data.getProducts()) {
                    products.add(new Product(product)); //for deep clone
                }
                prodPackager.setProducts(products);

                prodPackager.setServiceLevel(data.getServiceLevel());

                //Set the number of products. If we have a value in data then use that, else use
                //number of actual products.
                if (data.getNumProducts() > 0) {
                    // An explicit count wins; for example numProducts 0 with three products sends
                    // 3, while numProducts 5 with three products sends 5.
                    prodPackager.setNumberOfProducts(data.getNumProducts());
                } else {
                    prodPackager.setNumberOfProducts(data.getProducts().size());
                }

                byte[] prod = prodPackager.pack();
                msg.set(new ISOField(63, new String(prod)));
            }
        }
    }

    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        // jPos returns a binary field as a hex string, so it is parsed in base 16; a version byte
        // of 0x0A arrives as "0A" and becomes 10.
        data.setVersion(Integer.parseInt(msg.getString(0), 16));

        if (msg.hasField(2)) {
            data.setTerminalId(Integer.parseInt(msg.getString(2)));
        }
        if (msg.hasField(3)) {
            data.setIssuerId(Integer.parseInt(msg.getString(3)));
        }
        if (msg.hasField(4)) {
            data.setAcquirerId(Integer.parseInt(msg.getString(4)));
        }
        if (msg.hasField(5)) {
            // The operator, driver and vehicle fields are fixed-length character fields, so trim
            // removes the padding added to shorter values.
            data.setOperatorId(msg.getString(5).trim());
        }
        if (msg.hasField(6)) {
            data.setShiftId(Integer.parseInt(msg.getString(6)));
        }
        if (msg.hasField(7)) {
            data.setTerminalRef(msg.getString(7));
        }
        if (msg.hasField(8)) {
            data.setMileage(Integer.parseInt(msg.getString(8)));
        }
        if (msg.hasField(9)) {
            data.setDriverId(msg.getString(9).trim());
        }
        if (msg.hasField(10)) {
            data.setVehicleId(msg.getString(10).trim());
        }
        if (msg.hasField(11)) {
            // Only the first character of the one-character field is converted into the entry mode
            // enum.
            data.setVehicleIdEntryMode(AdditionalData.VehicleIdentityEntryMode.convert(msg.getString(11).charAt(0)));
        }
        if (msg.hasField(12)) {
            // Every 'B' becomes ';' and every 'F' becomes '?' in the second card track and bonus
            // card PAN; this mapping is not reversed in populateIsoMsg.
            data.setSecondCardTrack2(replaceSpecialTrackChars(msg.getString(12)));
        }
        if (msg.hasField(13)) {
            data.setBonusCardPan(replaceSpecialTrackChars(msg.getString(13)));
        }
        if (msg.hasField(14)) {
            data.setCardTypeCode(msg.getString(14));
        }

        if (msg.hasField(62)) {
            data.setProductsAllowed(msg.getString(62));
        }

        if (msg.hasField(63)) {
            ProductPackager prodPackager = new ProductPackager();
            //Default will be 0.
            prodPackager.setDefaultProductTaxCode(defaultProductTaxCode);
            // The field is converted back to bytes with the platform charset; the same array is
            // unpacked and also stored as productsAsBytes.
            byte[] products = msg.getString(63).getBytes();
            prodPackager.unPack(products);
            data.setServiceLevel(prodPackager.getServiceLevel());
            data.setNumProducts(prodPackager.getNumberOfProducts());

            ArrayList<Product> list = new ArrayList<>(prodPackager.getProducts().size());
            for (Product product : prodPackager.getProducts()) {
                list.add(new Product(product)); //deep clone
            }
            data.setProducts(list);
            // Keeping the raw bytes makes a later format write field 63 exactly as received
            // instead of rebuilding it from the product list.
            data.setProductsAsBytes(products);
        }

    }

    /**
     * The message is dumped into a buffer only when debug logging is enabled, which avoids the
     * cost of the dump otherwise.
     */
    private void log(String msg, ISOMsg iso) {
        if (logger.isDebugEnabled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream p = new PrintStream(out);
            iso.dump(p, " ");
            logger.debug(msg + out.toString());
        }
    }

    private String replaceSpecialTrackChars(String srcTrack) {
        String destTrack = srcTrack;
        destTrack = destTrack.replace('B', ';');
        destTrack = destTrack.replace('F', '?');
        return destTrack;
    }

    /**
     * The version given here decides both what format treats as empty and the starting version of
     * a parsed object; subclasses override it.
     */
    protected AdditionalData createEmptyAdditionalData() {
        return new AdditionalData(1);
    }

}
