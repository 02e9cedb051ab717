// Stand-in for the Star runtime's media listener (a device, not rebuilt).
package com.docomostar.ui;

public interface MediaListener {
    void mediaAction(VisualPresenter source, int type, int param);
}
