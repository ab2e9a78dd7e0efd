package liveon.does.com.ssacademy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): the backend stand-in, then the
 * manifest's launcher activity, following the screens it hands on to, and prints the texts of
 * the screen it reaches.
 */
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Screens that finish after starting another are followed. The loop stops at the first
        // screen that stays open or starts nothing.
        while (screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null) {
            screen = next(screen);
        }
        final Activity shown = screen;
        // The result is ignored: after the wait the texts are printed even if none appeared.
        idleUntil(() -> !texts(shown.getWindow().getDecorView()).isEmpty());
        System.out.println("== " + shown.getClass().getSimpleName());
        System.out.print(texts(shown.getWindow().getDecorView()));
    }
}
