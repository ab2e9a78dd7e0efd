/*
 * One pickup request; PickupAdapter displays five of its fields and passes all eight to the detail
 * screen.
 */
package liveon.does.com.ssacademy.model;

public class PickupItem {
    public String name;
    public String relation;
    public String date;
    public String time;
    public String reason;
    public String mediaPath;
    public String reqStatus;
    public String pickupId;
}
