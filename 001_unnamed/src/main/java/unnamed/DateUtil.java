/*
 * Formats a date as a zero-padded year/month/day and 24-hour hour:minute:second string, reading
 * each field from a Calendar in the default time zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    /** yyyy/MM/dd HH:mm:ss */
    public static String formatDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from 0, so one is added: January becomes "01".
        return new StringBuffer().append(TextUtil.formatNumber(c.get(Calendar.YEAR), "0000")).append('/')
            .append(TextUtil.formatNumber(c.get(Calendar.MONTH) + 1, "00")).append('/')
            .append(TextUtil.formatNumber(c.get(Calendar.DAY_OF_MONTH), "00")).append(' ')
            .append(TextUtil.formatNumber(c.get(Calendar.HOUR_OF_DAY), "00")).append(':')
            .append(TextUtil.formatNumber(c.get(Calendar.MINUTE), "00")).append(':')
            .append(TextUtil.formatNumber(c.get(Calendar.SECOND), "00")).toString();
    }
}
