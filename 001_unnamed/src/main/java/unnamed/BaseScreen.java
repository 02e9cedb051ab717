/*
 * Turns a markup string with control characters into a token vector of text runs, links and form
 * controls, keeps each control's state in a table keyed by id, and has pageList wrap the tokens
 * into lines of the display width. Key handling moves the focus, cycles selects, toggles boxes,
 * starts text input and scrolls; each change to a control's state relabels the tokens and lays
 * them out again. renderTo paints the visible lines from the top line, then any progress or status
 * box, the pointer cross and an open dialog. Static methods read and write display and input
 * settings stored under named keys.
 */
package unnamed;

import com.nttdocomo.net.URLDecoder;
import com.nttdocomo.opt.ui.PointingDevice;
import com.nttdocomo.system.ApplicationStore;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * A screen showing form markup (see CanvasPainter): parses it into items and controls, lays them
 * out in lines, moves the focus with the keys and shows dialogs over itself.
 */
public class BaseScreen extends GameState implements PointerScreen {

    /**
     * Left inset in pixels added to every item's x when drawing and hit-testing; the layout width
     * loses it on both sides.
     */
    private static final int MARGIN = 2;
    /**
     * Pixel sizes indexed by the stored font setting 0 to 2, one per size label.
     */
    private static final int[] FONT_SIZES = {12, 16, 20};
    /**
     * Fallback RGB triples per colour index when storage has none: 0 box frame, cursor and plain
     * text, 1 kind-0 item text, 2 background, 3 band behind kind -2 lines, 4 box fill, 5 kind -2
     * text, 6 focused text, 7 focus highlight.
     */
    private static final int[][] DEFAULT_COLORS = {
        {0, 0, 0}, {0, 0, 255}, {255, 255, 255}, {220, 240, 220},
        {240, 220, 220}, {220, 0, 220}, {255, 255, 255}, {0, 0, 192}
    };
    /**
     * Shared by all screens; applySettings nulls it so the next getFont picks up a changed size.
     */
    private static FontHolder font = null;
    /**
     * Started only while the input device setting is 1, and interrupted and dropped when it
     * changes away.
     */
    private static PointerPoller poller = null;
    /**
     * Started when the rotation setting is 2 and no live thread exists.
     */
    private static RenderThread renderer = null;

    /**
     * Screen that close returns to; null makes close terminate the app.
     */
    private final BaseScreen parent;
    /**
     * Content page flag; only then does key 4 open the search form.
     */
    private final boolean page;
    /**
     * ListState per control id, filled by parseItem; every field getter and setter looks controls
     * up here.
     */
    private final Hashtable states = new Hashtable();
    /**
     * Parsed tokens in document order, PageItems plus the NEWLINE and CENTER markers, handed to
     * pageList.layout.
     */
    private final Vector tokens = new Vector();
    /**
     * Makes onSetup run on the first show only.
     */
    private boolean setupDone = false;
    /**
     * Id of the text field that committed IME text goes to; -1 matches no state until a field is
     * selected.
     */
    private int imeTarget = -1;
    /** The line of the last search hit, where the next search goes on from; -1 before the first. */
    private int searchLine = -1;

    public BaseScreen(BaseScreen parent, boolean page) {
        this.parent = parent;
        this.page = page;
    }

    /**
     * Clears both tables so new markup starts empty; searchLine and the focus index are left as
     * they are.
     */
    public final void initForm() {
        states.clear();
        tokens.removeAllElements();
    }

    public final void initialize() {
        initForm();
    }

    public final W2Ch getApp() {
        return W2Ch.getInstance();
    }

    public final BaseScreen getParentScreen() {
        return parent;
    }

    public final BaseScreen getCurrentScreen() {
        return SceneManager.getCurrent() instanceof BaseScreen ? (BaseScreen)SceneManager.getCurrent() : null;
    }

    public final StorageManager getPrefs() {
        return StorageManager.getInstance();
    }

