package no.torveto.common.additionaldata.exceptions;

/**
 * Thrown when bytes cannot be parsed into additional data.
 */
public class AdditionalDataParseException extends AdditionalDataException {

    private static final long serialVersionUID = 1L;

    /**
     * Callers can tell parse failures apart from formatting failures by this type.
     */
    public AdditionalDataParseException(String message) {
        super(message);
    }
}
