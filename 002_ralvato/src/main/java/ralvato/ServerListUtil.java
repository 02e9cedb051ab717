package ralvato;

/**
 * 中間鯖リスト.
 * 
 */
public class ServerListUtil {

	/**
	 * Null until setServerList is called. The given array is stored without copying.
	 */
	private static String[][] serverList = null;

	public static void setServerList(final String[][] serverList) {
		ServerListUtil.serverList = serverList;
	}

}
