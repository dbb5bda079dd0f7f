/*
 * Adds the authorization reference number and terminal version as fields 24 and 25 on top of the
 * version 5 mapping between AdditionalData and a jPOS ISOMsg. Earlier fields are left to the
 * superclasses, which run first when populating in either direction. Each new field is written
 * only when non-null and read only when present.
 */
package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;

/**
 * Bitmap format for handling additional data using the jPos project.
 */
public class AdditionalDataV6BitmapFormat extends AdditionalDataV5BitmapFormat implements AdditionalDataFormat {

    @Override
    protected AdditionalData createEmptyAdditionalData() {
        // Records this class creates start as version 6.
        return new AdditionalData(6);
    }

    @Override
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        // Fields 2 to 23 and 62 to 63 come from the superclasses; this class only adds 24 and 25.
        super.populateIsoMsg(msg, data);

        if (data.getAuthorizationReferenceNumber() != null) {
            // The field holds eighteen digits, so a reference such as 123456789012345678 fills it
            // exactly; Long.valueOf reads it back.
            msg.set(new ISOField(24, String.valueOf(data.getAuthorizationReferenceNumber())));
        }
        if (data.getTerminalVersion() != null) {
            // Free text, such as "2.1.0", of up to 99 characters, sent and read unchanged.
            msg.set(new ISOField(25, data.getTerminalVersion()));
        }
    }

    @Override
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);

        if (msg.hasField(24)) {
            data.setAuthorizationReferenceNumber(Long.valueOf(msg.getString(24)));
        }
        if (msg.hasField(25)) {
            data.setTerminalVersion(msg.getString(25));
        }
    }
}
