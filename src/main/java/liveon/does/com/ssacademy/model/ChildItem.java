/*
 * One child entry: name, two identifiers, and a picture given both as a URL and as a resource id,
 * all set once by the constructor.
 */
package liveon.does.com.ssacademy.model;

public class ChildItem {
    public String name;
    public String empId;
    public String userId;
    public String picUrl;
    public int picRes;

    public ChildItem(String name, String empId, String userId, String picUrl, int picRes) {
        this.name = name;
        this.empId = empId;
        this.userId = userId;
        this.picUrl = picUrl;
        this.picRes = picRes;
    }
}
