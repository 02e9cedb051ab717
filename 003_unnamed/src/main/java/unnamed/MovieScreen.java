/*
 * Lets the user have a server convert a media URL into numbered segments, then fetch, play and
 * save those segments. Every request goes to the server's "media" path with a mode: r or s to read
 * status, c to clear, d to convert and g to fetch one segment. applyStatus parses each status
 * reply and rebuilds the whole form through buildContent, and this reassigns every control ID that
 * onButton dispatches on. Segment bytes are kept in segments, which setSegments fills and playAll
 * plays. updateControls enables or disables controls from the URL's extension, the selected
 * segment and whether any segment data is held.
 */
package unnamed;

import com.docomostar.net.URLEncoder;

import java.util.Vector;

import w2ch.app.W2Ch;

public final class MovieScreen extends BasePage {

  // 分割サイズ
  int splitSize = 300;
  // フレームレート
  int frameRate = 8;
  // ビデオビットレート
  int videoBitrate = 30;
  // ビデオQスケール
  int qscale = 0;
  // オーディオビットレート
  int audioBitrate = 30;
  // 解像度
  String resolution = "240x176";
  // ボリューム
  int volume = 256;

  /**
   * Selected value of the buffer count list. applyStatus sets it to between 1 and 9 from free
   * memory.
   */
  private int parallelDownloads = 10;

  /**
   * Media URL that every request sends. applyStatus replaces it with the URL in the server's
   * reply.
   */
  String url = null;
  /**
   * Copied into url when load is called with start false.
   */
  String pendingUrl = null;

  /**
   * Segment index kept across rebuilds. applyStatus shows it only while it is below the new label
   * count.
   */
  private int selectedIndex = 0;

  /**
   * Each ID stays -1 until buildContent assigns it. In mini mode only continuousPlayAllId is
   * assigned.
   */
  private int cancelButtonId = -1;
  private int splitSizeId = -1;
  private int frameRateId = -1;
  private int videoBitrateId = -1;
  private int qscaleId = -1;
  private int audioBitrateId = -1;
  private int resolutionId = -1;
  private int volumeId = -1;

  /**
   * load copies these into the byte counters before it sends its status request.
   */
  int lastTotalSize = 0;
  int lastReceivedSize = 0;

  // 変換
  private int convertButtonId = -1;
  // 分割情報
  private int segmentListId = -1;
  // 再生、前
  private int playButtonId = -1;
  private int prevFastButtonId = -1;
  private int prevButtonId = -1;
  // 次
  private int nextButtonId = -1;
  private int nextFastButtonId = -1;

  // 連続再生数
  private int segmentCountId = -1;
  // 連続再生、ﾊﾞｯﾌｧ再生
  private int continuousPlayId = -1;
  private int continuousPlayAllId = -1;
  // 保存
  private int saveSegmentsId = -1;
  private int saveSdId = -1;

  // i-mode
  private int iModeId = -1;
  private int iModeEndId = -1;

  /**
   * A negative total from the server makes the progress text read もう消えたかも.
   */
  private long totalBytes = 0;
  private long receivedBytes = 0;

  /**
   * 取得したフラグメントを格納する配列
   */
  byte[][] segments = null;

