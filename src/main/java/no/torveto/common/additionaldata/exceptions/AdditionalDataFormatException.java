package no.torveto.common.additionaldata.exceptions;

/**
 * Thrown when additional data cannot be formatted into bytes.
 */
public class AdditionalDataFormatException extends AdditionalDataException {

    private static final long serialVersionUID = 1L;

    /**
     * Callers can tell formatting failures apart from parse failures by this type.
     */
    public AdditionalDataFormatException(String message) {
        super(message);
    }
}
