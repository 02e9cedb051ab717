/*
 * Saves downloaded thread data from a ListDialog. Each item index is mapped through the owner's
 * index list to a thread, given the count and offset parsed from the dialog's text, and stored
 * through the app's thread storage while a status message shows. Progress adds the owner's index
 * offset to the mapped value.
 */
package unnamed;

import java.util.Vector;

import w2ch.app.W2Ch;

final class SaveRecordTask extends ListDialog {

    private final ThreadListScreen owner;

    SaveRecordTask(ThreadListScreen parent, BaseScreen screen, Vector urls, Vector extra) {
        super(screen, urls, null);
        owner = parent;
    }

    protected final void advanceProgress(int index) {
        // Example: with an index list of [3, 7] and an offset of 10, index 1 reports progress 17.
        Integer idx = (Integer) ThreadListScreen.getIndexList(owner).elementAt(index);
        owner.updateProgress(ThreadListScreen.getIndexOffset(owner) + idx.intValue());
    }

    protected final boolean saveRecord(int index, byte data[]) {
        Integer src = (Integer) ThreadListScreen.getIndexList(owner).elementAt(index);
        ThreadStorage db = W2Ch.getInstance().getThreadStorage();
        ThreadInfo rec = ThreadListScreen.prepareThread(owner, ThreadListScreen.getThreads(owner)[src.intValue()]);
        // countText and offsetText must parse as decimal integers, or NumberFormatException is
        // thrown before anything is saved.
        rec.count = Integer.parseInt(countText);
        rec.offset = Integer.parseInt(offsetText);
        W2Ch.showStatus("\u30b9\u30ec\u60c5\u5831\u4fdd\u5b58\u4e2d");
        db.save(rec, data);
        W2Ch.clearStatus();
        return true;
    }

    protected final void pauseBeforeSave() {
        // Optional delay taken from the owner's settings; zero means no wait
        int delay = owner.getSettings().getSaveDelay();
        if (delay != 0) {
            W2Ch.beginWait();
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
            W2Ch.endWait();
        }
    }
}
