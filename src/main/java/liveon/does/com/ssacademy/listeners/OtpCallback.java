/*
 * Single-method callback that hands a received one-time password string to its implementer.
 */
package liveon.does.com.ssacademy.listeners;

public interface OtpCallback {
    void onOtpReceived(String otp);
}
