/*
 * Plain holder for one homework entry; images is text, while imageRes holds an int resource id.
 */
package liveon.does.com.ssacademy.model;

public class Homework {
    public String title;
    public String subject;
    public String assignDate;
    public String dueDate;
    public String teacher;
    public String description;
    public String images;
    public int imageRes;
}
