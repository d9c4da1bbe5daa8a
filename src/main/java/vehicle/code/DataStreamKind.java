/*
 * Declaration order sets the bit slots in DataStreamView, with BRAND above SERIES.
 */
package vehicle.code;

/**
 * The parts of a packed vehicle model number.
 */
public enum DataStreamKind {
    BRAND, SERIES
}
