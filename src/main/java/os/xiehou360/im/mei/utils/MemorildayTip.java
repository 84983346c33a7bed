/*
 * Turns two yyyy-MM-dd strings, the current day and a memorial day, into a countdown label and an
 * HTML-styled tip. getData counts whole days between them and, when the memorial day is past,
 * moves it forward to its next weekly, monthly or yearly repeat. getDataString renders a day count
 * as today, tomorrow, the day after, or N days.
 */
package os.xiehou360.im.mei.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MemorildayTip {

    public static String getData(int repeat, String current, String date_other) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String data = "今天";
        try {
            Long d1 = sDateFormat.parse(current).getTime();
            Long d2 = sDateFormat.parse(date_other).getTime();
            // Whole days by truncating division of the millisecond difference; a negative count
            // means the memorial day is already past.
            long date = ((d2 - d1) / (24 * 60 * 60 * 1000));
            // Past dates depend on repeat: 0 gives elapsed days, e.g. -5 shows "5天"; 1 wraps
            // weekday distance by 7, e.g. Wednesday (3) to Monday (1) is -2+7 = 5; 2 wraps
            // day-of-month distance by 31 for months 1,3,5,7,8,10,12, else by the month's length,
            // e.g. day 28 to day 5 in a 30-day month is 7; 3 moves the date into the current year
            // and adds 365 or 366 if still past; other repeats give today.
            data = (int) date > 0 ? getDataString((int) date) : ((int) date == 0 ? "今天" :
                    repeat == 0 ? (Math.abs((int) date) + "天") : (repeat == 1 ? (getWeekIndex(date_other) - getWeekIndex(current) > 0 ?
                    getDataString(getWeekIndex(date_other) - getWeekIndex(current)) :
                    (getWeekIndex(date_other) - getWeekIndex(current) < 0 ?
                            getDataString(getWeekIndex(date_other) - getWeekIndex(current) + 7) : "今天" )) : repeat == 2 ? (Integer.parseInt(date_other.substring(8, 10))- Integer.parseInt(current.substring(8, 10)) > 0 ?
                    getDataString(Integer.parseInt(date_other.substring(8, 10))- Integer.parseInt(current.substring(8, 10)))  :
                    (Integer.parseInt(date_other.substring(8, 10)) - Integer.parseInt(current.substring(8, 10)) < 0 ?
                            ((Integer.parseInt(current.substring(5, 7))) == 1 || (Integer.parseInt(current.substring(5, 7))) == 3
                                    || (Integer.parseInt(current.substring(5, 7))) == 5 || (Integer.parseInt(current.substring(5, 7))) == 7
                                    || (Integer.parseInt(current.substring(5, 7))) == 8 || (Integer.parseInt(current.substring(5, 7))) == 10
                                    || (Integer.parseInt(current.substring(5, 7))) == 12 ?
                                    getDataString(Integer.parseInt(date_other.substring(8, 10)) - Integer.parseInt(current.substring(8, 10)) + 31) :
                                    getDataString(Integer.parseInt(date_other.substring(8, 10)) - Integer.parseInt(current.substring(8, 10)) + getMonthDays(current)))
                            :"今天")) : repeat == 3 ? ((Integer.parseInt((current.substring(0, 4))) == Integer.parseInt((date_other.substring(0, 4))) ?
                    (getYearDays(date_other) == 366 ? getDataString((int) date + 366) : getDataString((int) date + 365))
                    : ((int) ((sDateFormat.parse(date_other.replace(Integer.parseInt(date_other.substring(0, 4)) + "",
                    Integer.parseInt(current.substring(0, 4)) + "")).getTime() - d1)
                    / (24 * 60 * 60 * 1000)) >= 0 ? getDataString((int) ((sDateFormat.parse(date_other.replace(Integer.parseInt(date_other.substring(0, 4)) + ""
                    , Integer.parseInt(current.substring(0, 4)) + "")).getTime() - d1)
                    / (24 * 60 * 60 * 1000))) :
                    (getYearDays(date_other.replace(Integer.parseInt(date_other.substring(0, 4)) + "", Integer.parseInt(current.substring(0, 4)) + "")) == 366 ? (getDataString((int) ((sDateFormat.parse(date_other.replace(Integer.parseInt(date_other.substring(0, 4)) + ""
                                    , Integer.parseInt(current.substring(0, 4)) + "")).getTime() - d1) / (24 * 60 * 60 * 1000)) + 366))
                            : (getDataString((int) ((sDateFormat.parse(date_other.replace(Integer.parseInt(date_other.substring(0, 4)) + "",
                            Integer.parseInt(current.substring(0, 4)) + ""
                    )).getTime() - d1) / (24 * 60 * 60 * 1000)) + 365)))))) : "今天"));
        } catch (ParseException e) {
            // A parse failure keeps the initial "今天" label.
            e.printStackTrace();
        }
        return data;
    }

    public static String getDataString(int date) {
        // Negative counts reach the last branch and keep their sign, e.g. -3 gives "-3天".
        return date == 0 ? "今天" : (date == 1 ? "明天" : (date == 2 ? "后天" : date + "天"));
    }

    private static int getMonthDays(String dat) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dat));
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Days from the given date to the same date a year later: 366 when that span includes a leap
     * day, otherwise 365.
     */
    private static int getYearDays(String dat) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dat));
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, 1);
        return (int) ((calendar.getTimeInMillis() - start) / (24 * 60 * 60 * 1000));
    }

    public static int getWeekIndex(String dat) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int week = 0;
        try{
            Date date = sDateFormat.parse(dat);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6 with
            // Sunday as 0; a parse failure returns 0.
            week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (week < 0) {
                week = 0;
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        return week;
    }

    /**
     * Wraps content in grey font tags: "距离" before it for future days other than 2 or 3 ahead,
     * "已经" after it for past one-off days, and "距离" before it for past repeating days when time
     * starts with a digit, so time must be non-empty there; today and the other cases return
     * content unchanged.
     */
    public static String getMemorialTip(String content,int repeat, String current, String date_other,String time) {
        StringBuffer buffer = new StringBuffer();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Long d1 = sDateFormat.parse(current).getTime();
            Long d2 = sDateFormat.parse(date_other).getTime();
            long date = ((d2 - d1) / (24 * 60 * 60 * 1000));
            content = (int) date > 0 ?(((int) date == 2 || (int) date == 3) ? content :
                    "<font color='#878377'>"+"距离"+"</font>"+"  " + content) :
                    ((int) date == 0 ? content :
                    repeat == 0 ? content +"  "+"<font color='#878377'>"+"已经"+"</font>": (Commtool.isNumeric(time.substring(0, 1)) ? "<font color='#878377'>"+"距离"+"</font>"+"  " + content : content  ));
        } catch (ParseException e) {
            // A parse failure returns an empty string, since the buffer is never filled.
            content = buffer.toString();
        }
        return content;
    }
}
