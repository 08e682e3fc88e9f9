/*
 * The start. Robolectric stands in for the Android device and its launcher: this class has it
 * create and open TitleActivity, the app's launcher activity, and prints what the title screen
 * shows. prepareHost() is the host's set-up, shared with the tests: it also runs the stand-in
 * ranking server and points the app at it.
 */
package host;

import android.widget.TextView;

import chom.channyu.waffle.puzzle15.R;
import chom.channyu.waffle.puzzle15.TitleActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static RankingServer rankingServer;

    /**
     * What a device and its network give the app: the media players can read their sound files,
     * and SERVER_URL points at a new, empty ranking server on this machine.
     */
    public static void prepareHost() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (rankingServer != null) {
            rankingServer.stop();
        }
        rankingServer = new RankingServer();
        TitleActivity.SERVER_URL = rankingServer.url();
    }

    @Test
    public void start() throws IOException {
        prepareHost();
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        for (int id : new int[]{R.id.high_score1, R.id.high_score2, R.id.high_score3}) {
            System.out.println(((TextView) title.findViewById(id)).getText());
        }
    }
}
