package unnamed;

import java.util.Vector;

/**
 * 設定画面
 */
public final class SettingsScreen extends BaseScreen {

    private int optionKey = -1;
    private int inputDevice = -1;
    private int touchPanelMode = -1;
    private int screenRotation = -1;
    private int screenLink = -1;
    private int newArrivalVibration = -1;
    private int spCache = -1;
    private int saveOrder = -1;
    private int keyRepeatStart = -1;
    private int keyRepeatInterval = -1;
    private int fontSize = -1;
    private int aaMode = -1;
    private int lineSpacing = -1;
    private int scrollLines = -1;
    private int softKeyLabelMode = -1;
    private int displayMode = -1;
    private int[][] colorValues = null;
    private PageItem[] colorItems = null;
    private int normalColorId = -1;
    private int reverseColorId = -1;
    private int saveButtonId = -1;
    private static final String[] colorNames = {
        "前景色1",
        "前景色2",
        "背景色1",
        "背景色2",
        "POPUP背景",
        "名前",
        "\uff8c\uff6b\uff70\uff76\uff7d\u6642\u524d\u666f",
        "\uff8c\uff6b\uff70\uff76\uff7d\u6642\u80cc\u666f"
    };

    public SettingsScreen(BaseScreen screen) {
        super(screen, false);
        this.initialize();
        StringBuffer sb = new StringBuffer();
        CanvasPainter.appendSection("設定", sb);
        String[] fontSizeLabels = BaseScreen.getFontSizeLabels();
        sb.append("\uff8c\uff6b\uff9d\uff84\uff7b\uff72\uff7d\uff9e:\n");
        this.fontSize = CanvasPainter.appendSelectEntryIndexed(0, "\uff8c\uff6b\uff9d\uff84\uff7b\uff72\uff7d\uff9e", -1, Integer.toString(BaseScreen.getFontSize()), fontSizeLabels, sb);
        sb.append('\n');
        sb.append("\uff9a\uff7d\u8868\u793a\u5f62\u5f0f:\n");
        String[] displayModeLabels = new String[]{"1\uff9a\uff7d", "\u5168\uff9a\uff7d"};
        this.displayMode = CanvasPainter.appendSelectEntryIndexed(1, "\uff9a\uff7d\u8868\u793a\u5f62\u5f0f", -1, DisplaySettings.isAllResDisplay() ? "1" : "0", displayModeLabels, sb);
        sb.append('\n');
        sb.append("AA\u51e6\u7406\uff93\uff70\uff84\uff9e:\n");
        String[] aaModeLabels = new String[]{"手動", "自動"};
        String[] aaModeValues = new String[]{"0", "1"};
        this.aaMode = CanvasPainter.appendSelectEntry(2, "AA\u51e6\u7406\uff93\uff70\uff84\uff9e", -1, BaseScreen.getAaMode(), aaModeValues, aaModeLabels, sb);
        sb.append('\n');
        String[] optionKeyValues = new String[]{"0", "1"};
        String[] optionKeyLabels = new String[]{"使用しない", "使用する"};
        sb.append("\uff75\uff8c\uff9f\uff7c\uff6e\uff9d\uff77\uff70:\n");
        this.optionKey = CanvasPainter.appendSelectEntry(3, "\uff75\uff8c\uff9f\uff7c\uff6e\uff9d\uff77\uff70", -1, BaseScreen.isOptionKeyOn() ? "1" : "0", optionKeyValues, optionKeyLabels, sb);
        sb.append('\n');
        sb.append("\uff8e\uff9f\uff72\uff9d\uff83\uff68\uff9d\uff78\uff9e\uff83\uff9e\uff8a\uff9e\uff72\uff7d:" + "\n");
        String[] inputValues = new String[]{"0", "1", "2"};
        String[] inputLabels = new String[]{"使用しない", "Joystick", "Mouse"};
        this.inputDevice = CanvasPainter.appendSelectEntry(4, "\uff8e\uff9f\uff72\uff9d\uff83\uff68\uff9d\uff78\uff9e\uff83\uff9e\uff8a\uff9e\uff72\uff7d", -1, inputValues[BaseScreen.getInputDevice()], inputValues, inputLabels, sb);
        sb.append('\n');
        sb.append("\uff80\uff6f\uff81\uff8a\uff9f\uff88\uff99:" + "\n");
        String[] touchPanelValues = new String[]{"0", "1", "2"};
        String[] touchPanelLabels = new String[]{"使用しない", "\uff80\uff9e\uff72\uff9a\uff78\uff84\uff80\uff6f\uff81", "\uff77\uff70\uff74\uff90\uff6d\uff9a\uff70\uff7c\uff6e\uff9d"};
        this.touchPanelMode = CanvasPainter.appendSelectEntryIndexed(5, "\uff80\uff6f\uff81\uff8a\uff9f\uff88\uff99", -1, touchPanelValues[GameState.getTouchPanelMode()], touchPanelLabels, sb);
        sb.append('\n');
        String[] rotationValues = new String[]{Integer.toString(0), Integer.toString(1), Integer.toString(2), Integer.toString(3), Integer.toString(4), Integer.toString(5)};
        String[] rotationLabels = new String[]{"しない", "自動", "手動右回転", "手動左回転", "手動左右回転", "\u81ea\u52d5(\uff98\uff8a\uff9e\uff70\uff7d\u6642\u7e26)"};
        sb.append("画面回転:\n");
        this.screenRotation = CanvasPainter.appendSelectEntry(6, "画面回転", -1, Integer.toString(BaseScreen.getScreenRotation()), rotationValues, rotationLabels, sb);
        sb.append('\n');
        sb.append("\u65b9\u5411\uff77\uff70\u306e\u753b\u9762\u9023\u52d5:" + "\n");
        String[] linkValues = new String[]{"0", "1"};
        String[] linkLabels = new String[]{"しない", "する"};
        this.screenLink = CanvasPainter.appendSelectEntry(7, "\u65b9\u5411\uff77\uff70\u306e\u753b\u9762\u9023\u52d5", -1, BaseScreen.isScreenLinked() ? "1" : "0", linkValues, linkLabels, sb);
        sb.append('\n');
        String[] vibrationValues = new String[]{"0", "500", "1000", "1500", "2000"};
        String[] vibrationLabels = new String[]{"無し", "500ms", "1000ms", "1500ms", "2000ms"};
        sb.append("\u65b0\u7740\uff81\uff6a\uff6f\uff78\uff8a\uff9e\uff72\uff8c\uff9e:\n");
        this.newArrivalVibration = CanvasPainter.appendSelectEntry(8, "\u65b0\u7740\uff81\uff6a\uff6f\uff78\uff8a\uff9e\uff72\uff8c\uff9e", -1, Integer.toString(this.getPrefs().getNewArrivalVibration()), vibrationValues, vibrationLabels, sb);
        sb.append('\n');
        String[] spLabels = new String[]{"使用しない", "使用する"};
        sb.append("SP\uff77\uff6c\uff6f\uff7c\uff6d:\n");
        this.spCache = CanvasPainter.appendSelectEntryIndexed(9, "SP\uff77\uff6c\uff6f\uff7c\uff6d", -1, SoundSettings.getCacheEnabled() ? "1" : "0", spLabels, sb);
        sb.append('\n');
        String[] saveOrderLabels = new String[]{"順序を保つ", "先頭に配置"};
        sb.append("\uff8c\uff9e\uff78\uff8f\u4fdd\u5b58\u52d5\u4f5c:\n");
        this.saveOrder = CanvasPainter.appendSelectEntryIndexed(10, "\uff8c\uff9e\uff78\uff8f\u4fdd\u5b58\u52d5\u4f5c", -1, this.getPrefs().getSaveOrder(), saveOrderLabels, sb);
        sb.append('\n');
        String[] keyRepeatStarts = new String[10];

        for(int ii = 0; ii < keyRepeatStarts.length; ++ii) {
            keyRepeatStarts[ii] = Integer.toString((ii + 1) * 100);
        }

        sb.append("\uff77\uff70\uff98\uff8b\uff9f\uff70\uff84\u958b\u59cb(ms):\n");
        this.keyRepeatStart = CanvasPainter.appendSelectEntry(11, "\uff77\uff70\uff98\uff8b\uff9f\uff70\uff84\u958b\u59cb", -1, Integer.toString(BaseScreen.getKeyRepeatStart()), keyRepeatStarts, keyRepeatStarts, sb);
        sb.append('\n');
        String[] keyRepeatIntervals = new String[10];

        for(int ii = 0; ii < keyRepeatIntervals.length; ++ii) {
            keyRepeatIntervals[ii] = Integer.toString(ii * 10);
        }

        sb.append("\uff77\uff70\uff98\uff8b\uff9f\uff70\uff84\u9593\u9694(ms):\n");
        this.keyRepeatInterval = CanvasPainter.appendSelectEntry(12, "\uff77\uff70\uff98\uff8b\uff9f\uff70\uff84\u9593\u9694", -1, Integer.toString(BaseScreen.getKeyRepeatInterval()), keyRepeatIntervals, keyRepeatIntervals, sb);
        sb.append('\n');
        String[] lineSpacings = new String[10];

        for(int ii = 0; ii < lineSpacings.length; ++ii) {
            lineSpacings[ii] = Integer.toString(ii);
        }

        sb.append("行間:\n");
        this.lineSpacing = CanvasPainter.appendSelectEntryIndexed(13, "行間", -1, Integer.toString(BaseScreen.getLineSpacing()), lineSpacings, sb);
        sb.append('\n');
        String[] scrollLineCounts = new String[7];

        for(int ii = 0; ii < scrollLineCounts.length; ++ii) {
            scrollLineCounts[ii] = Integer.toString(ii + 1);
        }

        sb.append("\uff7d\uff78\uff9b\uff70\uff99\u884c\u6570:\n");
        this.scrollLines = CanvasPainter.appendSelectEntry(14, "\uff7d\uff78\uff9b\uff70\uff99\u884c\u6570", -1, Integer.toString(BaseScreen.getScrollLines()), scrollLineCounts, scrollLineCounts, sb);
        sb.append('\n');
        String[] infoLabels = new String[]{"表示しない", "表示する", "情報表示"};
        sb.append("\uff7f\uff8c\uff84\uff77\uff70\uff97\uff8d\uff9e\uff99:\n");
        this.softKeyLabelMode = CanvasPainter.appendSelectEntryIndexed(15, "\uff7f\uff8c\uff84\uff77\uff70\uff97\uff8d\uff9e\uff99", -1, Integer.toString(BaseScreen.getSoftKeyLabelMode()), infoLabels, sb);
        sb.append('\n');
        int nextId = this.buildColorSettings(16, sb);
        sb.append('\u0013');
        this.normalColorId = CanvasPainter.appendCommand(nextId++, "通常配色", sb);
        sb.append(' ');
        this.reverseColorId = CanvasPainter.appendCommand(nextId++, "反転配色", sb);
        sb.append('\n');
        sb.append('\u0013');
        this.saveButtonId = CanvasPainter.appendCommand(nextId, "保存", sb);
        this.setContent(sb.toString());
        this.collectColorItems();
        this.applyColors();
        this.setSoftLabels();
    }