  /**
   * Builds the page markup. Each Painter.append call returns an ID that is stored in a field, so
   * every rebuild renumbers the controls, and the result must be passed to setContent. In mini
   * mode only the title and the replay button are built.
   */
  private String buildContent(String notice, String name, String progress, int splitSizeValue,
      int frameRateValue, int videoBitrateValue, int qscaleValue, int audioBitrateValue,
      String resolutionValue, int volumeValue, String[] segmentLabels, int selected,
      int bufferCount, boolean mini) {
    StringBuffer wbuf = new StringBuffer();
    Painter.appendBlock("動画再生", wbuf);
    if (mini) {
      wbuf.append('\u0013');
      continuousPlayAllId = Painter.appendButton(0, "リプレイ", wbuf);
      wbuf.append('\n');
      return wbuf.toString();
    }
    if (notice != null) {
      wbuf.append(notice);
      wbuf.append('\n');
    }
    wbuf.append(name);
    wbuf.append('\n');
    wbuf.append("受信状況:" + progress + "\n");
    wbuf.append('\u0013');
    cancelButtonId = Painter.appendButton(0, "中止&削除", wbuf);
    wbuf.append('\n');
    // 設定部分
    wbuf.append("分割ｻｲｽﾞ(KB):");
    // 19 steps of 50 (50–950) and 9 steps of 500 (1000–5000) fill all 28 entries.
    String[] splitSizes = new String[28];
    int count = 0;
    for (int i = 1; i <= 19; i++) {
      splitSizes[count++] = Integer.toString(i * 50);
    }
    for (int i = 2; i <= 10; i++) {
      splitSizes[count++] = Integer.toString(i * 500);
    }
    splitSizeId = Painter.appendSelectItem(1, "分割ｻｲｽﾞ", -1, Integer.toString(splitSizeValue), splitSizes, splitSizes, wbuf);
    wbuf.append('\n');
    // フレームレート
    wbuf.append("ﾌﾚｰﾑﾚｰﾄ     :");
    String frameRateB[] = {"1", "2", "4", "8", "14", "24", "30"};
    frameRateId = Painter.appendSelectItem(2, "ﾌﾚｰﾑﾚｰﾄ", -1, Integer.toString(frameRateValue), frameRateB, frameRateB, wbuf);
    wbuf.append('\n');
    // ビデオビットレート
    String bitRateB[] = {"10", "20", "30", "40", "50", "60", "70"};
    wbuf.append("動画ﾋﾞｯﾄﾚｰﾄ :");
    videoBitrateId = Painter.appendSelectItem(3, "動画ﾋﾞｯﾄﾚｰﾄ", -1, Integer.toString(videoBitrateValue), bitRateB, bitRateB, wbuf);
    wbuf.append('\n');
    // Qスケール
    wbuf.append("画質(qscale):");
    // Entry 0 is labelled 指定無し. Entries 1–31 are labelled with their own number.
    String[] qscaleB = new String[32];
    qscaleB[0] = "指定無し";
    for (int i = 1; i < qscaleB.length; i++) {
      qscaleB[i] = Integer.toString(i);
    }
    qscaleId = Painter.appendSelectItemSimple(4, "画質(qscale)", -1, Integer.toString(qscaleValue), qscaleB, wbuf);
    wbuf.append('\n');
    // オーディオビットレート
    wbuf.append("音声ﾋﾞｯﾄﾚｰﾄ :");
    audioBitrateId = Painter.appendSelectItem(5, "音声ﾋﾞｯﾄﾚｰﾄ", -1, Integer.toString(audioBitrateValue), bitRateB, bitRateB, wbuf);
    wbuf.append('\n');
    // 解像度
    wbuf.append("ｽｸﾘｰﾝｻｲｽﾞ   :");
    String[] resolutionB = {"176x144","240x176","320x180",
        "320x240","640x360","640x480",};
    resolutionId = Painter.appendSelectItem(6, "ｽｸﾘｰﾝｻｲｽﾞ", -1, resolutionValue, resolutionB, resolutionB, wbuf);
    wbuf.append('\n');
    // ボリューム
    String[] volumeB = {"128", "256", "512", "768"};
    wbuf.append("ﾎﾞﾘｭｰﾑ      :");
    volumeId = Painter.appendSelectItem(7, "ﾎﾞﾘｭｰﾑ", -1, Integer.toString(volumeValue), volumeB, volumeB, wbuf);
    wbuf.append('\n');
    wbuf.append('\u0013');
    convertButtonId = Painter.appendButton(8, "変換", wbuf);
    wbuf.append('\n');
    // 再生部分
    wbuf.append("分割ﾌｧｲﾙ    :");
    // With no segments, for example on first construction (empty labels, selected 0), the list
    // gets an empty selection.
    String selectedText = "";
    if (selected < segmentLabels.length) {
      selectedText = Integer.toString(selected);
    }
    segmentListId = Painter.appendSelectItemSimple(9, "分割ﾌｧｲﾙ", -1, selectedText, segmentLabels, wbuf);
    wbuf.append('\n');
    wbuf.append('\u0013');
    prevFastButtonId = Painter.appendButton(10, "<<", wbuf);
    wbuf.append(' ');
    prevButtonId = Painter.appendButton(11, "<", wbuf);
    wbuf.append(' ');
    playButtonId = Painter.appendButton(12, "再生", wbuf);
    wbuf.append(' ');
    nextButtonId = Painter.appendButton(13, ">", wbuf);
    wbuf.append(' ');
    nextFastButtonId = Painter.appendButton(14, ">>", wbuf);
    wbuf.append('\n');
    wbuf.append("ﾊﾞｯﾌｧ数     :");
    // Buffer counts from 1 to 10. parallelDownloads supplies the preselected one.
    String[] parallelDownloadCountItems = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    segmentCountId = Painter.appendSelectItem(15, "ﾊﾞｯﾌｧ数", -1, Integer.toString(bufferCount), parallelDownloadCountItems, parallelDownloadCountItems, wbuf);
    wbuf.append('\n');

    wbuf.append('\u0013');
    continuousPlayId = Painter.appendButton(16, "連続再生", wbuf);
    wbuf.append(' ');
    continuousPlayAllId = Painter.appendButton(17, "ﾊﾞｯﾌｧ再生", wbuf);
    wbuf.append('\n');
    wbuf.append('\u0013');
    saveSegmentsId = Painter.appendButton(18, "保存", wbuf);
    wbuf.append(' ');
    saveSdId = Painter.appendButton(19, "SD保存", wbuf);
    wbuf.append('\n');
    wbuf.append('\u0013');
    iModeId = Painter.appendButton(20, "iMode", wbuf);
    wbuf.append(' ');
    iModeEndId = Painter.appendButton(21, "iMode(終了)", wbuf);
    wbuf.append('\n');

    return wbuf.toString();
  }

