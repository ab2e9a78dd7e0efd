/*
 * Used by NotificationAdapter as a notification: message, date, optional media path and notType,
 * all set by the constructor.
 */
package liveon.does.com.ssacademy.model;

public class Leave {
    public String msg;
    public String date;
    public String mediaPath;
    public String notType;

    public Leave(String msg, String date, String mediaPath, String notType) {
        this.msg = msg;
        this.date = date;
        this.mediaPath = mediaPath;
        this.notType = notType;
    }
}
