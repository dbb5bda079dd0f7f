package org.jpos.iso;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the jPOS class of this name, written for this project: packs a message as its
 * field 0, a bitmap as field 1, and each present field after it in ascending number, through the
 * field packager at that index (shared/wire-format.md).
 */
public abstract class ISOBasePackager implements ISOPackager {

    private ISOFieldPackager[] fld = new ISOFieldPackager[0];

    public void setFieldPackager(ISOFieldPackager[] fld) {
        this.fld = fld;
    }

    @Override
    public byte[] pack(ISOMsg msg) throws ISOException {
        byte[] bitmap = new byte[getFieldPackager(1).getLength()];
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (ISOField field : msg.getFields().tailMap(2).values()) {
            int n = field.getFieldNumber();
            if (n > bitmap.length * 8) {
                throw new ISOException("Field " + n + " does not fit in the bitmap");
            }
            bitmap[(n - 1) / 8] |= 0x80 >>> ((n - 1) % 8);
            fields.writeBytes(getFieldPackager(n).pack(field));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(getFieldPackager(0).pack(msg.getFields().get(0)));
        out.writeBytes(getFieldPackager(1).pack(new ISOBinaryField(1, bitmap)));
        out.writeBytes(fields.toByteArray());
        return out.toByteArray();
    }

    @Override
    public int unpack(ISOMsg msg, byte[] b) throws ISOException {
        int offset = getFieldPackager(0).unpack(msg, 0, b, 0);
        offset += getFieldPackager(1).unpack(msg, 1, b, offset);
        byte[] bitmap = msg.getBytes(1);
        // In this stub bit 1 is skipped and is never set. jPOS instead sets it when a field above
        // 64 is present and reads it as the flag for a secondary bitmap.
        for (int n = 2; n <= bitmap.length * 8; n++) {
            if ((bitmap[(n - 1) / 8] & (0x80 >>> ((n - 1) % 8))) != 0) {
                offset += getFieldPackager(n).unpack(msg, n, b, offset);
            }
        }
        return offset;
    }

    private ISOFieldPackager getFieldPackager(int fieldNumber) throws ISOException {
        if (fieldNumber >= fld.length) {
            throw new ISOException("No packager for field " + fieldNumber);
        }
        return fld[fieldNumber];
    }
}