    public final void setSoftLabels() {
        this.setSoftLabel(SOFT_KEY_1, "戻る");
        this.setSoftLabel(SOFT_KEY_2, "保存");
    }

    protected final void onSetup() {
    }

    private void collectColorItems() {
        this.colorItems = new PageItem[colorNames.length];
        Vector lines = this.getPageList().getLines();
        int index = 0;

        for(int ii = 0; ii < lines.size(); ++ii) {
            PageItem[] items = (PageItem[])lines.elementAt(ii);

            for(int jj = 0; jj < items.length; ++jj) {
                if ("■".equals(items[jj].getLabel())) {
                    this.colorItems[index++] = items[jj];
                }
            }
        }

    }

    private void setColor(int colorIndex, int r, int g, int b) {
        this.setItemValue(this.colorValues[colorIndex][0], Integer.toString(r));
        this.setItemValue(this.colorValues[colorIndex][1], Integer.toString(g));
        this.setItemValue(this.colorValues[colorIndex][2], Integer.toString(b));
    }

    private int buildColorSettings(int firstId, StringBuffer sb) {
        // 項目番号は引数に関わらず16から振る
        int nextId = 16;
        this.colorValues = new int[colorNames.length][3];

        for(int ii = 0; ii < this.colorValues.length; ++ii) {
            sb.append(colorNames[ii]);
            sb.append('\n');
            sb.append("■");
            sb.append('\u0002');
            int[] rgb = BaseScreen.getColorRgb(ii);

            for(int jj = 0; jj < 3; ++jj) {
                String label = "";
                if (jj == 0) {
                    label = " R";
                    sb.append(" R");
                }

                if (jj == 1) {
                    label = " G";
                    sb.append(" G");
                }

                if (jj == 2) {
                    label = " B";
                    sb.append(" B");
                }

                this.colorValues[ii][jj] = CanvasPainter.appendTitleEntry(nextId++, colorNames[ii] + label, 3, 0, Integer.toString(rgb[jj]), sb);
            }

            sb.append('\n');
        }

        return nextId;
    }

