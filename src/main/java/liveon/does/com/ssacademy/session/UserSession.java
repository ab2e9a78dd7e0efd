/*
 * Keeps the parent's login session, student details and status flags in a private preferences file
 * named "liveon". All reads and writes go through one shared preferences object and one editor.
 * Each setter commits synchronously, so a getter called afterwards sees the new value. String
 * getters return null when a key was never saved, and an empty string only when the preferences
 * object is missing. createLoginSession and saveStudentInfo write exactly the keys that the
 * matching getters read.
 */
package liveon.does.com.ssacademy.session;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserSession {

    public String defaultKey = "key";
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    /**
     * Private mode keeps the file readable only by this app.
     */
    int mode = Context.MODE_PRIVATE;
    Context context;


    /**
     * Opens the file once and creates the one editor that every setter reuses; refresh repeats
     * these two steps.
     */
    public UserSession(Context paramContext) {
        context = paramContext;
        String      str = "liveon";
        prefs = context.getSharedPreferences(str, mode);
        editor = prefs.edit();
    }

    // device id
    public final String getDeviceToken() {
        // The local holds the key first and is then overwritten by the stored value, so a token
        // that was never saved comes back as null, not as "".
        String str = "devicei_TOKEN";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final void setOnlineStatus(String onlineStatus) {
        editor.putString("false", onlineStatus);
        editor.commit();
    }

    /**
     * Writes all eight student fields in one batch with a single commit; getClassId, getSectionId,
     * getStudentName and the others read these same keys.
     */
    public final void saveStudentInfo(String studentName, String classId,
                                      String teacherId, String teacherName,
                                      String className, String sectionName,
                                      String sectionId, String studentPic) {
        editor.putString("stu_pic", studentPic);
        editor.putString("stu_name", studentName);
        editor.putString("class_id", classId);
        editor.putString("teacher_id", teacherId);
        editor.putString("teacher_name", teacherName);
        editor.putString("class_name", className);
        editor.putString("section_name", sectionName);
        editor.putString("section_id", sectionId);
        editor.commit();
    }

    public final String getAttendanceId() {
        String str = "attendanceid";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    /**
     * Overwrites only the picture key, which saveStudentInfo also writes.
     */
    public final void setStudentPic(String picUrl) {
        editor.putString("stu_pic", picUrl);
        editor.commit();
    }

    public final String getEmpId() {
        String str = "empid";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getClassId() {
        String str = "class_id";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getTeacherId() {
        String str = "teacher_id";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getSectionId() {
        String str = "section_id";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getStudentName() {
        String str = "stu_name";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getStudentId() {
        String str = "user_id";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getMobile() {
        String str = "mobile";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final String getStudentPic() {
        String str = "stu_pic";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    /**
     * Reads the flag set by createLoginSession; it is false until a login is saved.
     */
    public final boolean isLoggedIn() {
        return prefs.getBoolean("IsLoggedIn", false);
    }

    /**
     * Reads the same key spelling that setOtpVerified writes, so the two must change together.
     */
    public final boolean isOtpVerified() {
        return prefs.getBoolean("IsOtpVerifyed", false);
    }

    /**
     * Marks the session logged in and saves, in one commit, the identifiers read by getEmpId,
     * getMobile, getDeviceToken and getStudentId.
     */
    public final void createLoginSession(String empId, String mobile, String deviceId, String studentId) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("empid", empId);
        editor.putString("mobile", mobile);
        editor.putString("devicei_TOKEN", deviceId);
        editor.putString("user_id", studentId);
        editor.commit();
    }

    public final void setOtpVerified(boolean verified) {
        editor.putBoolean("IsOtpVerifyed", verified);
        editor.commit();
    }

    public final void setMobVersion(String version) {
        editor.putString("mob_version", version);
        editor.commit();
    }

    public final String getTeacherName() {
        String str = "teacher_name";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    /**
     * No method in this class writes this key, so the result is null unless the file already holds
     * it.
     */
    public final String getReferenceId() {
        String str = "reference_id";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    /**
     * Reloads the file and creates a fresh editor; edits left uncommitted on the old editor are
     * not carried over.
     */
    public final void refresh() {
        prefs = context.getSharedPreferences("liveon", mode);
        editor = prefs.edit();
    }

}
