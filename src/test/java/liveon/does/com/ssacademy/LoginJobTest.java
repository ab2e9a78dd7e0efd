/*
 * Robolectric tests of first start, sign-in and help. They seed the push token in shared
 * preferences, then drive MainActivity's scholar and mobile fields into OtpActivity. There they
 * either type the OTP carried in the intent's "otp" extra or deliver a hand-built SMS broadcast
 * that the screen reads. They then check the saved UserSession and where HomeActivity sends the
 * user. The helpers build the launcher intent, type into fields, read field errors, and encode an
 * SMS as a GSM PDU packed into 7-bit septets.
 */
package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import liveon.does.com.ssacademy.Activity.HomeActivity;
import liveon.does.com.ssacademy.Activity.MainActivity;
import liveon.does.com.ssacademy.Activity.NeedHelpActivity;
import liveon.does.com.ssacademy.Activity.OtpActivity;
import liveon.does.com.ssacademy.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start the app, sign in with scholar number, mobile and OTP, or ask for help. */
public class LoginJobTest extends JobTestBase {
    /**
     * This token is stored under "regId" and must come back both as the session's device token and
     * as the "dev_id" extra passed between screens.
     */
    static final String TOKEN = "push-token-7";

    @Test
    public void newUserSignsInWithTheOtpAndTheNextStartGoesHome() {
        pushToken(TOKEN);
        HomeActivity launcher = open(HomeActivity.class);
        // With no session, HomeActivity finishes at once and starts MainActivity in its place.
        assertTrue(launcher.isFinishing());
        MainActivity main = next(launcher);
        assertEquals("Welcome", main.getSupportActionBar().getTitle());

        OtpActivity otp = signInWith(main, "SS1001", MOBILE);
        // The message shows only the last four digits of the mobile number, so MOBILE is expected
        // to end in 3210.
        assertEquals("OTP sent to your mobile number ending 3210", text(otp, R.id.txt_otpmsg));
        // the code the school's SMS carries
        type(otp, R.id.et_otp, otp.getIntent().getStringExtra("otp"));
        otp.findViewById(R.id.btn_verify).performClick();
        assertTrue(idleUntil(() -> shadowOf(otp).peekNextStartedActivity() != null));
        HomeActivity home = next(otp);

        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // A full sign-in needs both flags, logged in and OTP verified, and the student id that the
        // server returned for the scholar number.
        assertTrue(session.isLoggedIn() && session.isOtpVerified());
        assertEquals("SS1001", session.getEmpId());
        assertEquals(MOBILE, session.getMobile());
        assertEquals(AARAV, session.getStudentId());
        assertEquals(TOKEN, session.getDeviceToken());
        assertTrue(idleUntil(() -> "Aarav".equals(text(home, R.id.login_name))));

        HomeActivity again = open(HomeActivity.class);
        // Once signed in, HomeActivity stays open and starts nothing.
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void anSmsFromTheSchoolFillsTheOtpAndOthersAreIgnored() {
        // a user who allowed the app to read SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        OtpActivity otp = signInWith(open(MainActivity.class, launcherIntent()), "SS1002", MOBILE);
        View spinner = otp.findViewById(R.id.simpleProgressBar);
        String code = otp.getIntent().getStringExtra("otp");

        receiveSms("VM-OFFER", "Get 50% off, code 7788");
        // A sender other than the school's is ignored: the field stays empty and the spinner keeps
        // showing.
        assertEquals("", text(otp, R.id.et_otp));
        assertEquals(View.VISIBLE, spinner.getVisibility());

        receiveSms("HP-SCHOOL", "Your SS Academy OTP is " + code);
        assertEquals(code, text(otp, R.id.et_otp));
        // The school's SMS fills the code and hides the spinner.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void withOnlyReceivingSmsAllowedTheSchoolsSmsStillFillsTheOtp() {
        // no spinner is shown then, as reading SMS is not allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        OtpActivity otp = signInWith(open(MainActivity.class, launcherIntent()), "SS1002", MOBILE);
        String code = otp.getIntent().getStringExtra("otp");
        receiveSms("HP-SCHOOL", "Your SS Academy OTP is " + code);
        assertEquals(code, text(otp, R.id.et_otp));
    }

    @Test
    public void emptyScholarAndShortMobileAreStoppedBeforeTheServer() {
        MainActivity main = open(MainActivity.class, launcherIntent());
        // Five digits are too short, and the scholar field is left empty.
        type(main, R.id.et_mobile, "98765");
        main.findViewById(R.id.btn_signin).performClick();
        assertEquals("field is required", error(main, R.id.et_scholar));
        assertEquals("Mobile length is 10 Digit", error(main, R.id.et_mobile));
        // With both fields in error, no screen is started even after the queued work has run.
        idleUntil(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theServerRefusesAnUnknownPairAndAWrongOtpAndResends() {
        MainActivity main = open(MainActivity.class, launcherIntent());
        type(main, R.id.et_scholar, "SS1002");
        type(main, R.id.et_mobile, "9000000001");
        main.findViewById(R.id.btn_signin).performClick();
        // An unknown scholar and mobile pair gets the server's refusal as a toast and no OTP
        // screen.
        assertTrue(idleUntil(() -> "Scholar number and mobile number do not match our records".equals(toast())));
        assertNull(shadowOf(main).getNextStartedActivity());

        OtpActivity otp = signInWith(main, "SS1002", MOBILE);
        // "0000" is taken as a code the server will not accept.
        type(otp, R.id.et_otp, "0000");
        otp.findViewById(R.id.btn_verify).performClick();
        assertTrue(idleUntil(() -> "Wrong OTP, please try again".equals(toast())));

        otp.findViewById(R.id.tv_resend).performClick();
        assertTrue(idleUntil(() -> "Success".equals(toast())));
        assertNull(shadowOf(otp).getNextStartedActivity());
        // A wrong OTP followed by a resend leaves no session behind.
        assertFalse(new UserSession(otp).isLoggedIn());
    }

    @Test
    public void needHelpChecksItsFieldsThenSendsTheIssueAndReturnsToSignIn() {
        pushToken(TOKEN);
        MainActivity main = next(open(HomeActivity.class));
        main.findViewById(R.id.tv_needhelp).performClick();
        NeedHelpActivity help = next(main);
        assertEquals(TOKEN, help.getIntent().getStringExtra("dev_id"));

        // Submitting the empty form flags all three fields and sends nothing.
        help.findViewById(R.id.btn_sub).performClick();
        assertEquals("field is required", error(help, R.id.et_empid));
        assertEquals("Mobile length is 10 Digit", error(help, R.id.et_mobile));
        assertEquals("field is required", error(help, R.id.et_reason));
        assertNull(shadowOf(help).getNextStartedActivity());

        type(help, R.id.et_empid, "SS1001");
        type(help, R.id.et_mobile, MOBILE);
        type(help, R.id.et_reason, "No OTP arrives on my phone");
        help.findViewById(R.id.btn_sub).performClick();
        assertTrue(idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null));
        assertTrue(toast().startsWith("Your request has been sent to the school (ticket "));
        // Help returns to MainActivity with the same token, so a later sign-in still carries it.
        Intent back = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(TOKEN, back.getStringExtra("dev_id"));
        assertTrue(help.isFinishing());
    }

    /** The push token as MyFirebaseInstanceIDService keeps it. */
    static void pushToken(String token) {
        // commit writes synchronously, so the token is in place before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .edit().putString("regId", token).commit();
    }

    /** What the launcher hands MainActivity when no push token has come yet. */
    static Intent launcherIntent() {
        // The cast picks the putExtra(String, String) overload, since a bare null would be
        // ambiguous. The extra is present but holds null.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dev_id", (String) null);
    }

    static OtpActivity signInWith(MainActivity main, String scholar, String mobile) {
        type(main, R.id.et_scholar, scholar);
        type(main, R.id.et_mobile, mobile);
        main.findViewById(R.id.btn_signin).performClick();
        // peek leaves the started intent queued so that next can take it.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        return next(main);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // null when the field has no error set.
        return error == null ? null : error.toString();
    }

    /** An SMS as the system broadcasts it: one GSM SMS-DELIVER PDU from an alphanumeric sender. */
    static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // Example: "HP-SCHOOL" is 9 characters, 63 bits, and (63 + 3) / 4 = 16 semi-octets, which
        // rounds up to whole 4-bit units.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address, GSM 7-bit
        pdu.writeBytes(septets(sender));
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit data
        pdu.writeBytes(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}); // service centre time
        // For 7-bit data the length counts septets, which is one per character here.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idleUntil(() -> true);
    }

    /** Packs ASCII letters, digits, spaces and signs, which GSM's default alphabet shares, into 7-bit septets. */
    static byte[] septets(String text) {
        // Example: 9 characters take 63 bits, and (63 + 7) / 8 = 8 bytes, so the length rounds up
        // to whole bytes. New bytes start at zero, so the |= steps only add bits.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i * 7 of the packed stream. Each char must be below 128 to
            // fit in seven bits.
            int bit = i * 7, c = text.charAt(i);
            // The low bits go into the current byte, shifted up by the bit offset. The byte cast
            // drops the bits that do not fit.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // At an offset of 0 or 1 all seven bits fit in the current byte. From 2 upward the
            // high bits spill into the next one. Example: at bit 7 only the lowest bit fits, and c
            // >> 1 goes into the next byte.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }
}