    private void applyColors() {
        int ii = 0;

        try {
            for(; ii < colorNames.length; ++ii) {
                int r = Integer.parseInt(this.getSelectedValue(this.colorValues[ii][0]));
                int g = Integer.parseInt(this.getSelectedValue(this.colorValues[ii][1]));
                int b = Integer.parseInt(this.getSelectedValue(this.colorValues[ii][2]));
                if (r > 255) {
                    throw new NumberFormatException();
                }

                if (g > 255) {
                    throw new NumberFormatException();
                }

                if (b > 255) {
                    throw new NumberFormatException();
                }

                this.colorItems[ii].color = rgbToColor(r, g, b);
            }
        } catch (NumberFormatException e) {
            this.setItemValue(this.colorValues[ii][0], "255");
            this.setItemValue(this.colorValues[ii][1], "255");
            this.setItemValue(this.colorValues[ii][2], "255");
            this.showDialog(new MessageDialog("0～255の数字を入力してください。", 1));
        }

    }

    protected final void saveSettings() {
        boolean optionKeyOn = "1".equals(this.getSelectedValue(this.optionKey));
        BaseScreen.setOptionKey(optionKeyOn);
        int inputSelection = Integer.parseInt(this.getSelectedValue(this.inputDevice));
        BaseScreen.setInputDevice(inputSelection);
        int touchPanelValue = Integer.parseInt(this.getSelectedValue(this.touchPanelMode));
        BaseScreen.setTouchPanelMode(touchPanelValue);
        int prevRotation = BaseScreen.getScreenRotation();
        int rotation = Integer.parseInt(this.getSelectedValue(this.screenRotation));
        BaseScreen.setScreenRotation(rotation);
        boolean linked = "1".equals(this.getSelectedValue(this.screenLink));
        BaseScreen.setScreenLink(linked);
        if (prevRotation != rotation && rotation != 1) {
            BaseScreen.resetScrollPosition(0);
        }

        if ("0".equals(this.getSelectedValue(this.spCache))) {
            SoundSettings.setCacheEnabled(false);
        } else {
            SoundSettings.setCacheEnabled(true);
        }

        int vibrationValue = Integer.parseInt(this.getSelectedValue(this.newArrivalVibration));
        this.getPrefs().setNewArrivalVibration(vibrationValue);
        String saveOrderValue = this.getSelectedValue(this.saveOrder);
        this.getPrefs().setSaveOrder(saveOrderValue);
        int lineSpacingValue = Integer.parseInt(this.getSelectedValue(this.lineSpacing));
        BaseScreen.setLineSpacing(lineSpacingValue);
        int scrollLinesValue = Integer.parseInt(this.getSelectedValue(this.scrollLines));
        BaseScreen.setScrollLines(scrollLinesValue);
        scrollLinesValue = Integer.parseInt(this.getSelectedValue(this.scrollLines));
        BaseScreen.setScrollLines(scrollLinesValue);
        int fontSizeValue = Integer.parseInt(this.getSelectedValue(this.fontSize));
        BaseScreen.setFontSize(fontSizeValue);
        BaseScreen.setAaMode(this.getSelectedValue(this.aaMode));
        BaseScreen.setSoftKeyLabelMode(Integer.parseInt(this.getSelectedValue(this.softKeyLabelMode)));
        BaseScreen.setKeyRepeatStart(Integer.parseInt(this.getSelectedValue(this.keyRepeatStart)));
        BaseScreen.setKeyRepeatInterval(Integer.parseInt(this.getSelectedValue(this.keyRepeatInterval)));
        if ("0".equals(this.getSelectedValue(this.displayMode))) {
            DisplaySettings.setAllResDisplay(false);
        } else {
            DisplaySettings.setAllResDisplay(true);
        }

        for(int ii = 0; ii < this.colorValues.length; ++ii) {
            BaseScreen.setColorRgb(ii, Integer.parseInt(this.getSelectedValue(this.colorValues[ii][0])), Integer.parseInt(this.getSelectedValue(this.colorValues[ii][1])), Integer.parseInt(this.getSelectedValue(this.colorValues[ii][2])));
        }

        try {
            NetworkService.disconnect();
            this.getPrefs().save();
            BaseScreen.applySettings();
        } finally {
            this.dismissDialog();
            BaseScreen current = this.getCurrentScreen();
            if (current instanceof BaseScreen) {
                BaseScreen act = (BaseScreen)current;
                act.refreshLayout();
                act.redrawMenu();
            }

            this.exitScreen();
        }

    }

    protected final void onCommand(int id, String data) {
        this.applyColors();
        this.refreshView();
    }

    protected final void onAction(int id, String data) {
        if (id == this.saveButtonId) {
            this.saveSettings();
        }

        if (id == this.normalColorId) {
            this.setColor(0, 0, 0, 0);
            this.setColor(1, 0, 0, 255);
            this.setColor(2, 255, 255, 255);
            this.setColor(3, 220, 240, 220);
            this.setColor(4, 240, 220, 220);
            this.setColor(5, 220, 0, 220);
            this.setColor(6, 255, 255, 255);
            this.setColor(7, 0, 0, 192);
        }

        if (id == this.reverseColorId) {
            this.setColor(0, 255, 255, 255);
            this.setColor(1, 205, 255, 255);
            this.setColor(2, 0, 0, 0);
            this.setColor(3, 55, 15, 55);
            this.setColor(4, 15, 55, 55);
            this.setColor(5, 220, 0, 220);
            this.setColor(6, 255, 255, 255);
            this.setColor(7, 0, 0, 192);
        }

        this.applyColors();
        this.refreshView();
    }
}
