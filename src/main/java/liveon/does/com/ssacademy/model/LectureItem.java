/*
 * One lesson shown by LectureAdapter, which compares image and youtubeLink with the empty string,
 * so both need non-null values.
 */
package liveon.does.com.ssacademy.model;

public class LectureItem {
    public String lessonName;
    public String lessonId;
    public String subjectId;
    public String subjectName;
    public String description;
    public String className;
    public String sectionName;
    public String youtubeLink;
    public String assignDate;
    public String image;
}
