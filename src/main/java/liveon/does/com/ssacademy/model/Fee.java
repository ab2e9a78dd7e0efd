/*
 * Two-string holder that LeaveTypeAdapter also reuses to carry leave types.
 */
package liveon.does.com.ssacademy.model;

public class Fee {
    public String amount;
    public String term;
}
