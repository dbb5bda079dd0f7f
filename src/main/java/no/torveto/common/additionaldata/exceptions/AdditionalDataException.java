package no.torveto.common.additionaldata.exceptions;

/**
 * Thrown when additional data cannot be formatted or parsed.
 */
public class AdditionalDataException extends Exception {

    /**
     * The exception is checked, so every format and parse caller must handle or declare it.
     */
    private static final long serialVersionUID = 1L;

    public AdditionalDataException(String message) {
        super(message);
    }

    /**
     * The underlying failure is kept as the cause.
     */
    public AdditionalDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
