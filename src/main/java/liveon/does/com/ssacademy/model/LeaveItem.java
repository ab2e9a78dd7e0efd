/*
 * One leave request as LeaveFragment fills it from the server; every value is the server's text,
 * with the dates reformatted.
 */
package liveon.does.com.ssacademy.model;

public class LeaveItem {
    public String studentName;
    public String subject;
    public String description;
    public String fromDate;
    public String toDate;
    public String days;
    public String status;
    public String rejectReason;
    public String leaveId;
    public String leaveTypeId;
    public String teacherId;
}
