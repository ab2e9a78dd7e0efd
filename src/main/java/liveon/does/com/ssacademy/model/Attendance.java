/*
 * Pairs a day with its attendance status, both as text.
 */
package liveon.does.com.ssacademy.model;

public class Attendance {
    public String day;
    public String attendanceStatus;
}
