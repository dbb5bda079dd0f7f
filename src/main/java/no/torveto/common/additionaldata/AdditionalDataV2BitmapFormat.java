/*
 * Extends the version 1 mapping between AdditionalData and a jPOS ISOMsg with fields 15 to 17:
 * host responder code, retrieval reference number and the offline additional data flag. In both
 * directions the superclass handles the older fields first, and this class then reads or writes
 * only its own. Versions 3 and later build on this class the same way.
 */
package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;

/**
 * Bitmap format for handling additional data using the jPos project.
 */
public class AdditionalDataV2BitmapFormat extends AdditionalDataV1BitmapFormat implements AdditionalDataFormat {

    @Override
    protected AdditionalData createEmptyAdditionalData() {
        // Records this class creates start as version 2; each later format overrides this with its
        // own number.
        return new AdditionalData(2);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        // Fields 2 to 14 and 62 to 63 come from the superclass; this class only adds 15 to 17.
        super.populateIsoMsg(msg, data);

        if (data.getHostResponderCode() != null) {
            // The code is a single character, sent as a one-character string and read back with
            // charAt(0).
            msg.set(new ISOField(15, String.valueOf(data.getHostResponderCode())));
        }
        if (data.getRetrievalReferenceNumber() != null) {
            msg.set(new ISOField(16, data.getRetrievalReferenceNumber()));
        }
        // The flag is only sent when true, as "1".
        if (data.getHasOfflineAdditionalData()) {
            // False is never written, so when parsing, an absent field leaves the flag as the new
            // record holds it.
            msg.set(new ISOField(17, "1"));
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);

        if (msg.hasField(15)) {
            data.setHostResponderCode(msg.getString(15).charAt(0));
        }
        if (msg.hasField(16)) {
            // Trimmed so that spaces padding the twelve-character field do not end up in the
            // value.
            data.setRetrievalReferenceNumber(msg.getString(16).trim());
        }
        if (msg.hasField(17)) {
            // Any content other than "1" reads as false.
            data.setHasOfflineAdditionalData("1".equals(msg.getString(17)));
        }
    }
}
