package unnamed;

/**
 * ページ取得のタスク。
 * 
 */
final class PageFetchTask extends BaseFetchTask {

	private final MovieScreen owner;

	PageFetchTask(MovieScreen owner, Canvas parent, String url, byte[] body) {
		super(parent, url, body);
		this.owner = owner;
	}

	/**
	 * Stores the bytes on the owner before playing them, then marks it ready; true means the task
	 * is complete.
	 */
	protected final boolean onDataReceived(final int code, final byte[] received) {
		// 受信したデータを保持して再生する
		owner.segments[0] = received;
		owner.playAll();
		owner.setReady(true);
		// 処理完了
		return true;
	}
}
