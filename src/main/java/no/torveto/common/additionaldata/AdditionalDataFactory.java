package no.torveto.common.additionaldata;

import no.torveto.common.additionaldata.exceptions.AdditionalDataException;

/**
 * Factory for creating instances of AdditionalData from byte arrays.
 */
public class AdditionalDataFactory {

    private final AdditionalDataFormat dataParser;

    public AdditionalDataFactory() {
        // Each factory builds its own handler and packagers, so instances share no parser state.
        dataParser = AdditionalDataUtils.createAdditionalDataFormat();
    }

    /**
     * Will parse the additional data and return an AdditionalData object.
     *
     * @param additionalData The raw additional data
     * @return An AdditionalData object
     * @throws IllegalArgumentException If the additionalData is null or empty, or parsing failed
     */
    public AdditionalData getParsedAdditionalData(byte[] additionalData) throws IllegalArgumentException {
        // Empty input is rejected here, while the handler itself would silently return null for
        // it.
        if (additionalData == null || additionalData.length <= 0) {
            throw new IllegalArgumentException("Additional data is missing");
        }

        // The handler returns null rather than throwing when the first byte names no configured
        // version, so callers can get null here for non-empty input.
        try {
            return dataParser.parse(additionalData);
        } catch (AdditionalDataException ade) {
            throw new IllegalArgumentException("Unable to parse additional data", ade);
        }

    }
}
