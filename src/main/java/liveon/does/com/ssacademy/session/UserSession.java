package liveon.does.com.ssacademy.session;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserSession {

    public String defaultKey = "key";
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    int mode = Context.MODE_PRIVATE;
    Context context;


    public UserSession(Context paramContext) {
        context = paramContext;
        String      str = "liveon";
        prefs = context.getSharedPreferences(str, mode);
        editor = prefs.edit();
    }

    // device id
    public final String getDeviceToken() {
        String str = "devicei_TOKEN";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final void saveValue(String paramString) {
        editor.putString("false", paramString);
        editor.commit();
    }

    public final void saveStudentInfo(String paramString1, String paramString2,
                                      String paramString3, String paramString4,
                                      String paramString5, String paramString6,
                                      String paramString7, String paramString8) {
        editor.putString("stu_pic", paramString8);
        editor.putString("stu_name", paramString1);
        editor.putString("class_id", paramString2);
        editor.putString("teacher_id", paramString3);
        editor.putString("teacher_name", paramString4);
        editor.putString("class_name", paramString5);
        editor.putString("section_name", paramString6);
        editor.putString("section_id", paramString7);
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

    public final void setStudentPic(String paramString) {
        editor.putString("stu_pic", paramString);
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

    public final boolean isLoggedIn() {
        return prefs.getBoolean("IsLoggedIn", false);
    }

    public final boolean isOtpVerified() {
        return prefs.getBoolean("IsOtpVerifyed", false);
    }

    public final void createLoginSession(String empId, String mobile, String deviceId, String studentId) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("empid", empId);
        editor.putString("mobile", mobile);
        editor.putString("devicei_TOKEN", deviceId);
        editor.putString("user_id", studentId);
        editor.commit();
    }

    public final void setOtpVerified(boolean paramBoolean) {
        editor.putBoolean("IsOtpVerifyed", paramBoolean);
        editor.commit();
    }

    public final void setMobVersion(String paramString) {
        editor.putString("mob_version", paramString);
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

    public final String getReferenceId() {
        String str = "reference_id";
        if (prefs != null) {
            str = prefs.getString(str, null);
        } else
            str = "";
        return str;
    }

    public final void refresh() {
        prefs = context.getSharedPreferences("liveon", mode);
        editor = prefs.edit();
    }

}
