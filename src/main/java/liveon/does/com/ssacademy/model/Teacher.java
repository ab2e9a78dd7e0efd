/*
 * Plain holder for a teacher's name, phone and subject.
 */
package liveon.does.com.ssacademy.model;

public class Teacher {
    public String name;
    public String phone;
    public String subject;
}