    /** Parses the markup and lays it out at once. */
    public void setContent(String s) {
        initForm();
        StringBuffer run = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i++);
            // These characters end the pending text run, which is flushed as its own item before
            // the marker itself is handled.
            if (c == '\n' || c == 2 || c == 5 || c == 19 || c == 1 || c == 17) {
                addText(run);
            }
            if (c == '\n') {
                tokens.addElement(PageList.NEWLINE);
            } else if (c == 19) {
                tokens.addElement(PageList.CENTER);
            } else if (c == 5) {
                // Char 5 takes the rest of the line as a SpecialItem label; i stops on the newline
                // so the next pass adds NEWLINE.
                int end = s.indexOf('\n', i);
                end = end < 0 ? s.length() : end;
                PageItem h = new SpecialItem();
                h.label = s.substring(i, end);
                tokens.addElement(h);
                i = end;
            } else if (c == 1 || c == 17) {
                // Chars 1 and 17 start a control: four decimal digits of id, then the body up to
                // char 2, so "0042..." gives id 42; i then skips past that char 2.
                int end = s.indexOf((char)2, i);
                end = end < 0 ? s.length() : end;
                tokens.addElement(parseItem(c, Integer.parseInt(s.substring(i, i + 4)), s.substring(i + 4, end)));
                i = end + 1;
            } else if (c != 2 && c != 6) {
                run.append(c);
            }
        }
        // Flushes the trailing text so the last run is not lost before layout.
        addText(run);
        layout();
    }

    /**
     * Empty runs add nothing, so adjacent markers produce no blank items; the buffer is reset for
     * the next run.
     */
    private void addText(StringBuffer run) {
        if (run.length() > 0) {
            PageItem p = new PageItem();
            p.label = run.toString();
            tokens.addElement(p);
            run.setLength(0);
        }
    }

    /**
     * Char 1 makes a link of kind 0 whose body is value, char 16, label, or the whole body as both
     * when there is no separator. Char 17 makes a control: a type letter, comma-separated
     * arguments up to char 16, then the shown text; its ListState goes into states and its label
     * comes from labelOf.
     */
    private PageItem parseItem(char c, int id, String body) {
        PageItem p = new ListItem();
        p.id = id;
        int sep = body.indexOf((char)16);
        if (c == 1) {
            p.kind = 0;
            p.value = sep < 0 ? body : body.substring(0, sep);
            p.label = sep < 0 ? body : body.substring(sep + 1);
            return p;
        }
        String shown = body.substring(sep + 1);
        char type = body.charAt(0);
        String[] a = TextUtil.split(body.substring(1, sep), ",");
        ListState st = type == 'S' ? new SelectionState() : new ListState();
        st.id = id;
        st.type = type;
        st.title = shown;
        // Buttons keep the trimmed shown text as the value later passed to onAction.
        if (type == 'B') {
            p.value = shown.trim();
        } else if (type == 'T') {
            st.maxLen = Integer.parseInt(a[0]);
            st.title = a[1];
            st.inputType = Integer.parseInt(a[2]);
            st.value = a.length > 3 ? URLDecoder.decode(a[3]) : "";
        } else if (type == 'R') {
            st.group = a[0];
            st.value = a[1];
            st.checked = "1".equals(a[2]);
        } else if (type == 'C') {
            st.value = a[0];
            st.checked = "1".equals(a[1]);
        } else if (type == 'S') {
            st.title = a[1];
            st.values = new String[(a.length - 3) / 2];
            st.labels = new String[st.values.length];
            for (int j = 0; j < st.values.length; j++) {
                st.values[j] = a[3 + j * 2];
                st.labels[j] = a[4 + j * 2];
                if (st.values[j].equals(a[2])) {
                    ((SelectionState)st).index = j;
                }
            }
        }
        // The type letter is stored as the kind, so renderTo can compare kind with 'T' and 'B'.
        p.kind = type;
        states.put(Integer.valueOf(id), st);
        p.label = labelOf(st);
        return p;
    }

    /**
     * Empty text fields show four spaces so they keep a visible width; radios and checkboxes get a
     * filled or hollow mark; selects show the chosen label in angle brackets, empty for a negative
     * index; buttons show the title.
     */
    private static String labelOf(ListState st) {
        switch (st.type) {
        case 'T':
            return st.value.length() > 0 ? st.value : "    ";
        case 'R':
            return (st.checked ? "●" : "○") + st.title.trim();
        case 'C':
            return (st.checked ? "◆" : "◇") + st.title.trim();
        case 'S':
            int index = ((SelectionState)st).index;
            return "<" + (index < 0 ? "" : st.labels[index]) + ">";
        default:
            return st.title;
        }
    }

    private ListState getState(int id) {
        return (ListState)states.get(Integer.valueOf(id));
    }

    /**
     * Only tokens with both a state and a positive kind are relabelled; layout follows because new
     * labels can change widths and line breaks.
     */
    private void relabel() {
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.elementAt(i) instanceof PageItem) {
                PageItem p = (PageItem)tokens.elementAt(i);
                ListState st = getState(p.id);
                if (st != null && p.getKind() > 0) {
                    p.label = labelOf(st);
                }
            }
        }
        layout();
    }

    final void layout() {
        // The resulting lines are what rendering, search, scrolling and hit-testing index by line
        // number.
        pageList.layout(tokens, getFont(), Display.getWidth() - MARGIN * 2);
    }

    /**
     * Built lazily from the stored size index, so a settings change takes effect once font is
     * nulled.
     */
    static FontHolder getFont() {
        if (font == null) {
            font = FontHolder.ofIdAndSize(Font.TYPE_DEFAULT, FONT_SIZES[getFontSize()]);
        }
        return font;
    }

    private static int lineHeight() {
        // Pixel height of one text line, the unit for paging and for mapping a tap's y to a line.
        return getFont().getHeight() + getLineSpacing();
    }

    private static int visibleLines() {
        // At least 1 so paging still moves when a line is taller than the screen.
        return Math.max(1, Display.getHeight() / lineHeight());
    }

    public final String getFieldValue(int id) {
        ListState st = getState(id);
        return st == null ? null : st.value;
    }

    /**
     * The group number is compared as its decimal string; returns the value of the first checked
     * radio of that group met in the table, or null.
     */
    public final String getRadioValue(int group) {
        for (Enumeration e = states.elements(); e.hasMoreElements();) {
            ListState st = (ListState)e.nextElement();
            if (st.type == 'R' && st.checked && Integer.toString(group).equals(st.group)) {
                return st.value;
            }
        }
        return null;
    }

    /**
     * Selects give the chosen option's value or null when none; text fields always give their
     * value; other types only when checked.
     */
    public final String getSelectedValue(int id) {
        ListState st = getState(id);
        if (st == null) {
            return null;
        }
        if (st.type == 'S') {
            int index = ((SelectionState)st).index;
            return index < 0 ? null : st.values[index];
        }
        return st.type == 'T' || st.checked ? st.value : null;
    }

    /**
     * For selects, v picks the option by value and no match leaves the index as it was; otherwise
     * v replaces the value. Labels and layout are rebuilt either way.
     */
    public final void setItemValue(int id, String v) {
        ListState st = getState(id);
        if (st == null) {
            return;
        }
        if (st.type == 'S') {
            for (int i = 0; i < st.values.length; i++) {
                if (st.values[i].equals(v)) {
                    ((SelectionState)st).index = i;
                }
            }
        } else {
            st.value = v;
        }
        relabel();
    }

    /**
     * Scrolls just enough to bring the focused item's line into view when an item is found at that
     * index.
     */
    public final void setFocus(int id) {
        pageList.setCurrentIndex(pageList.indexOfId(id));
        PageItem p = pageList.getItemAt(pageList.getCurrentIndex());
        if (p != null) {
            ensureVisible(p.line);
        }
    }

    private void ensureVisible(int line) {
        int top = pageList.getTopLine();
        if (line < top) {
            pageList.setTopLine(line);
        } else if (line >= top + visibleLines()) {
            pageList.setTopLine(line - visibleLines() + 1);
        }
    }

    /** Scrolls so that line is the top one, but no further than the last page. */
    private void scroll(int line) {
        // With 50 lines and 8 visible, scroll(48) stops at top 42.
        pageList.setTopLine(Math.min(line, pageList.getLines().size() - visibleLines()));
    }

    public void refresh() {
        layout();
        repaint();
    }

    public final void refreshView() {
        repaint();
    }

    public final void refreshLayout() {
        layout();
    }

    public final void redrawMenu() {
        setSoftLabels();
        repaint();
    }

    public void show() {
        // The screen being left has its pointer state reset before this one takes over.
        if (SceneManager.getCurrent() instanceof GameState && SceneManager.getCurrent() != this) {
            ((GameState)SceneManager.getCurrent()).resetPointer();
        }
        // Laid out before becoming current so the first paint uses fresh lines.
        layout();
        SceneManager.setCurrent(this);
        if (!setupDone) {
            setupDone = true;
            onSetup();
        }
        setSoftLabels();
        // A cursor thread starts for input device 2 only when the pointing device is enabled and
        // none runs yet.
        if (getInputDevice() == 2 && PointingDevice.isEnabled() && cursorThread == null) {
            cursorThread = new CursorThread(this);
            cursorThread.start();
        }
    }

    /**
     * Showing the parent makes it current again; the root screen ends the application instead.
     */
    public final void close() {
        if (parent != null) {
            parent.show();
        } else {
            getApp().terminate();
        }
    }

    public final void exitScreen() {
        close();
    }

    public void setSoftLabels() {
        // The first soft key's label follows whether close returns to a parent or terminates.
        setSoftLabel(SOFT_KEY_1, parent != null ? "戻る" : "終了");
    }

    protected void onSetup() {
    }

    protected void saveSettings() {
    }

    protected void onAction(int id, String value) {
    }

    protected void onCommand(int id, String value) {
    }

    void onReceive(Task task, int job, byte[] data) {
    }

    /** Digit and other keys; key 4 opens the search on a content page. */
    void onKey(int key) {
        if (page && key == 4) {
            new SearchForm(this);
        }
    }

    /** LEFT and RIGHT when no select control has the focus: a page back or on. */
    void onPageKey(boolean next) {
        // Pages by a whole window; if the focus fell off-screen it moves to the first visible item
        // in either direction.
        scroll(pageList.getTopLine() + (next ? visibleLines() : -visibleLines()));
        focusVisible(true);
    }

    /**
     * Starts from the last hit's line, else the focused item's line, else the top line, and checks
     * strictly after or before it, so repeating a search reaches the next hit. Clamping with the
     * line count keeps an old hit line from starting past the end after a shorter relayout. No hit
     * changes nothing.
     */
    public void search(String keyword, boolean down, boolean extract) {
        getApp().recordSearch(keyword, down);
        Vector lines = pageList.getLines();
        PageItem f = pageList.getItemAt(pageList.getCurrentIndex());
        int start = searchLine >= 0 ? Math.min(searchLine, lines.size()) : f != null ? f.line : pageList.getTopLine();
        for (int l = start + (down ? 1 : -1); l >= 0 && l < lines.size(); l += down ? 1 : -1) {
            PageItem[] line = (PageItem[])lines.elementAt(l);
            for (int i = 0; i < line.length; i++) {
                if (line[i].label.indexOf(keyword) >= 0) {
                    // Items with negative kind can match but never take the focus.
                    if (line[i].getKind() >= 0) {
                        pageList.setCurrentIndex(pageList.indexOfId(line[i].id));
                    }
                    searchLine = l;
                    ensureVisible(l);
                    repaint();
                    return;
                }
            }
        }
    }

    /**
     * While a dialog is set, handleKey sends keys only to it and renderTo draws it on top.
     */
    public final void showDialog(MessageDialog d) {
        dialog = d;
        repaint();
    }

    public final void dismissDialog() {
        dialog = null;
        repaint();
    }

    public final void restoreMode(int mode) {
        GameState.setSavedMode(mode);
        refresh();
    }

    /**
     * Only a committed event is applied; text over a non-negative max length is cut, so max 5 and
     * "abcdefg" stores "abcde". Labels are rebuilt before onCommand runs.
     */
    public void processIMEEvent(int type, String text) {
        ListState st = getState(imeTarget);
        if (type == IME_COMMITTED && st != null) {
            st.value = st.maxLen >= 0 && text.length() > st.maxLen ? text.substring(0, st.maxLen) : text;
            relabel();
            onCommand(st.id, st.value);
            repaint();
        }
    }

    /**
     * A dialog takes every key and ignores repeats. Up, down, left and right also act on repeats;
     * select, soft keys and other keys only on the first press. Left and right cycle a focused
     * select, otherwise they page.
     */
    final void handleKey(int key, boolean repeat) {
        if (dialog != null) {
            if (!repeat) {
                dialogKey(key);
            }
            return;
        }
        PageItem f = pageList.getItemAt(pageList.getCurrentIndex());
        ListState st = f == null ? null : getState(f.id);
        if (key == Display.KEY_UP || key == Display.KEY_DOWN) {
            moveFocus(key == Display.KEY_DOWN);
        } else if ((key == Display.KEY_LEFT || key == Display.KEY_RIGHT) && st instanceof SelectionState) {
            cycle((SelectionState)st, key == Display.KEY_RIGHT ? 1 : -1);
        } else if (key == Display.KEY_LEFT || key == Display.KEY_RIGHT) {
            onPageKey(key == Display.KEY_RIGHT);
        } else if (repeat) {
            return;
        } else if (key == Display.KEY_SELECT) {
            select(f, st);
        } else if (key == Display.KEY_SOFT1) {
            exitScreen();
        } else if (key == Display.KEY_SOFT2) {
            saveSettings();
        } else {
            onKey(key);
        }
        repaint();
    }

    private void moveFocus(boolean down) {
        int next = pageList.getCurrentIndex() + (down ? 1 : -1);
        PageItem p = pageList.getItemAt(next);
        int top = pageList.getTopLine();
        if (p != null && (down ? p.line < top + visibleLines() + getScrollLines() : p.line >= top - getScrollLines())) {
            pageList.setCurrentIndex(next);
            ensureVisible(p.line);
        } else {
            // Also taken when there is no neighbour, so the keys still scroll through text without
            // items.
            scroll(top + (down ? getScrollLines() : -getScrollLines()));
            focusVisible(down);
        }
    }

    /** Moves the focus onto the page when it has left it. */
    private void focusVisible(boolean first) {
        // A focus already inside the window is kept; otherwise the scan runs from the start or the
        // end and takes the first item whose line is visible. With no item visible the focus stays
        // where it was.
        PageItem f = pageList.getItemAt(pageList.getCurrentIndex());
        int top = pageList.getTopLine();
        if (f != null && f.line >= top && f.line < top + visibleLines()) {
            return;
        }
        for (int i = 0; i < pageList.size(); i++) {
            int index = first ? i : pageList.size() - 1 - i;
            int line = pageList.getItemAt(index).line;
            if (line >= top && line < top + visibleLines()) {
                pageList.setCurrentIndex(index);
                return;
            }
        }
    }

    private void cycle(SelectionState st, int step) {
        // Adding the length before the modulo keeps a step of -1 in range: with 3 options, (0 - 1
        // + 3) % 3 = 2.
        st.index = (st.index + step + st.values.length) % st.values.length;
        relabel();
        onCommand(st.id, getSelectedValue(st.id));
    }

    /**
     * No focus does nothing; links and buttons go to onAction with the item's value; text fields
     * record the target and open IME with the current value; selects step forward.
     */
    private void select(PageItem f, ListState st) {
        if (f == null) {
            return;
        }
        if (st == null || st.type == 'B') {
            onAction(f.id, f.value);
        } else if (st.type == 'T') {
            imeTarget = f.id;
            imeOn(st.value, 0, st.inputType);
        } else if (st.type == 'S') {
            cycle((SelectionState)st, 1);
        } else {
            // For a radio every radio of its group is cleared first; the loop condition skips the
            // scan for checkboxes.
            for (Enumeration e = states.elements(); st.type == 'R' && e.hasMoreElements();) {
                ListState other = (ListState)e.nextElement();
                if (other.type == 'R' && st.group.equals(other.group)) {
                    other.checked = false;
                }
            }
            // A radio always ends checked; a checkbox flips.
            st.checked = st.type == 'R' || !st.checked;
            relabel();
            onCommand(f.id, getSelectedValue(f.id));
        }
    }

    /**
     * Left and right wrap around the buttons, adding length - 1 to step back without going
     * negative. Select closes the dialog before the handler runs, so a handler can open a new
     * dialog without it being cleared; codes 0 and 1 confirm, 2 cancels, any other only closes.
     */
    private void dialogKey(int key) {
        MessageDialog d = dialog;
        int[] buttons = d.getButtons();
        if (key == Display.KEY_LEFT || key == Display.KEY_RIGHT) {
            d.selected = (d.selected + (key == Display.KEY_RIGHT ? 1 : buttons.length - 1)) % buttons.length;
        } else if (key == Display.KEY_SELECT) {
            dismissDialog();
            if (buttons[d.selected] <= 1) {
                d.onConfirm();
            } else if (buttons[d.selected] == 2) {
                d.onCancel();
            }
        }
        repaint();
    }

    /**
     * Finds the row under y from the top line, then the first focusable item whose span shifted by
     * MARGIN holds x; returns its index by id, or -1 past the last line or between items.
     */
    int findCellIndex(int x, int y) {
        int l = pageList.getTopLine() + y / lineHeight();
        if (l >= pageList.getLines().size()) {
            return -1;
        }
        PageItem[] line = (PageItem[])pageList.getLines().elementAt(l);
        for (int i = 0; i < line.length; i++) {
            if (line[i].getKind() >= 0 && x >= MARGIN + line[i].x && x < MARGIN + line[i].x + line[i].width) {
                return pageList.indexOfId(line[i].id);
            }
        }
        return -1;
    }

    /**
     * Fills the background, then draws lines from the top line until y passes the screen height;
     * per item a band for kind -2, a highlight and light text for the focused item, the text on
     * the baseline, and a frame for text fields and buttons.
     */
    void renderTo(CanvasPainter g) {
        int w = Display.getWidth();
        int h = Display.getHeight();
        int lh = lineHeight();
        FontHolder f = getFont();
        // Baseline within a line: line height minus spacing and descent, so descenders end just
        // above the spacing.
        int base = lh - getLineSpacing() - f.getDescent();
        g.setFont(f);
        g.setColor(color(2));
        g.fillRect(0, 0, w, h);
        Vector pages = pageList.getLines();
        PageItem focus = pageList.getItemAt(pageList.getCurrentIndex());
        int y = 0;
        for (int l = pageList.getTopLine(); l < pages.size() && y < h; l++, y += lh) {
            PageItem[] line = (PageItem[])pages.elementAt(l);
            for (int i = 0; i < line.length; i++) {
                PageItem p = line[i];
                int kind = p.getKind();
                // An item's own colour wins when non-negative; otherwise its kind picks the
                // palette entry.
                int fg = p.color >= 0 ? p.color : color(kind == -2 ? 5 : kind == 0 ? 1 : 0);
                if (kind == -2) {
                    g.setColor(color(3));
                    g.fillRect(0, y, w, lh);
                }
                if (focus != null && kind >= 0 && p.id == focus.id) {
                    g.setColor(color(7));
                    g.fillRect(MARGIN + p.x, y, p.width, lh);
                    fg = color(6);
                }
                g.setColor(fg);
                g.drawString(p.text, MARGIN + p.x, y + base);
                if (kind == 'T' || kind == 'B') {
                    g.drawRect(MARGIN + p.x, y, p.width - 1, lh - 1);
                }
            }
        }
        // Progress text of a running connection takes priority over the status line.
        String box = progress != null ? progress : statusVisible ? statusText : null;
        if (box != null) {
            drawBox(g, new String[] {box}, h - lh - 4);
        }
        if (cursorThread != null) {
            g.setColor(color(0));
            g.drawLine(cursorX - 4, cursorY, cursorX + 4, cursorY);
            g.drawLine(cursorX, cursorY - 4, cursorX, cursorY + 4);
        }
        // The dialog is laid out like page content: each message line followed by NEWLINE, then
        // all button labels, wrapped to the screen width minus 12.
        if (dialog != null) {
            Vector tok = new Vector();
            for (int i = 0, j; i < dialog.message.length(); i = j + 1) {
                j = dialog.message.indexOf('\n', i);
                j = j < 0 ? dialog.message.length() : j;
                PageItem p = new PageItem();
                p.label = dialog.message.substring(i, j);
                tok.addElement(p);
                tok.addElement(PageList.NEWLINE);
            }
            int[] b = dialog.getButtons();
            for (int i = 0; i < b.length; i++) {
                PageItem p = new PageItem();
                p.label = " " + MessageDialog.BUTTON_LABELS[b[i]] + " ";
                tok.addElement(p);
            }
            PageList text = new PageList();
            text.layout(tok, f, w - 12);
            Vector lines = text.getLines();
            String[] s = new String[lines.size()];
            for (int i = 0; i < s.length; i++) {
                PageItem[] line = (PageItem[])lines.elementAt(i);
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < line.length; j++) {
                    // On the last line, item j is wrapped in brackets when it is the selected
                    // button.
                    sb.append(j == dialog.selected && i == s.length - 1 ? "[" + line[j].text.trim() + "]" : line[j].text);
                }
                s[i] = sb.toString();
            }
            // Centred vertically, clamped to the top when the box is taller than the screen.
            drawBox(g, s, Math.max(0, (h - s.length * lh) / 2));
        }
    }

    /**
     * Fills a box 2 pixels in from each side with a one-pixel frame; each line's baseline is
     * computed as in renderTo, shifted 2 down and drawn 6 from the left.
     */
    private static void drawBox(CanvasPainter g, String[] lines, int y) {
        int w = Display.getWidth();
        int lh = lineHeight();
        g.setColor(color(4));
        g.fillRect(2, y, w - 4, lines.length * lh + 4);
        g.setColor(color(0));
        g.drawRect(2, y, w - 5, lines.length * lh + 3);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 6, y + 2 + (i + 1) * lh - getLineSpacing() - getFont().getDescent());
        }
    }

    private static int color(int index) {
        int[] c = getColorRgb(index);
        return rgbToColor(c[0], c[1], c[2]);
    }

    public static int rgbToColor(int r, int g, int b) {
        return Graphics.getColorOfRGB(r, g, b);
    }

    public static void applySettings() {
        font = null;
        // The poller runs only for input device 1, and a dead one is replaced.
        if (getInputDevice() == 1 && (poller == null || !poller.isAlive())) {
            poller = new PointerPoller();
            poller.start();
        } else if (getInputDevice() != 1 && poller != null) {
            poller.interrupt();
            poller = null;
        }
        if (GameState.getRotationSetting() == 2 && (renderer == null || !renderer.isAlive())) {
            renderer = new RenderThread();
            renderer.start();
        }
        // The current screen is refreshed so a new font, colours and spacing show at once.
        GameState.setReady(true);
        if (SceneManager.getCurrent() instanceof BaseScreen) {
            ((BaseScreen)SceneManager.getCurrent()).refresh();
        }
    }

    public static void resetScrollPosition(int line) {
        if (SceneManager.getCurrent() instanceof BaseScreen) {
            ((BaseScreen)SceneManager.getCurrent()).pageList.setTopLine(line);
        }
    }

    public static void showBrowserSelection(BaseScreen s) {
        ApplicationStore store = ApplicationStore.selectEntry();
        // Only a returned entry is launched, by its store id.
        if (store != null) {
            s.getApp().launchCode(new AppStoreWrapper(store).getStoreId());
        }
    }

    public static void processOwnerInfo(BaseScreen owner, byte[] data) {
        // Null or empty data opens nothing; otherwise the text, converted by
        // DisplaySettings.plain, appears on a new non-page child of owner.
        if (data != null && data.length > 0) {
            RepaintingScreen screen = new RepaintingScreen(owner, false);
            screen.setContent(DisplaySettings.plain(TextUtil.toText(data)));
            screen.show();
        }
    }

    public static String[] getFontSizeLabels() {
        return new String[] {"小", "中", "大"};
    }

    /**
     * Index into FONT_SIZES, default 1, the 16-pixel size.
     */
    public static int getFontSize() {
        return getInt("font", 1);
    }

    public static void setFontSize(int v) {
        setInt("font", v);
    }

    /**
     * Stored as a string; absent reads as "0".
     */
    public static String getAaMode() {
        String v = StorageManager.getInstance().get("aa");
        return v == null ? "0" : v;
    }

    public static void setAaMode(String v) {
        StorageManager.getInstance().set("aa", v);
    }

    public static boolean isOptionKeyOn() {
        return getInt("optkey", 0) == 1;
    }

    public static void setOptionKey(boolean b) {
        setInt("optkey", b ? 1 : 0);
    }

    public static int getInputDevice() {
        return getInt("pointer", 0);
    }

    public static void setInputDevice(int v) {
        setInt("pointer", v);
    }

    public static void setTouchPanelMode(int v) {
        setInt("touch", v);
    }

    public static int getScreenRotation() {
        return getInt("rotate", 0);
    }

    public static void setScreenRotation(int v) {
        setInt("rotate", v);
    }

    public static boolean isScreenLinked() {
        return getInt("link", 0) == 1;
    }

    public static void setScreenLink(boolean b) {
        setInt("link", b ? 1 : 0);
    }

    public static int getKeyRepeatStart() {
        return getInt("repstart", 500);
    }

    public static void setKeyRepeatStart(int v) {
        setInt("repstart", v);
    }

    public static int getKeyRepeatInterval() {
        return getInt("repint", 50);
    }

    public static void setKeyRepeatInterval(int v) {
        setInt("repint", v);
    }

    public static int getLineSpacing() {
        return getInt("spacing", 2);
    }

    public static void setLineSpacing(int v) {
        setInt("spacing", v);
    }

    /**
     * Lines per scroll step in moveFocus, default 3.
     */
    public static int getScrollLines() {
        return getInt("lines", 3);
    }

    public static void setScrollLines(int v) {
        setInt("lines", v);
    }

    public static int getSoftKeyLabelMode() {
        return getInt("softkey", 1);
    }

    public static void setSoftKeyLabelMode(int v) {
        setInt("softkey", v);
    }

    /**
     * Stored as "r,g,b" under "color" plus the index, so "10,20,30" gives {10, 20, 30}; absent
     * falls back to DEFAULT_COLORS.
     */
    public static int[] getColorRgb(int index) {
        String v = StorageManager.getInstance().get("color" + index);
        if (v == null) {
            return DEFAULT_COLORS[index];
        }
        String[] a = TextUtil.split(v, ",");
        return new int[] {Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])};
    }

    public static void setColorRgb(int index, int r, int g, int b) {
        StorageManager.getInstance().set("color" + index, r + "," + g + "," + b);
    }
}
