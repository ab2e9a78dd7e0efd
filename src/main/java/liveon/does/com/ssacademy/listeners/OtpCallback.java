package liveon.does.com.ssacademy.listeners;

public interface OtpCallback {
    void onResult(String otp);
}
