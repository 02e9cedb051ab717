/*
 * Canvas screen whose refreshes and state changes repaint at once through its own graphics. Both
 * do nothing while the screen is paused.
 */
package unnamed;

/** 
 * 再描画可能なキャンバス画面
 */
public final class RepaintingScreen extends BaseCanvas {

	
	public RepaintingScreen(BaseScreen parent, boolean page) {
		super(parent, page);
	}

	
	protected final void onRefresh() {
		if (this.isPaused()) return;
		this.repaintAll();
		this.paint(this.getGraphics());
		return;
	}

	
	protected final void updateState(boolean next) {
		if (this.isPaused()) return;
		this.applyState(next);
		this.paint(this.getGraphics());
		return;
	}
}
