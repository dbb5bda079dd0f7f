package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project:
 * the length as 5 ASCII digits, then the text.
 */
public class IFA_LLLLLCHAR extends LengthPrefixedChar {

    public IFA_LLLLLCHAR(int maxLength, String description) {
        super(maxLength, description, 5, false);
    }
}
