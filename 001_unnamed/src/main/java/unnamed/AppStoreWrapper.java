/*
 * Holds an ApplicationStore passed to the constructor and exposes its id, plus a static console
 * logger that prefixes each message with part of the current formatted date.
 */
package unnamed;

import com.nttdocomo.system.ApplicationStore;

import java.util.Date;

public class AppStoreWrapper {

    public ApplicationStore store = null;
    private AppStoreWrapper() {
    }

    public static void log(String msg) {
        Date now = new Date();
        // Drops the first eight characters of the formatted date.
        String shortDate = DateUtil.formatDate(now).substring(8);
        System.out.println(shortDate + msg);
    }

    /* コンストラクタ。ApplicationStoreオブジェクトを受け取り格納するのみ*/
    public AppStoreWrapper(ApplicationStore appStore) {
        store = appStore;
    }

    /* ApplicationStoreのgetIdメソッドのラッパー*/
    public int getStoreId() {
        return store.getId();
    }
}
