/*
 * One feedback history row: title, two genre strings, date, status and time. The constructor sets
 * all six fields in the order they are declared.
 */
package liveon.does.com.ssacademy.model;

public class FeedbackHistory {
    public String title;
    public String genre;
    public String date;
    public String status;
    public String time;
    public String secondGenre;

    public FeedbackHistory(String title, String genre, String date, String status, String time, String secondGenre) {
        this.title = title;
        this.genre = genre;
        this.date = date;
        this.status = status;
        this.time = time;
        this.secondGenre = secondGenre;
    }
}
