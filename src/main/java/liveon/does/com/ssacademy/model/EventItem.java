/*
 * One event card's texts and pictures, with the date split into separate day and month strings.
 * The constructor sets all six fields in declaration order.
 */
package liveon.does.com.ssacademy.model;

public class EventItem {
    public String title;
    public String disc;
    public String pic;
    public String dateDay;
    public String dateMonth;
    public String images;

    public EventItem(String title, String disc, String pic, String dateDay, String dateMonth, String images) {
        this.title = title;
        this.disc = disc;
        this.pic = pic;
        this.dateDay = dateDay;
        this.dateMonth = dateMonth;
        this.images = images;
    }
}
