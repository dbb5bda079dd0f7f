package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project: the bitmap of field 1, as
 * raw bytes; ISOBasePackager sets and reads its bits.
 */
public class IFB_BITMAP extends IFB_BINARY {

    public IFB_BITMAP(int length, String description) {
        super(length, description);
    }
}