  static String getMediaUrl() {
    return W2Ch.getServerUrl() + "media";
  }

  /**
   * Builds the form with an empty segment list. Segment data only appears after a status reply is
   * applied.
   */
  public MovieScreen(Canvas prevScreen, String url, boolean mini) {
    super(prevScreen);
    init();
    setBackground(Canvas.getColor(2));
    this.url = url;
    String name = url;
    if (url == null) {
      name = "";
    }
    setContent(buildContent(null, name, "", splitSize, frameRate, videoBitrate, qscale, audioBitrate, resolution, volume, new String[0], selectedIndex, parallelDownloads, mini));
    layout();
    show();
  }

  public final String getTitle() {
    return "【動画再生】" + this.url;
  }

  /**
   * With start true, a mini page first sends a clear request, then requests mode r. With start
   * false, it switches to pendingUrl and requests mode s, keeping the controls disabled until the
   * reply is applied. Any failure, including a parse error, goes to showError.
   */
  void load(boolean start, boolean isMini) {
    try {
      if(start) {
        if(isMini) {
          sendClearRequest();
        }
        String src = "utn=" + W2Ch.getUserToken() + "&mode=r&url=" + URLEncoder.encode(url);
        String[][] recv = ResponseParser.parse(post(getMediaUrl(), src.getBytes()));
        applyStatus(recv);
      } else {
        this.receivedBytes = this.lastReceivedSize;
        this.totalBytes = this.lastTotalSize;
        url = pendingUrl;
        updateControls(false);
        try {
          String src = "utn=" + W2Ch.getUserToken() + "&mode=s&url=" + URLEncoder.encode(url);
          String[][] recv = ResponseParser.parse(post(getMediaUrl(), src.getBytes()));
          applyStatus(recv);
        } finally {
          updateControls(true);
        }
      }
      // Focus goes to play when convert is disabled, as it is for .3gp URLs, otherwise to convert.
      updateControls(true);
      if(isDisabled(convertButtonId)) {
        focus(playButtonId);
      } else {
        focus(convertButtonId);
      }
      redraw();
    } catch(final Exception e) {
      showError(e);
    }
  }

  /**
   * isEnd false disables every control while work runs. For a .3gp URL only play, replay, save and
   * iMode follow isEnd, and SD save stays off. The rest of the method then disables the navigation
   * controls from the selected position.
   */
  void updateControls(boolean isEnd) {
    // Returns while no segment list has been built, as in a page constructed in mini mode.
    if(segmentListId < 0) return;
    String ext = "";
    if(url != null) {
      ext = BrowserPage.getFileExtension(url);
    }
    if(!".3gp".equals(ext)) {
      setAllDisabled(!isEnd);
    } else {
      setAllDisabled(true);
      setDisabled(playButtonId, !isEnd);
      setDisabled(continuousPlayAllId, !isEnd);
      setDisabled(saveSegmentsId, !isEnd);
      setDisabled(saveSdId, true);
      setDisabled(iModeId, !isEnd);
    }
    // An empty selection counts as segment 0.
    String selected = getValue(segmentListId);
    if(selected == null || selected.length() == 0) {
      selected = "0";
    }
    SegmentInfo info = (SegmentInfo)getForm().getItem(segmentListId);
    int current = Integer.parseInt(selected);
    int max = info.labels.length;
    // 前ボタンの制御
    if(current == 0) {
      setDisabled(prevButtonId, true);
      setDisabled(prevFastButtonId, true);
    }
    // 次ボタンの制御
    if(current == (max - 1)) {
      setDisabled(nextButtonId, true);
      setDisabled(nextFastButtonId, true);
    }
    // 分割リストが無い場合
    if(max == 0) {
      setDisabled(prevFastButtonId, true);
      setDisabled(prevButtonId, true);
      if(!".3gp".equals(ext)) {
        setDisabled(playButtonId, true);
      }
      setDisabled(nextButtonId, true);
      setDisabled(nextFastButtonId, true);
      setDisabled(segmentCountId, true);
      setDisabled(continuousPlayId, true);
    }
    // With no downloaded data there is nothing to replay or save.
    if(this.segments == null) {
      setDisabled(continuousPlayAllId, true);
      setDisabled(saveSegmentsId, true);
      setDisabled(saveSdId, true);
    }
    if(!Settings.getInstance().isSdAvailable()) {
      setDisabled(saveSdId, true);
    }
    redraw();
  }

