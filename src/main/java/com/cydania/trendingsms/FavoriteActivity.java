/*
 * Pages through messages read from a local SQLite file, one per ViewPager page. The user can copy
 * or share the shown message, send it to one app, open it in the image editor, or bookmark it. A
 * single Cursor, opened in onCreate and closed in onDestroy, is shared by the inner adapter and
 * the action methods. The adapter moves it while building pages, so each method that reads a
 * message first moves it to the pager's current item. Page changes and copies feed a counter that
 * decides when a full-screen ad is shown, and a load, show, reload cycle keeps one ad ready.
 */
package com.cydania.trendingsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FavoriteActivity extends AppCompatActivity {

    /**
     * Rows with at least sms and id columns; both the adapter and the actions move its position,
     * so each reader sets the position itself before reading.
     */
    Cursor cursor;
    /**
     * Index of the shown page, kept in step with the pager by onPageSelected and by the next and
     * previous buttons.
     */
    int currentIndex;
    ViewPager pager;
    DatabaseHelper databaseHelper;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Actions counted since the last ad was shown; onCreate starts it at 4, so the first ad can
     * come after 11 actions rather than 15.
     */
    int adCounter;
    /**
     * Actions needed between ads; it grows by one after each showing, so the gaps run 15, 16, 17
     * and so on.
     */
    int adInterval = 15;

    /**
     * Passes the shown message under the "message" extra, which ImageShareActivity's onCreate puts
     * into its text view.
     */
    private void openImageShare () {
        try {
            Intent intent = new Intent(this, ImageShareActivity.class);
            cursor.moveToPosition(pager.getCurrentItem());
            String msg = cursor.getString(cursor.getColumnIndex("sms"));
            intent.putExtra("message", msg);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts user actions and shows the loaded interstitial every {@code adInterval} actions;
     * the interval grows by one after each showing.
     */
    public void maybeShowInterstitial() {
        adCounter++;
        // A multiple check rather than equality: if no ad is loaded when the counter reaches 15,
        // counting goes on and the next chance is at 30. Example from onCreate: counter 4, eleven
        // actions make 15, the ad shows, the counter resets to 0 and the interval becomes 16.
        if (adCounter % adInterval == 0 && interstitialAd!=null) {
            Log.e("TAG",""+adCounter);
            adCounter = 0;
            adInterval++;
            // Showing fires onAdShowedFullScreenContent, which clears the field so a spent ad is
            // not shown again; dismissal loads the next one.
            interstitialAd.show(this);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Counts one action toward the next ad, then puts the shown message on the clipboard. The
     * Range suppression covers getColumnIndex, which returns -1 for a missing column. Failures are
     * only logged, with no toast.
     */
    @SuppressLint("Range")
    public void copyAction(View view) {
        try {
            maybeShowInterstitial();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cursor.moveToPosition(pager.getCurrentItem());
            String msg = cursor.getString(cursor.getColumnIndex("sms"));
            clipboard.setText(msg);
            Toast.makeText(this, "Copied message", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one page, undoing the step at the last page. For example, with 3 rows and index 2,
     * the index becomes 3, fails the bound and returns to 2 without moving the pager.
     */
    public void nextAction(View view) {
        currentIndex++;
        if (currentIndex < cursor.getCount()) {
            pager.setCurrentItem(currentIndex,  true);
        } else {
            currentIndex--;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_favorite);
        try {

            // DatabaseHelper opens the database by this full path inside the app's internal files
            // directory.
            String mPath = getApplicationContext().getFilesDir().getPath() + "/jokesms.sqlite";
            databaseHelper = new DatabaseHelper(mPath);
            adCounter = 4;
            cursor = databaseHelper.getMessages();

            // With no rows the message area is hidden and a no-records label takes its place; the
            // pager is still set up, with a zero-count adapter.
            if (cursor.getCount() == 0) {
                findViewById(R.id.rl_message_view).setVisibility(View.GONE);
                findViewById(R.id.txt_no_record).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_message_view).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_no_record).setVisibility(View.GONE);
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.lbl_title);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            pager = findViewById(R.id.view_pager);
            MessagePagerAdapter messagePagerAdapter = new MessagePagerAdapter(this);
            pager.setAdapter(messagePagerAdapter);
            // currentIndex is still 0 here, so the first page is selected. The page listener is
            // added only afterwards, so this selection does not count toward an ad.
            pager.setCurrentItem(currentIndex,  true);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps next and previous stepping from the page actually shown; each page
                    // change counts as one action toward an ad.
                    currentIndex = position;
                    maybeShowInterstitial();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                .build();
            adView.loadAd(adRequest);
            // The banner is made visible only once an ad arrives.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            // Starts the full-screen ad cycle; until the first load completes,
            // maybeShowInterstitial sees null and shows nothing.
            loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are closed here, so nothing may read the cursor after the activity is destroyed.
        if (cursor != null) cursor.close();
        if (databaseHelper != null) databaseHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Home goes back and reports the item handled. Share, rate and more run their action and
        // then still hand the item to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.share) {
            shareApp();
        } else if (item.getItemId() == R.id.rate) {
            rateApp(this);
        } else if (item.getItemId() == R.id.more) {
            openDeveloperPage();
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Steps back one page, clamping the index at 0 so the first page stays selected.
     */
    public void previousAction(View view) {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        pager.setCurrentItem(currentIndex,  true);
    }

    /**
     * Opens this package's store listing through the market scheme. If starting it throws, for
     * example when no app handles that scheme, the same listing opens as a web page instead.
     */
    public void rateApp(Activity activity) {
        String appId = activity.getPackageName();
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appId));
            activity.startActivity(rateIntent);
        } catch (Exception e) {
            Intent rateIntentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appId));
            activity.startActivity(rateIntentBrowser);
        }
    }

    /**
     * Sends the shown message as plain text through the system chooser, so the user picks the
     * target app.
     */
    @SuppressLint("Range")
    public void shareAction(View view) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            cursor.moveToPosition(pager.getCurrentItem());
            String msg = cursor.getString(cursor.getColumnIndex("sms"));
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which lands
     * in the catch and yields false.
     */
    boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands the shown message to ImageShareActivity through openImageShare.
     */
    public void twitterAction(View view) {
        openImageShare();
    }

    /**
     * Requests a full-screen ad for the unit id held in resources. On success it stores the ad and
     * attaches the show and dismiss callbacks. On failure it clears the field, and no new load is
     * started here.
     */
    protected void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(FavoriteActivity.this,getResources().getString(R.string.interstitial_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                FavoriteActivity.this.interstitialAd = interstitialAd;
                setInterstitialCallback();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                FavoriteActivity.this.interstitialAd = null;
            }
        });
    }

    /**
     * Opens the publisher's page in the store app, falling back to the web store when the market
     * scheme cannot be started.
     */
    void openDeveloperPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher&hl=en"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SamplePublisher&hl=en"));
            startActivity(intent);
        }

    }

    /**
     * Must run only after interstitialAd is set, as loadInterstitial does. Clearing the field on
     * show drops the spent ad, and dismissal starts the next load, so at most one ad is held at a
     * time.
     */
    protected void setInterstitialCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent()
            {
                super.onAdDismissedFullScreenContent();
                loadInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                super.onAdShowedFullScreenContent();
                interstitialAd = null;
            }
        });
    }

    /**
     * Sends the shown message straight to one messaging app by package name when it is installed,
     * otherwise tells the user with a toast.
     */
    public void whatsappAction(View view) {
        if (isPackageInstalled("com.whatsapp")) {
            shareToPackage("com.whatsapp");
        } else {
            showToast("WhatsApp is not installed on your Device.");
        }
    }

    /**
     * Stores the bookmark flag for a message id; it is ignored when the helper was never created.
     */
    public void setFavorite(int id, boolean isFavorite) {
        if (databaseHelper != null) {
            databaseHelper.setFavorite(id, isFavorite);
        }
    }

    /**
     * Builds one page per cursor row. ViewPager also builds pages beside the shown one, which is
     * why the shared cursor is moved here and re-positioned by every reader.
     */
    class MessagePagerAdapter extends PagerAdapter {

        Context context;

        public MessagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Zero when onCreate failed before the query, so the pager stays empty instead of
            // reading a null cursor.
            return cursor != null ? cursor.getCount() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_message_page, container, false);

            TextView txtSMS = itemView.findViewById(R.id.txt_sms);
            // The row's sms text fills the page, and its id decides which bookmark icon is shown.
            cursor.moveToPosition(position);
            String smsMessage = cursor.getString(cursor.getColumnIndex("sms"));
            txtSMS.setText(smsMessage);
            // Set Favorite
            if (databaseHelper != null && databaseHelper.isFavorite(cursor.getInt(cursor.getColumnIndex("id")))) {
                ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).setImageResource(R.drawable.ic_bookmark);
            } else {
                ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).setImageResource(R.drawable.ic_bookmark_border);
            }

            itemView.findViewById(R.id.float_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-positions the cursor to this page's captured index, because other pages
                    // may have moved it since this page was built.
                    cursor.moveToPosition(position);
                    // Toggles the bookmark: a row that is not bookmarked gets the filled icon and
                    // is marked, and any other row gets the outline icon and is cleared. With no
                    // helper the else branch runs; the icon changes but setFavorite stores
                    // nothing.
                    if (databaseHelper != null && !databaseHelper.isFavorite(cursor.getInt(cursor.getColumnIndex("id")))) {
                        ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).setImageResource(R.drawable.ic_bookmark);
                        setFavorite(cursor.getInt(cursor.getColumnIndex("id")), true);
                    } else {
                        ((FloatingActionButton) itemView.findViewById(R.id.float_favorite)).setImageResource(R.drawable.ic_bookmark_border);
                        setFavorite(cursor.getInt(cursor.getColumnIndex("id")), false);
                    }
                }
            });

            // The page must be both added to the container and returned, since isViewFromObject
            // matches them by identity.
            container.addView(itemView);
            return itemView;
        }


        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shares the share-message resource followed by this app's package name, through the chooser.
     */
    public void shareApp() {
        try {
            String shareBody = getString(R.string.share_app_message) + getPackageName();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Good Morning SMS");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToPackage(String packageName) {
        try {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Good Morning SMS");
            cursor.moveToPosition(pager.getCurrentItem());
            String msg = cursor.getString(cursor.getColumnIndex("sms"));
            share.putExtra(Intent.EXTRA_TEXT, msg);
            // setPackage limits the send to that one app, so startActivity throws when it has no
            // matching activity; the catch only logs.
            share.setPackage(packageName);
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
