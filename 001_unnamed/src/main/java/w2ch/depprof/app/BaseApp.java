/*
 * Static helpers read handset properties and set phone attributes, while the instance methods pass
 * a one-element argument array to launch to start the browser, phone or another i-appli. launchUrl
 * compares the URL against the prefix stored by setUrlPrefix, so that prefix should be set before
 * any URL is launched. resume notifies the current scene when it is a GameState.
 */
package w2ch.depprof.app;

import com.nttdocomo.opt.ui.PhoneSystem2;
import com.nttdocomo.ui.MApplication;
import com.nttdocomo.ui.PhoneSystem;
import com.nttdocomo.util.Phone;

import unnamed.GameState;
import unnamed.SceneManager;

public abstract class BaseApp extends MApplication {
	public static final int ATTRIB_POINTER = 142;
	public static final int ATTRIB_SCREEN_ROTATE_MODE = 8;

	public static final int LAUNCH_PHONE = 1;
	public static final int LAUNCH_BROWSER = 13;
	public static final int LAUNCH_i_APPLI = 4;


	private static String urlPrefix = null;//URLの前方を比較して拡張モードを決定するため

	public static void enableExtendedMode() {
		try {//対応しない端末では例外を無視する
			PhoneSystem.setAttribute(ATTRIB_SCREEN_ROTATE_MODE, 1);
		}
		catch( Exception e ) {
		}
	}

	public static void keepScreenOn() {
		PhoneSystem.setAttribute(1, 1);
	}
	public static void allowScreenOff() {
		PhoneSystem.setAttribute(1, 0);
	}

	/** 端末種別を識別するための文字列を取得する。 */
	public static String getTerminalId() {
		return Phone.getProperty("terminal-id");
	}
	/** ユーザIDを識別するための文字列を取得する。 */
	public static String getUserId() {
		return Phone.getProperty("user-id");
	}
	public static String getUrlPrefix() {
		return urlPrefix;
	}
	public static void setUrlPrefix( String urlPrefix_ ) {
		urlPrefix = urlPrefix_;
	}

	public final void applyAttribute() {
		int ptr = PhoneSystem2.getAttribute( ATTRIB_POINTER );
		//状態が1または5のときだけ属性値をモードに反映する
		if ( ptr >= 0 && ptr <= 3 ) {
			int state = GameState.getRotationSetting();
			if ( state == 1 || state == 5 ) {
				GameState.setMode( ptr );
			}
		}
	}
	public final boolean launchUrl( String url, boolean fallback )  {
		try {
			String[] str = new String[] { url };
			if (url.indexOf(urlPrefix) == 0) {
				str[0] += "&ex=1";
			}
			launch( LAUNCH_BROWSER, str );
			return true;
		} catch ( Exception e ) {
			// When fallback is false, the original URL is retried with LAUNCH_PHONE; either way
			// the result is false.
			if ( !fallback ) {
				String[] str = new String[] { url };
				launch( LAUNCH_PHONE, str );
			}
			return false;
		}
	}
	public final void launchCode( int code ) {
		String[] str = new String[] { Integer.toString( code ) };
		launch( LAUNCH_i_APPLI, str );
	}
	public final void launchSimple( String param ) {
		String[] str = new String[] { param };
		launch( LAUNCH_PHONE, str );
	}
	public void resume() {
		Object current = SceneManager.getCurrent();
		if ( current instanceof GameState ) {
			((GameState)current).onResume();
		}
		// The scene's onResume runs before the base resume.
		super.resume();
	}

}
