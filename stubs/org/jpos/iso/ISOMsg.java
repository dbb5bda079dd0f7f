package org.jpos.iso;

import java.io.PrintStream;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for the jPOS class of this name, written for this project: the fields of one message,
 * packed and unpacked through its packager.
 */
public class ISOMsg {

    private final SortedMap<Integer, ISOField> fields = new TreeMap<>();
    private ISOPackager packager;

    public void setPackager(ISOPackager packager) {
        this.packager = packager;
    }

    public void set(ISOField field) {
        fields.put(field.getFieldNumber(), field);
    }

    public boolean hasField(int fieldNumber) {
        return fields.containsKey(fieldNumber);
    }

    public String getString(int fieldNumber) {
        ISOField field = fields.get(fieldNumber);
        return field == null ? null : field.getString();
    }

    public byte[] getBytes(int fieldNumber) {
        ISOField field = fields.get(fieldNumber);
        return field == null ? null : field.getBytes();
    }

    SortedMap<Integer, ISOField> getFields() {
        return fields;
    }

    public byte[] pack() throws ISOException {
        return packager.pack(this);
    }

    /**
     * Returns the number of bytes the message took, which is less than the input when bytes
     * follow the last field.
     */
    public int unpack(byte[] b) throws ISOException {
        return packager.unpack(this, b);
    }

    /**
     * Prints each field on a line of its own, starting with a line break: its number and value.
     */
    public void dump(PrintStream p, String indent) {
        // jPOS's ISOMsg prints XML-like isomsg and field tags, not these lines.
        for (ISOField field : fields.values()) {
            p.printf("%n%s%d: %s", indent, field.getFieldNumber(), field.getString());
        }
    }
}
