/*
 * Plain holder pairing a code with its display label.
 */
package liveon.does.com.ssacademy.model;

public class Category {
    public String code;
    public String label;
}
