package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project:
 * the length as 3 ASCII digits, then the text.
 */
public class IFA_LLLCHAR extends LengthPrefixedChar {

    public IFA_LLLCHAR(int maxLength, String description) {
        super(maxLength, description, 3, false);
    }
}
