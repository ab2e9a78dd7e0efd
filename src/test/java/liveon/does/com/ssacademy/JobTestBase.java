package liveon.does.com.ssacademy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import liveon.does.com.ssacademy.session.UserSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolbackend.SchoolServer;

/** What the job tests share: the backend stand-in, the main looper, the seeded parent. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    static final String MOBILE = "9876543210";
    static final String AARAV = "101", DIYA = "102";

    @Before
    public void startBackend() throws Exception {
        SchoolServer.start();
    }

    /** Answers arrive on the paused main looper: run it until the condition holds (10 s at most). */
    static boolean idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The session OtpActivity leaves behind after a confirmed OTP. */
    static UserSession signIn(String scholar, String studentId) {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setOtpVerified(true);
        session.createLoginSession(scholar, MOBILE, "device-1", studentId);
        return session;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen an activity started last, opened with the intent it was given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The texts of every shown TextView under the view, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
