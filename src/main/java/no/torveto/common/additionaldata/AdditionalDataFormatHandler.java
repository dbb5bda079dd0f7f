package no.torveto.common.additionaldata;

import java.util.Map;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

import org.jpos.iso.ISOPackager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for formatting AdditionalData into byte[] and byte[] into AdditionalData.
 * <p>
 * This class simply handles a mapping between version numbers to corresponding formatter implementations.
 */
public class AdditionalDataFormatHandler implements AdditionalDataFormat {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected ISOPackager additionalDataPackager;
    protected Map<Integer, AdditionalDataFormat> additionalDataFormats;

    /**
     * Setter for injecting the version to format implementation mapping.
     *
     * @param additionalDataFormats the additionalDataFormats to set
     */
    public void setAdditionalDataFormats(Map<Integer, AdditionalDataFormat> additionalDataFormats) {
        this.additionalDataFormats = additionalDataFormats;
    }

    public void setAdditionalDataPackager(ISOPackager additionalDataPackager) {
        this.additionalDataPackager = additionalDataPackager;
    }

    @Override
    public byte[] format(AdditionalData addData) throws AdditionalDataException {
        if (addData == null) {
            logger.debug("no additional data to format, returning null");
            return null;
        }

        // A null map (setter never called) makes this throw NullPointerException rather than
        // return null.
        AdditionalDataFormat dataFormat = additionalDataFormats.get(addData.getVersion());
        if (dataFormat == null) {
            logger.debug("no additional data formatter configured for version {}", addData.getVersion());
            return null;
        }

        // Formatting is fully delegated; the chosen format writes the version itself as field 0.
        return dataFormat.format(addData);
    }

    @Override
    public AdditionalData parse(byte[] additionalData) throws AdditionalDataException {
        if (additionalData == null || additionalData.length == 0) {
            logger.debug("no additional data bytes to parse, returning null");
            return null;
        }

        //First byte will always contain the version
        AdditionalDataFormat dataFormat = additionalDataFormats.get(additionalData[0] & 0xFF);
        if (dataFormat == null) {
            logger.debug("no additional data formatter configured for version {}", additionalData[0] & 0xFF);
            return null;
        }

        // The whole array, including the version byte, is passed on because field 0 of each
        // packager reads it back.
        return dataFormat.parse(additionalData);
    }

}