  /**
   * Drops the held segment data and requests garbage collection before the next download.
   */
  private void clearSegments() {
    this.segments = null;
    System.gc();
  }

  /**
   * segments becomes a one-slot array holding an empty array while mode g fetches segment index.
   */
  private void startSegmentDownload(int index) {
    this.segments = new byte[1][0];
    String url = getMediaUrl();
    String post = "utn=" + W2Ch.getUserToken();
    post = post + "&mode=g&url=" + URLEncoder.encode(this.url);
    post = post + "&idx=" + index;
    PageFetchTask task = new PageFetchTask(this, this, url, post.getBytes());
    task.start();
  }

  /**
   * Row 0 holds received bytes, total bytes, URL and per-download size in KB. Each later row holds
   * a flag, a size in bytes and seconds.
   */
  void applyStatus(String[][] recv) {
    this.receivedBytes = Integer.parseInt(recv[0][0]);
    this.totalBytes = Integer.parseInt(recv[0][1]);
    this.url = recv[0][2];
    String progress;
    if(this.totalBytes >= 0) {
      progress = (receivedBytes / 1024) + "/" + (totalBytes / 1024) + "KB";
    } else {
      progress = "もう消えたかも";
    }
    int current = 0;
    String[] labels = new String[0];
    String notice;
    // A row ["1","204800","15"] at i=1 becomes the label "1:200KB(15秒)". Any row flagged "0" marks
    // the conversion unfinished. A reply with only row 0 yields no labels and the transfer notice.
    if(recv.length > 1) {
      labels = new String[recv.length - 1];
      boolean finished = true;
      for(int i = 1; i < recv.length; i++) {
        labels[i - 1] = i + ":" + (Integer.parseInt(recv[i][1]) / 1024) + "KB(" + recv[i][2] + "秒)";
        if("0".equals(recv[i][0])) {
          finished = false;
        }
      }
      if(this.selectedIndex >= 0 && this.selectedIndex < labels.length) {
        current = this.selectedIndex;
      }
      if(finished) {
        notice = "変換が完了しました。再生が可能です。";
      } else {
        notice = "変換は完了していませんが、再生が可能です。全て変換するには、再度変換ボタンを押してください。";
      }
    } else {
      notice = "データ転送中です。3gpの場合は再生ボタン、その他の場合は変換ボタンを押してください。この画面を閉じても鯖へのデータ転送は継続されます。";
    }
    // 空きメモリから同時に取得できる数を決める
    long freeMemory = Runtime.getRuntime().freeMemory();
    // A value of zero or less leaves parallelDownloads unchanged.
    int currentDl = Integer.parseInt(recv[0][3]);
    if(currentDl > 0) {
      // Memory left after a 1000 KB reserve, divided by the per-download size. Example: 3,000,000
      // bytes free and currentDl 200 gives (3000000-1024000)/204800 = 9, so 8 buffers. The result
      // is capped at 10, which stores 9, and kept at least 2, which stores the one-buffer choice.
      long dl = (freeMemory - 1000 * 1024) / (currentDl  << 10);
      if(dl > 10) {
        dl = 10;
      }
      if(dl < 2) {
        dl = 2;
      }
      this.parallelDownloads = (int)(dl - 1);
    }
    // Always rebuilds the full form, so a mini page becomes full after its first status reply.
    setContent(buildContent(notice, this.url, progress, splitSize, frameRate, videoBitrate, qscale, audioBitrate, resolution, volume, labels, current, parallelDownloads, false));
    redraw();
  }

