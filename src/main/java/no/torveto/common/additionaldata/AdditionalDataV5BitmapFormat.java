/*
 * Adds merchant id, override transaction type and universal product code as fields 21 to 23 on top
 * of the version 3 mapping between AdditionalData and a jPOS ISOMsg. Fields of earlier versions
 * come from the superclasses, which run first in both directions. A field is written only when its
 * value is non-null, and read only when the message has it.
 */
package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;

/**
 * Bitmap format for handling additional data using the jPos project.
 */
public class AdditionalDataV5BitmapFormat extends AdditionalDataV3BitmapFormat implements AdditionalDataFormat {

    @Override
    protected AdditionalData createEmptyAdditionalData() {
        // Records this class creates start as version 5.
        return new AdditionalData(5);
    }

    @Override
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        // Fields 2 to 20 and 62 to 63 come from the superclasses; this class only adds 21 to 23.
        super.populateIsoMsg(msg, data);

        if (data.getMerchantId() != null) {
            // A merchant id of 4711 goes out as "4711", and Integer.valueOf reads it back as 4711
            // even if it returns zero-padded to eight digits.
            msg.set(new ISOField(21, String.valueOf(data.getMerchantId())));
        }
        if (data.getOverrideTransactionType() != null) {
            // The enum travels as its one-character code.
            msg.set(new ISOField(22, String.valueOf(data.getOverrideTransactionType().code())));
        }
        if (data.getUniversalProductCode() != null) {
            msg.set(new ISOField(23, data.getUniversalProductCode()));
        }
    }

    @Override
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);

        if (msg.hasField(21)) {
            data.setMerchantId(Integer.valueOf(msg.getString(21)));
        }
        if (msg.hasField(22)) {
            // convert throws AdditionalDataException for a character no constant uses, such as
            // '8', so one unknown code fails the whole parse rather than leaving the field empty.
            data.setOverrideTransactionType(AdditionalData.OverrideTransactionType.convert(msg.getString(22).charAt(0)));
        }
        if (msg.hasField(23)) {
            // Stored exactly as unpacked; the packager field allows up to 99 characters.
            data.setUniversalProductCode(msg.getString(23));
        }
    }
}
