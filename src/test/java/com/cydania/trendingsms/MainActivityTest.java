/*
 * Robolectric tests of the home screen. They cover the first-start copy of the bundled jokes
 * database, the Firebase sign-in and the once-a-day sync from the funny node. They also cover the
 * cards that open the other screens, the back-key exit popup and the options menu. The funny field
 * points at the node the sync reads, and clearServer empties it after every test so one test's
 * server jokes never reach the next.
 */
package com.cydania.trendingsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final DatabaseReference funny = FirebaseDatabase.getInstance().getReference("funny");

    @After
    public void clearServer() {
        funny.setValue(null);
    }

    @Test
    public void firstStartCopiesTheBundledDatabaseAndLaterStartsKeepIt() {
        MainActivity home = Screens.home();
        assertEquals(home.getString(R.string.lbl_title), home.getSupportActionBar().getTitle());
        // The bundled database holds five jokes.
        assertEquals(5, Screens.database(home).getJokes().getCount());

        Screens.database(home).addJoke("A joke added on this device");
        // A second home start reopens the existing file instead of copying the asset over it, so
        // the joke added through the first start is still there.
        assertTrue(Screens.texts(Screens.database(Screens.home()).getJokes()).contains("A joke added on this device"));
    }

    @Test
    public void startSignsInAndSyncsTheServersJokesForToday() throws Exception {
        // Reflection clears the signed-in user so the start must sign in again; this depends on
        // FirebaseAuth having a field named currentUser.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        funny.child("j1").setValue("A joke from the server");

        MainActivity home = Screens.home();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(Screens.texts(Screens.database(home).getJokes()).contains("A joke from the server"));
        // The sync stores the day it ran as dd-MM-yyyy under lastsync in the trendingsms
        // preferences.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, home.getSharedPreferences("trendingsms", 0).getString("lastsync", null));
    }

    @Test
    public void syncRunsOnceADaySkipsSubmittedJokesAndStoresAJokeOnce() {
        funny.child("j1").setValue("Told every day");
        // push adds a child with a generated key under submit. The sync must skip it, so the count
        // below is 5 bundled jokes plus "Told every day", which makes 6.
        funny.child("submit").push().setValue("Waiting for review");
        MainActivity home = Screens.home();
        // This is added after today's sync, so the second start on the same day must not fetch it.
        funny.child("j2").setValue("Told tomorrow");
        Screens.home();

        List<String> jokes = Screens.texts(Screens.database(home).getJokes());
        assertEquals(6, jokes.size());
        assertTrue(jokes.contains("Told every day"));
        assertFalse(jokes.contains("Told tomorrow"));

        SharedPreferences prefs = home.getSharedPreferences("trendingsms", 0);
        // Backdating lastsync makes the next start sync again; commit writes at once, so that
        // start reads the new value.
        prefs.edit().putString("lastsync", "01-01-2000").commit();
        Screens.home();
        jokes = Screens.texts(Screens.database(home).getJokes());
        // The second sync brings both server jokes, but the unique sms column drops the repeat, so
        // only "Told tomorrow" is added: 6 + 1 = 7.
        assertEquals(7, jokes.size());
        assertEquals(1, Collections.frequency(jokes, "Told every day"));
        assertTrue(jokes.contains("Told tomorrow"));
    }

    @Test
    public void cardsOpenJokesSubmitAndFavourites() {
        MainActivity home = Screens.home();
        home.findViewById(R.id.card_jocks).performClick();
        Screens.next(home, MessageActivity.class);
        home.findViewById(R.id.card_submit).performClick();
        Screens.next(home, SubmitJocksActivity.class);
        home.findViewById(R.id.card_rate).performClick();
        Screens.next(home, FavoriteActivity.class);
    }

    @Test
    public void backShowsTheExitPopupAndBackOrCancelHidesIt() {
        MainActivity home = Screens.home();
        View popup = home.findViewById(R.id.exit_popup);

        home.onBackPressed();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // A second back press does not hide the popup at once; it is gone only after the main
        // looper runs a second's worth of delayed work.
        home.onBackPressed();
        assertEquals(View.VISIBLE, popup.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, popup.getVisibility());

        home.onBackPressed();
        home.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, popup.getVisibility());
        // Cancel hides the popup without finishing the activity.
        assertFalse(home.isFinishing());
    }

    @Test
    public void menuSharesRatesOpensPolicyAndMoreApps() {
        MainActivity home = Screens.home();
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, and the test expects
        // four items.
        Menu menu = new PopupMenu(home, null).getMenu();
        home.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());
        Screens.checkShareRateAndMoreApps(home, R.string.share_app_msg);

        shadowOf(home).clickMenuItem(R.id.privacy_policy);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The policy page opens only after the dialog's positive button; until then no activity is
        // started.
        assertNull(shadowOf(home).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://acmeapps.example/privacy_policy.html", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