  /**
   * Asks the server to clear this URL (mode c) and shows the status it returns.
   */
  private void sendClearRequest() {
    String url = getMediaUrl();
    String src = "utn=" + W2Ch.getUserToken() + "&mode=c&url=" + URLEncoder.encode(this.url);
    String[][] recv = ResponseParser.parse(post(url, src.getBytes()));
    applyStatus(recv);
  }

  /**
   * Compares id against the IDs from the last buildContent. The checks are independent ifs, so
   * each one is tested in turn.
   */
  protected final void onButton(int id, String value) {
    SegmentInfo info = null;
    if(segmentListId >= 0) {
      info = (SegmentInfo)getForm().getItem(segmentListId);
    }
    // 中止ボタン
    if(id == cancelButtonId) {
      // Clears the server data before returning to the previous screen.
      sendClearRequest();
      W2Ch.setCurrent(getPrevious());
    }
    // Stores each setting first so that the next rebuild shows the chosen values. It then posts
    // mode d with fs, fr, br, abr, s, v and qscale through a ConvertTask.
    if(id == this.convertButtonId) { // 変換ボタン
      this.splitSize = Integer.parseInt(getValue(this.splitSizeId));
      String url = getMediaUrl();
      this.frameRate = Integer.parseInt(getValue(this.frameRateId));
      this.videoBitrate = Integer.parseInt(getValue(this.videoBitrateId));
      this.qscale = Integer.parseInt(getValue(this.qscaleId));
      this.audioBitrate = Integer.parseInt(getValue(this.audioBitrateId));
      this.resolution = getValue(this.resolutionId);
      this.volume = Integer.parseInt(getValue(this.volumeId));
      String postData = "utn=" + W2Ch.getUserToken();
      postData = postData + "&mode=d&url=" + URLEncoder.encode(this.url);
      postData = postData + "&fs=" + this.splitSize;
      postData = postData + "&fr=" + getValue(this.frameRateId);
      postData = postData + "&br=" + getValue(this.videoBitrateId);
      postData = postData + "&abr=" + getValue(this.audioBitrateId);
      postData = postData + "&s=" + getValue(this.resolutionId);
      postData = postData + "&v=" + getValue(this.volumeId);
      postData = postData + "&qscale=" + this.qscale;
      ConvertTask task = new ConvertTask(this, this, url, postData.getBytes());
      task.start();
      focus(this.convertButtonId);
      redraw();
    }
    if(id == this.prevFastButtonId) {
      this.selectedIndex = 0;
      setValue(segmentListId, "0");
      clearSegments();
      focus(prevFastButtonId);
      redraw();
      startSegmentDownload(0);
    }
    // Moves back one segment, clamped at 0. From segment 0 it fetches segment 0 again.
    if(id == this.prevButtonId) {
      clearSegments();
      int current = Integer.parseInt(getValue(this.segmentListId));
      current--;
      if(current < 0) {
        current = 0;
      }
      this.selectedIndex = current;
      setValue(segmentListId, Integer.toString(current));
      focus(this.prevButtonId);
      redraw();
      startSegmentDownload(current);
    }
    // An empty selection sends idx -1. Held data is dropped only when the selection differs from
    // selectedIndex.
    if(id == this.playButtonId) {
      String selected = getValue(this.segmentListId);
      if(selected == null || selected.length() == 0) {
        selected = "-1";
      }
      int current = Integer.parseInt(selected);
      if(this.selectedIndex != current) {
        this.selectedIndex = current;
        clearSegments();
      }
      focus(this.playButtonId);
      redraw();
      startSegmentDownload(current);
    }
    // Moves forward one segment, clamped at the last label. With 3 labels at index 2, it fetches
    // index 2 again.
    if(id == this.nextButtonId) {
      clearSegments();
      int current = Integer.parseInt(getValue(this.segmentListId)) + 1;
      if(current >= info.labels.length) {
        current = info.labels.length - 1;
      }
      this.selectedIndex = current;
      setValue(segmentListId, Integer.toString(current));
      focus(this.nextButtonId);
      redraw();
      startSegmentDownload(current);
    }
    if(id == this.nextFastButtonId) {
      clearSegments();
      int current = info.labels.length - 1;
      setValue(segmentListId, Integer.toString(current));
      this.selectedIndex = current;
      focus(this.nextFastButtonId);
      redraw();
      startSegmentDownload(current);
    }
    // Frees the previous buffers before starting the batch fetch from the selected segment.
    if(id == continuousPlayId) {
      releaseSegments();
      startBatchDownload();
    }
    if(id == this.continuousPlayAllId) {
      playAll();
    }
    if(id == this.saveSegmentsId) {
      save(this.segments);
    }
    // Writes the held segments to storage as a type 2 entry. The page is disposed afterwards even
    // if the write throws.
    if(id == this.saveSdId && Settings.getInstance().isSdAvailable()) {
      populateNotice(new String[]{"保存中"});
      try {
        WriteEntry entry = new WriteEntry();
        entry.title = this.url;
        entry.url = this.url;
        entry.type = 2;
        getApp().getStorage().write(entry, segments);
      } finally {
        dispose();
      }
    }
    // Pauses a ThreadView found two screens back, then builds a media.jsp URL with utn, url and
    // jam. top=1 is added when either of the previous two screens is a ContainerScreen.
    if(id == iModeId || id == iModeEndId) {
      Canvas screen = getPrevious();
      if(screen instanceof BrowserPage && ((BrowserPage)screen).getPrevious() instanceof ThreadView) {
        ((ThreadView)((BrowserPage)screen).getPrevious()).pause();
      }
      String url = W2Ch.getServerUrl() + "media.jsp";
      url = url + "?utn=" + W2Ch.getUserToken();
      url = url + "&url=" + URLEncoder.encode(this.url);
      url = url + "&jam=" + W2Ch.getJam();
      if(screen instanceof ContainerScreen
          || screen.getPrevious() instanceof ContainerScreen) {
        url = url + "&top=1";
      }
      // iModeId opens the URL and keeps the application running. iModeEndId saves state and
      // terminates before opening it.
      if(id == iModeId) {
        W2Ch.openUrl(url, false);
      } else {
        getApp().saveState();
        getApp().terminate();
        W2Ch.openUrlAndExit(url);
      }
      // Disposes this page and the previous screen, then resets the previous screen's form.
      dispose();
      screen.dispose();
      screen.getForm().reset();
    }
  }

