/*
 * encode ORs each entry's masked value into its kind's slot; decode reads every slot back, zero
 * where nothing was stored.
 */
package vehicle.code;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Packs and unpacks a vehicle model number: each kind takes 16 bits, in the order of
 * DataStreamKind, the first kind in the highest bits used.
 */
public class DataStreamView {
    private static final int BITS = 16;
    private static final long MASK = (1L << BITS) - 1;

    private static int shift(DataStreamKind kind) {
        // With two kinds, BRAND shifts by 16 and SERIES by 0, so brand 3 and series 7 pack to
        // 196615.
        return (DataStreamKind.values().length - 1 - kind.ordinal()) * BITS;
    }

    public static Map<DataStreamKind, Integer> decode(long model) {
        Map<DataStreamKind, Integer> map = new EnumMap<DataStreamKind, Integer>(DataStreamKind.class);
        for (DataStreamKind kind : DataStreamKind.values()) {
            map.put(kind, (int) ((model >> shift(kind)) & MASK));
        }
        return map;
    }

    public static long encode(List<DataStreamEntry> entries) {
        long model = 0;
        for (DataStreamEntry entry : entries) {
            // 70000 is stored as 4464; two entries of one kind are ORed together rather than the
            // second replacing the first.
            model |= (entry.getValue() & MASK) << shift(entry.getKind());
        }
        return model;
    }
}
