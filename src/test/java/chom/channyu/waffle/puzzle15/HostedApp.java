package chom.channyu.waffle.puzzle15;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;

import host.Launcher;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Each test starts like a new process of a new install: the app's static state at its defaults. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedApp {

    @Before
    public void newProcess() {
        Launcher.prepareHost();
        TitleActivity.highScore1 = TitleActivity.highScore2 = TitleActivity.highScore3 = 3600000;
        TitleActivity.isApplyPhoto = false;
        TitleActivity.choosingPhotoName = "";
        TitleActivity.isWatchCpMovie = false;
        GameMusic.isSound = GameMusic.isSe = true;
    }

    static void saveFile(String name, String line) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write((line + "\n").getBytes());
        }
    }

    /** Opens the title screen and lets its picture loader finish. */
    static TitleActivity openTitle() throws InterruptedException {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.thread.join();
        shadowOf(getMainLooper()).idle();
        return title;
    }

    /** Clicks the view that shows the given text, as a tap on it would. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
