package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project:
 * one length byte in BCD, then the text.
 */
public class IFB_LLCHAR extends LengthPrefixedChar {

    public IFB_LLCHAR(int maxLength, String description) {
        super(maxLength, description, 2, true);
    }
}
