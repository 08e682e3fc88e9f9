package chom.channyu.waffle.puzzle15;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TitleScreenTest extends HostedApp {

    private static String text(TitleActivity title, int id) {
        return ((TextView) title.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheBestTimesTheMusicAndThePrivacyLink() throws Exception {
        TitleActivity title = openTitle().get();
        assertEquals("No Record", text(title, R.id.high_score1));
        assertEquals("No Record", text(title, R.id.high_score2));
        assertEquals("No Record", text(title, R.id.high_score3));
        assertTrue(GameMusic.mp.isPlaying());
        assertEquals("http://www.puzzle-server.example/app/privacy_policy/puzzle_15.html",
                ((TextView) title.findViewById(R.id.textPrivacyPolicy)).getUrls()[0].getURL());

        saveFile(TitleActivity.fileScoreName2, "83450");
        title = openTitle().get();
        assertEquals("No Record", text(title, R.id.high_score1));
        assertEquals("01:23.450", text(title, R.id.high_score2));
    }
}
