/*
 * Checks the ranking lists and the registration of a clear time against the server at
 * TitleActivity.SERVER_URL. Other players' times are posted straight to that URL as UserData JSON.
 * The app's dialogs are then found by fragment tag and waited for, and their list rows are read
 * back as text and background colour. registrationForm clears level 1 and accepts the offer to
 * register, leaving the form open for the tests that send it.
 */
package chom.channyu.waffle.puzzle15;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends HostedApp {

    /** Another player registers a time, as the app's registration form does. */
    private static void register(int level, String name, String residence, long time) throws Exception {
        // Posts one entry as JSON. Reading the whole response makes sure the server has handled it
        // before the test goes on.
        HttpURLConnection connection = (HttpURLConnection) new URL(TitleActivity.SERVER_URL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(new UserData(name, residence, 0, 0, "20261201120000", time, level)
                .toJSON().toString().getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().readAllBytes();
    }

    /**
     * Dialogs appear as fragments only after their work is posted, so the tag is polled until the
     * fragment exists.
     */
    private static DialogFragment shown(Activity activity, String tag) throws InterruptedException {
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The list gets its adapter only once the ranking has loaded, so rows are read only after
     * that.
     */
    private static ListView rankingList(Activity activity, String tag) throws InterruptedException {
        ListView list = shown(activity, tag).getDialog().findViewById(R.id.listRanking);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static String row(ListView list, int position) {
        // Builds one row's view afresh from the adapter and joins its rank, name, residence, clear
        // date and time with "|".
        View row = list.getAdapter().getView(position, null, list);
        return Stream.of(R.id.textOrder, R.id.textName, R.id.textResidence, R.id.textClearDateRanking, R.id.textPoint)
                .map(id -> ((TextView) row.findViewById(id)).getText().toString())
                .collect(Collectors.joining("|"));
    }

    private static int background(ListView list, int position) {
        // A colour of 0 is fully transparent, which is a row without highlight.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    /** Clears level 1 and answers yes to registering the time. */
    private DialogFragment registrationForm() throws Exception {
        MainActivity game = play(openTitle(), "Level 1").get();
        solve(game);
        AlertDialog confirm = (AlertDialog) shown(game, "confirm_registration").getDialog();
        // The confirm question carries the clear time in the screen's format, and the form shows
        // the same time.
        assertEquals("クリアタイムは" + timeText(game.getClearTime()) + "です。\nランキングに登録しますか？",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DialogFragment form = shown(game, "registration_dialog");
        assertEquals(timeText(game.getClearTime()),
                ((TextView) form.getDialog().findViewById(R.id.textClearTime)).getText().toString());
        return form;
    }

    @Test
    public void theRankingButtonListsThatLevelsEntriesInRankOrder() throws Exception {
        // Two level 2 entries and one level 1 entry are posted. Only the level 2 ones may be
        // listed, the faster (61000 ms = 01:01.000) first.
        register(2, "B", "大阪", 83450);
        register(2, "A", "東京", 61000);
        register(1, "C", "京都", 1000);
        TitleActivity title = openTitle().get();
        title.findViewById(R.id.button_ranking_level2).performClick();
        ListView list = rankingList(title, "ranking_level2");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1位 |A|東京|20261201120000|01:01.000", row(list, 0));
        assertEquals("2位 |B|大阪|20261201120000|01:23.450", row(list, 1));
        // Rows of other players keep a transparent background.
        assertEquals(0, background(list, 0));
    }

    @Test
    public void aClearTimeIsRegisteredUnderPlaceholdersAndHighlightedInTheRanking() throws Exception {
        // Times 0 and 3599999 bracket any clear time here, so the player's entry must land second
        // of three.
        register(1, "fast", "x", 0);
        register(1, "slow", "y", 3599999);
        DialogFragment form = registrationForm();
        MainActivity game = (MainActivity) form.getActivity();
        // The form is sent with its fields left empty, so placeholders stand in for the name and
        // residence.
        form.getDialog().findViewById(R.id.buttonResister).performClick();

        ListView list = rankingList(game, "successfully_ranking_dialog");
        // A successful send removes the form and opens the ranking with the player's row
        // highlighted.
        assertNull(game.getFragmentManager().findFragmentByTag("registration_dialog"));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 1).startsWith("2位 |名無し|名も無き地|"));
        assertTrue(row(list, 1).endsWith(timeText(game.getClearTime())));
        assertEquals(Color.rgb(236, 223, 43), background(list, 1));
        assertEquals(0, background(list, 0));
    }

    @Test
    public void aFailedSendShowsTheErrorAndKeepsTheForm() throws Exception {
        // A local server on a free loopback port answers 200 with a body that is no ranking
        // response, and the app is pointed at it.
        HttpServer notRanking = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notRanking.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        notRanking.start();
        TitleActivity.SERVER_URL = "http://" + notRanking.getAddress().getAddress().getHostAddress() + ":"
                + notRanking.getAddress().getPort() + "/";
        DialogFragment form = registrationForm();
        View register = form.getDialog().findViewById(R.id.buttonResister);

        register.performClick();
        await(() -> ShadowToast.shownToastCount() == 1);
        // The error shows as a toast, and the form stays open for another try.
        assertEquals("送信失敗 (Error)", ShadowToast.getTextOfLatestToast());
        assertTrue(form.getDialog().isShowing());

        // With the server stopped the send cannot connect, and it must fail the same way.
        notRanking.stop(0);
        register.performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("送信失敗 (Error)", ShadowToast.getTextOfLatestToast());
        assertTrue(form.getDialog().isShowing());
    }
}
