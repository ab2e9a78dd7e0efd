/*
 * One holiday entry with its date range, picture and total, all kept as strings. The constructor
 * sets every field once, in declaration order.
 */
package liveon.does.com.ssacademy.model;

public class HolidayItem {
    public String title;
    public String disc;
    public String dateFrom;
    public String dateTo;
    public String pic;
    public String totalHoliday;

    public HolidayItem(String title, String disc, String dateFrom, String dateTo, String pic, String totalHoliday) {
        this.title = title;
        this.disc = disc;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.pic = pic;
        this.totalHoliday = totalHoliday;
    }
}
