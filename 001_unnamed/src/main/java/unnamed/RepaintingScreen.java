package unnamed;

/** 
 * 再描画可能なキャンバス画面
 */
public final class RepaintingScreen extends BaseCanvas {

	
	public RepaintingScreen(BaseScreen parent, boolean v) {
		super(parent, v);
	}

	
	protected final void onRefresh() {
		// While paused, nothing is recomputed or drawn.
		if (this.isPaused()) return;
		this.repaintAll();
		// Paints immediately instead of waiting for a queued repaint.
		this.paint(this.getGraphics());
		return;
	}

	
	protected final void updateState(boolean dir) {
		if (this.isPaused()) return;
		this.applyState(dir);
		this.paint(this.getGraphics());
		return;
	}
}
