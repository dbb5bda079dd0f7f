package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

/**
 * Formats AdditionalData into bytes and parses bytes back into AdditionalData.
 */
public interface AdditionalDataFormat {

    /**
     * The tested implementation puts the version in byte 0 and returns null when nothing is set.
     */
    byte[] format(AdditionalData addData) throws AdditionalDataException;

    AdditionalData parse(byte[] additionalData) throws AdditionalDataException;
}
