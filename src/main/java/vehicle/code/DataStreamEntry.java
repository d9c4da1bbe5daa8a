/*
 * Immutable pair of a kind and an int value; DataStreamView.encode keeps only the value's low 16
 * bits.
 */
package vehicle.code;

/**
 * One part of a packed vehicle model number.
 */
public class DataStreamEntry {
    private final DataStreamKind kind;
    private final int value;

    public DataStreamEntry(DataStreamKind kind, int value) {
        this.kind = kind;
        this.value = value;
    }

    public DataStreamKind getKind() {
        return kind;
    }

    public int getValue() {
        return value;
    }
}
