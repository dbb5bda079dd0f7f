package org.jpos.iso;

/**
 * Stand-in for the jPOS class of this name, written for this project: holds the place of a field
 * number that is not used, so packing or unpacking through it is an error.
 */
public class IF_UNUSED extends ISOFieldPackager {

    public IF_UNUSED() {
        super(0, "UNUSED");
    }

    @Override
    public byte[] pack(ISOField field) throws ISOException {
        throw new ISOException("Field " + field.getFieldNumber() + " is not used");
    }

    @Override
    public int unpack(ISOMsg msg, int fieldNumber, byte[] b, int offset) throws ISOException {
        throw new ISOException("Field " + fieldNumber + " is not used");
    }
}
