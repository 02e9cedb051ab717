/*
 * Fixed list of up to 256 page items, where count is the next free slot.
 */
package unnamed;

/**
 * アイテムバッファクラス
 */
final class ItemBuffer {

    PageItem[] items = new PageItem[256];
    int count = 0;

    public final void add(PageItem item) {
        this.items[this.count++] = item;
    }
}
