/*
 * Plain holder for an event's date and title text.
 */
package liveon.does.com.ssacademy.model;

public class Event {
    public String eventDate;
    public String eventTitle;
}
