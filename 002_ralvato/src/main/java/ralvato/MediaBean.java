package ralvato;

/**
 * 動画変換の設定.
 * 
 */
public class MediaBean {

	/**
	 * Every setting is static, so one value serves all users of the class in the process.
	 */
	private static String ffmpegPath = null;

	private static String ffmpegOptions = null;

	/**
	 * Each int setting stays 0 and each String stays null until its setter runs.
	 */
	private static int videoBitrateUnit = 0;

	private static int audioBitrateUnit = 0;

	private static int maxMediaSize = 0;

	private static int mediaConvertInterval = 0;

	private static int mediaConvertTimeout = 0;

	public static String getFfmpegPath() {
		return ffmpegPath;
	}

	/**
	 * The setters store whatever they get: null, zero and negative values are all kept as given.
	 */
	public static void setFfmpegPath(final String ffmpegPath) {
		MediaBean.ffmpegPath = ffmpegPath;
	}

	public static String getFfmpegOptions() {
		return ffmpegOptions;
	}

	public static void setFfmpegOptions(final String ffmpegOptions) {
		MediaBean.ffmpegOptions = ffmpegOptions;
	}

	public static int getVideoBitrateUnit() {
		return videoBitrateUnit;
	}

	public static void setVideoBitrateUnit(final int videoBitrateUnit) {
		MediaBean.videoBitrateUnit = videoBitrateUnit;
	}

	public static int getAudioBitrateUnit() {
		return audioBitrateUnit;
	}

	public static void setAudioBitrateUnit(final int audioBitrateUnit) {
		MediaBean.audioBitrateUnit = audioBitrateUnit;
	}

	public static int getMaxMediaSize() {
		return maxMediaSize;
	}

	public static void setMaxMediaSize(final int maxMediaSize) {
		MediaBean.maxMediaSize = maxMediaSize;
	}

	public static int getMediaConvertInterval() {
		return mediaConvertInterval;
	}

	public static void setMediaConvertInterval(final int mediaConvertInterval) {
		MediaBean.mediaConvertInterval = mediaConvertInterval;
	}

	public static int getMediaConvertTimeout() {
		return mediaConvertTimeout;
	}

	public static void setMediaConvertTimeout(final int mediaConvertTimeout) {
		MediaBean.mediaConvertTimeout = mediaConvertTimeout;
	}

}
