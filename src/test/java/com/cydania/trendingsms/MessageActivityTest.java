/*
 * Robolectric tests of the jokes screen, opened from the home card_jocks card. Its pager holds one
 * page per database joke in id order, and next and previous stay inside the pages and follow
 * direct page changes. Copy, share, com.whatsapp and image actions all use the current page's
 * joke. The bookmark button toggles the favourite column and its icon, and the menu's up item
 * finishes the screen.
 */
package com.cydania.trendingsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void pagerShowsEveryJokeOneAPage() {
        MessageActivity screen = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        ViewPager pager = screen.findViewById(R.id.view_pager);

        // getJokes returns the jokes by id, and the pages must match them one for one in that
        // order.
        List<String> jokes = Screens.texts(Screens.database(screen).getJokes());
        assertEquals(jokes.size(), pager.getAdapter().getCount());
        for (int i = 0; i < jokes.size(); i++) {
            assertEquals(jokes.get(i), Screens.pageText(pager, i));
        }
    }

    @Test
    public void nextAndPreviousStayWithinTheJokesAndFollowASwipe() {
        MessageActivity screen = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        int last = pager.getAdapter().getCount() - 1;

        // Previous on page 0 must not go below 0.
        screen.previousAction(null);
        assertEquals(0, pager.getCurrentItem());
        // Makes one press more than the number of pages: e.g. with 5 jokes, last is 4, the loop
        // presses six times, and the pager must end on 4.
        for (int i = 0; i <= last + 1; i++) {
            screen.nextAction(null);
        }
        assertEquals(last, pager.getCurrentItem());
        screen.previousAction(null);
        assertEquals(last - 1, pager.getCurrentItem());

        // Setting the page directly, as a swipe does, moves the starting point for next: from 1 it
        // goes to 2.
        pager.setCurrentItem(1);
        screen.nextAction(null);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void jokeIsCopiedSharedSentToWhatsAppAndOpenedAsImage() {
        MessageActivity screen = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        screen.nextAction(null);
        // After one next press the current page is 1, and every action below uses that page's
        // text.
        String joke = Screens.pageText(pager, 1);

        screen.copyAction(null);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(joke, clipboard.getText().toString());
        assertEquals(screen.getString(R.string.msg_copied), ShadowToast.getTextOfLatestToast());

        screen.shareAction(null);
        assertEquals(joke, Screens.chosen(screen).getStringExtra(Intent.EXTRA_TEXT));

        screen.whatsappAction(null);
        // Without the com.whatsapp package only a warning toast appears. Installing it in the
        // shadow package manager makes the next call start an intent aimed at that package.
        assertEquals(screen.getString(R.string.warning_whatsapp_not_install), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        screen.whatsappAction(null);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(joke, sent.getStringExtra(Intent.EXTRA_TEXT));

        screen.twitterAction(null);
        assertEquals(joke, Screens.next(screen, ImageShareActivity.class).getIntent().getStringExtra("message"));
    }

    @Test
    public void bookmarkTogglesTheFavouriteAndItsIcon() {
        MessageActivity screen = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        // Page 2 is the third joke, which the isFavorite(3) checks below require to be id 3 in the
        // bundled database.
        View page = Screens.page(screen.findViewById(R.id.view_pager), 2);
        FloatingActionButton bookmark = page.findViewById(R.id.float_favorite);
        // getCreatedFromResId tells which drawable resource the icon came from: ic_bookmark_border
        // when not a favourite, ic_bookmark when it is.
        assertEquals(R.drawable.ic_bookmark_border, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        bookmark.performClick();
        assertTrue(Screens.database(screen).isFavorite(3));
        assertEquals(R.drawable.ic_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        bookmark.performClick();
        assertFalse(Screens.database(screen).isFavorite(3));
        assertEquals(R.drawable.ic_bookmark_border, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuGoesUpSharesRatesAndOpensMoreApps() {
        MessageActivity screen = Screens.fromHome(R.id.card_jocks, MessageActivity.class);
        Screens.checkShareRateAndMoreApps(screen, R.string.share_app_message);
        // The up item must finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