  /**
   * Choosing another segment refreshes the navigation buttons for the new position.
   */
  protected final void onItemChanged(int id, String value) {
    if(id == this.segmentListId) {
      updateControls(true);
    }
  }

  /**
   * Releases the segment data before the base shutdown.
   */
  protected final void shutdown() {
    clearSegments();
    super.shutdown();
  }

  /**
   * Sizes segments to the chosen buffer count but requests only indexes below the label count. For
   * example, 5 labels, selection 3 and count 4 request idx 3 and 4 into a 4-slot array. The URL
   * and body vectors line up by position.
   */
  private void startBatchDownload() {
    int max = Integer.parseInt(getValue(this.segmentCountId));
    this.segments = new byte[max][];
    SegmentInfo info = (SegmentInfo)getForm().getItem(segmentListId);
    Vector urls = new Vector();
    Vector datas = new Vector();
    int current = Integer.parseInt(getValue(this.segmentListId));
    for(int i = 0; i < this.segments.length; i++) {
      if(current < info.labels.length) {
        String url = getMediaUrl();
        String postData = "utn=" + W2Ch.getUserToken();
        postData = postData + "&mode=g&url=" + URLEncoder.encode(this.url);
        postData = postData + "&idx=" + current;
        urls.addElement(url);
        datas.addElement(postData.getBytes());
      }
      current++;
    }
    BatchFetcher task = new BatchFetcher(this, this, urls, datas);
    task.start();
  }

  /**
   * Nulls every slot and then the array, so all buffers can be collected.
   */
  private void releaseSegments() {
    if(this.segments != null) {
      for(int i = 0; i < segments.length; i++) {
        segments[i] = null;
      }
      segments = null;
      System.gc();
    }
  }

  /**
   * Replaces the held segments and plays them at once.
   */
  public final void setSegments(final byte[][] data) {
    this.segments = data;
    playAll();
  }

  /**
   * Plays the non-null entries in order and stops at the first one playMedia rejects. The controls
   * are re-enabled in the finally block even if playback throws.
   */
  void playAll() {
    try {
      if(this.segments != null) {
        // 再生に失敗するまで順に再生する
        for(int i = 0; i < this.segments.length; i++) {
          byte[] data = this.segments[i];
          if(data != null && !playMedia(data)) {
            break;
          }
        }
      }
    } finally {
      updateControls(true);
    }
  }

}
