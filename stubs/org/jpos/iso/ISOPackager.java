package org.jpos.iso;

/**
 * Stand-in for the jPOS interface of this name, written for this project: packs a whole message
 * to bytes and unpacks it again.
 */
public interface ISOPackager {

    byte[] pack(ISOMsg msg) throws ISOException;

    /**
     * Returns the number of bytes the message took.
     */
    int unpack(ISOMsg msg, byte[] b) throws ISOException;
}
