/*
 * Holds per-item settings: an index, a text, three 10-bit fields packed into one int, and a byte
 * of flags. Each packed setter clears only its own bit range before OR-ing in the masked value, so
 * the other two fields keep their values.
 */
package unnamed;

public class BaseSettings
  extends BaseItem
{

  public int index;
  String text;
  // three 10-bit values: level, count and rank
  private int packedBits1;
  private byte flags;

  public BaseSettings() {
    // A new object starts with index -1 and all packed fields at zero.
    index = -1;
    text = null;
    packedBits1 = 0;
    flags = 0;
  }

  public final int getIndex() {
    return index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final String getText() {
    return text;
  }

  public final void setText(String text) {
    this.text = text;
  }

  public final int getLevel() {
    return packedBits1 & 0x3ff;
  }

  public final void setLevel(int level) {
    packedBits1 &= 0xfffffc00;
    // Values above 1023 keep only their low 10 bits, e.g. 1030 is stored as 6.
    packedBits1 |= level & 0x3ff;
  }

  public final int getCount() {
    return packedBits1 >> 10 & 0x3ff;
  }

  public final void setCount(int count) {
    packedBits1 &= 0xfff003ff;
    packedBits1 |= (count & 0x3ff) << 10;
  }

  public final int getRank() {
    return packedBits1 >> 20 & 0x3ff;
  }

  public final void setRank(int rank) {
    // The mask clears bits 20 to 29; bits 30 and 31 are not used by any field.
    packedBits1 &= 0xc00fffff;
    packedBits1 |= (rank & 0x3ff) << 20;
  }

  public final int getFlags() {
    return flags;
  }

  public final void setFlags(int flags) {
    // Only the low 8 bits are kept, and getFlags sign-extends them, so 0x80 reads back as -128.
    this.flags = (byte)flags;
  }
}
