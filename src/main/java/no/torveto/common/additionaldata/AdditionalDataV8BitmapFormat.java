/*
 * Adds version 8 fields 33 to 35 on top of the version 7 format. Each direction calls the parent
 * first, then handles the preferred AID flag, the number of AIDs and the split payment flag. The
 * two flags are single bytes where 0x01 means true, and the AID count is a decimal string.
 */
package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOBinaryField;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;

/**
 * Bitmap format for handling additional data using the jPos project.
 */
public class AdditionalDataV8BitmapFormat extends AdditionalDataV7BitmapFormat implements AdditionalDataFormat {

    @Override
    protected AdditionalData createEmptyAdditionalData() {
        // Parsed objects, and the empty object that format compares against, use version 8.
        return new AdditionalData(8);
    }

    @Override
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        super.populateIsoMsg(msg, data);

        if (data.isPreferredAidOverridden() != null) {
            // Left out when null; true is written as 0x01 and false as 0x00.
            msg.set(new ISOBinaryField(33, new byte[]{(byte) (data.isPreferredAidOverridden() ? 0x01 : 0x00)}));
        }
        if (data.getNumberOfAids() != null) {
            // String concatenation writes the count in decimal, so 3 becomes "3".
            msg.set(new ISOField(34, "" + data.getNumberOfAids()));
        }
        if (data.isSplitPayment() != null) {
            msg.set(new ISOBinaryField(35, new byte[]{(byte) (data.isSplitPayment() ? 0x01 : 0x00)}));
        }
    }

    @Override
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);

        if (msg.hasField(33)) {
            data.setPreferredAidOverridden(msg.getBytes(33)[0] == 0x01);
        }
        if (msg.hasField(34)) {
            // A non-numeric value throws NumberFormatException, which parse does not catch,
            // because it wraps only ISOException.
            data.setNumberOfAids(Integer.valueOf(msg.getString(34)));
        }
        if (msg.hasField(35)) {
            // Any byte other than 0x01 reads as false.
            data.setSplitPayment(msg.getBytes(35)[0] == 0x01);
        }
    }

}
