/*
 * Reads and writes version 9 Additional Data by reusing every step of the V8 bitmap format,
 * changing only the version given to new AdditionalData objects.
 */
package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

/**
 * Additional Data version 9 format; reuses the V8 bitmap handling and only changes the version number.
 */
public class AdditionalDataV9BitmapFormat extends AdditionalDataV8BitmapFormat implements AdditionalDataFormat {


    @Override
    protected AdditionalData createEmptyAdditionalData() {
        return new AdditionalData(9);
    }

    @Override
    protected void populateIsoMsg(ISOMsg msg, AdditionalData data) throws AdditionalDataException, ISOException {
        // Both populate overrides only delegate to V8, so field mapping in either direction
        // matches V8; version 9 specific handling would belong in these overrides.
        super.populateIsoMsg(msg, data);
    }

    @Override
    protected void populateAdditionalData(ISOMsg msg, AdditionalData data) throws AdditionalDataException {
        super.populateAdditionalData(msg, data);
    }
}
