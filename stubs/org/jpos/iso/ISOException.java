package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project: a field or message that
 * cannot be packed or unpacked in the format of shared/wire-format.md.
 */
public class ISOException extends Exception {

    private static final long serialVersionUID = 1L;

    public ISOException(String message) {
        super(message);
    }
}
