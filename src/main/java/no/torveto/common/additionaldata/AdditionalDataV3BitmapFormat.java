/*
 * Adds the VAT, cashback and tip amounts as fields 18 to 20 on top of the version 2 mapping
 * between AdditionalData and a jPOS ISOMsg. Amounts travel as decimal digit strings and are read
 * back with Long.parseLong. Fields of earlier versions are left to the superclasses, which run
 * first in both directions.
 */
package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;

/**
 * Bitmap format for handling additional data using the jPos project.
 */
public class AdditionalDataV3BitmapFormat extends AdditionalDataV2BitmapFormat implements AdditionalDataFormat {

    @Override
    protected AdditionalData createEmptyAdditionalData() {
        // Records this class creates start as version 3.
        return new AdditionalData(3);
    }

    @Override
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        // Fields 2 to 17 and 62 to 63 come from the superclasses; this class only adds 18 to 20.
        super.populateIsoMsg(msg, data);

        // Only positive amounts are written, so zero or a negative amount never reaches the bytes,
        // and on parsing the field stays as the new record holds it.
        if (data.getVat() > 0) {
            // For example, 2500 becomes "2500", and the twelve-digit field pads it to
            // 000000002500. Long.parseLong returns 2500 whether or not the leading zeros survive
            // unpacking.
            msg.set(new ISOField(18, String.valueOf(data.getVat())));
        }
        if (data.getCashBackAmount() > 0) {
            msg.set(new ISOField(19, String.valueOf(data.getCashBackAmount())));
        }
        if (data.getTipAmount() > 0) {
            msg.set(new ISOField(20, String.valueOf(data.getTipAmount())));
        }
    }

    @Override
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);

        if (msg.hasField(18)) {
            // A value wider than the field's twelve digits cannot have been packed, so each field
            // fits a long.
            data.setVat(Long.parseLong(msg.getString(18)));
        }
        if (msg.hasField(19)) {
            data.setCashBackAmount(Long.parseLong(msg.getString(19)));
        }
        if (msg.hasField(20)) {
            data.setTipAmount(Long.parseLong(msg.getString(20)));
        }
    }
}
