/*
 * Handles a finished board request: parses the response body into the board, refreshes the board
 * with that data, its URL and its view, then clears the parsed data and finishes the board.
 */
package unnamed;

import w2ch.app.W2Ch;

final class BoardResponseTask extends Task {
    private final ChatBoard board;

    BoardResponseTask(ChatBoard board, BaseScreen screen, String url, byte[] postData) {
        super(screen, url, null);
        this.board = board;
    }

    protected final boolean onResponse(int status, byte[] response) {
        W2Ch.onResponseReceived();
        ChatBoard.setData(this.board, this.board.parseData(response));
        this.board.update(ChatBoard.getData(this.board), ChatBoard.getUrl(this.board), ChatBoard.getView(this.board));
        ChatBoard.clearData(this.board);
        this.board.finish();
        return true;
    }
}
