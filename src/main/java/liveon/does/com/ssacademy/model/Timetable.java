/*
 * One timetable slot: subject, period and weekday, all as text.
 */
package liveon.does.com.ssacademy.model;

public class Timetable {
    public String subject;
    public String period;
    public String weekday;
}
