/*
 * A notice row plus one static list shared by the whole process. The list stays null until
 * something assigns it.
 */
package liveon.does.com.ssacademy.model;

import java.util.ArrayList;

public class Notice {
    public static ArrayList<Notice> items;

    public String title;
    public String date;
    public String status;
    public String remarks;

    public Notice(String title, String date, String status, String remarks) {
        this.title = title;
        this.date = date;
        this.status = status;
        this.remarks = remarks;
    }
}
