/*
 * A record with an id, a name, a byte level and three 10-bit values packed into one int. Value A
 * sits in bits 0–9, B in bits 10–19 and C in bits 20–29.
 */
package unnamed;

public class PostData
extends BaseItem
{
    public int id = -1;
    String name = null;
    private int flags = 0;
    private byte level = 0;

    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        id = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    public final int getFlagA() {
        return flags & 0x3FF;
    }

    public final void setFlagA(int value) {
        // -1024 is ~0x3FF, so only bits 0–9 are cleared. Inputs are cut to their low ten bits, so
        // 1500 is stored as 476.
        flags &= -1024;
        flags |= value & 0x3FF;
    }

    public final int getFlagB() {
        return flags >> 10 & 0x3FF;
    }

    public final void setFlagB(int value) {
        // -1047553 is ~(0x3FF << 10), which clears just bits 10–19 before the shifted value is
        // OR-ed in.
        flags &= -1047553;
        flags |= (value & 0x3FF) << 10;
    }

    public final int getFlagC() {
        return flags >> 20 & 0x3FF;
    }

    public final void setFlagC(int value) {
        // -1072693249 is ~(0x3FF << 20), which clears just bits 20–29.
        flags &= -1072693249;
        flags |= (value & 0x3FF) << 20;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int value) {
        // The cast keeps the low eight bits only, so 200 is read back as -56.
        level = (byte)value;
    }
}
