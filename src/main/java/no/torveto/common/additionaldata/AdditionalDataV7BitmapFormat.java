/*
 * Adds version 7 fields 26 to 32 on top of the version 6 format. Each direction calls the parent
 * first, so all earlier fields are handled, then sets or reads the new fields. Fields 26 to 28 are
 * plain strings. Fields 29 to 31 are single raw bytes, and field 32 is one character.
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
public class AdditionalDataV7BitmapFormat extends AdditionalDataV6BitmapFormat implements AdditionalDataFormat {

    @Override
    protected AdditionalData createEmptyAdditionalData() {
        // Marks parsed objects, and the empty object that format compares against, as version 7.
        return new AdditionalData(7);
    }

    @Override
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        super.populateIsoMsg(msg, data);

        if (data.getCardToken() != null) {
            msg.set(new ISOField(26, data.getCardToken()));
        }
        if (data.getNfcPdi() != null) {
            msg.set(new ISOField(27, data.getNfcPdi()));
        }
        if (data.getMsisdn() != null) {
            msg.set(new ISOField(28, data.getMsisdn()));
        }
        if (data.getP44Version() != null) {
            // Only the low 8 bits of the version are kept, so values above 255 wrap.
            msg.set(new ISOBinaryField(29, new byte[]{data.getP44Version().byteValue()}));
        }
        // A null Boolean means the flag is absent and the field is left out; true is written as
        // 0x01 and false as 0x00.
        if (data.isGamblingTransaction() != null) {
            msg.set(new ISOBinaryField(30, new byte[]{(byte) (data.isGamblingTransaction() ? 0x01 : 0x00)}));
        }
        if (data.isInitialRecurring() != null) {
            msg.set(new ISOBinaryField(31, new byte[]{(byte) (data.isInitialRecurring() ? 0x01 : 0x00)}));
        }
        if (data.getActualCvm() != null) {
            msg.set(new ISOField(32, String.valueOf(data.getActualCvm())));
        }
    }

    @Override
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);

        if (msg.hasField(26)) {
            data.setCardToken(msg.getString(26));
        }
        if (msg.hasField(27)) {
            data.setNfcPdi(msg.getString(27));
        }
        if (msg.hasField(28)) {
            data.setMsisdn(msg.getString(28));
        }
        if (msg.hasField(29)) {
            // The binary field comes back as a hex string, so it is parsed in base 16; a byte of
            // 0x2C reads as "2C" and becomes 44.
            data.setP44Version(Integer.parseInt(msg.getString(29), 16));
        }
        if (msg.hasField(30)) {
            // Only the byte 0x01 reads as true; any other value, including 0x00, reads as false.
            data.setGamblingTransaction(msg.getBytes(30)[0] == 0x01);
        }
        if (msg.hasField(31)) {
            data.setInitialRecurring(msg.getBytes(31)[0] == 0x01);
        }
        if (msg.hasField(32)) {
            // Only the first character of the field is kept as the actual CVM.
            data.setActualCvm(msg.getString(32).charAt(0));
        }
    }
}
