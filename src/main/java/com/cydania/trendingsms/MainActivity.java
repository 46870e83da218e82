/*
 * Runs the home screen: it copies a bundled SQLite file of jokes into app storage if it is absent,
 * opens it through DatabaseHelper, and on each start pulls jokes from the Firebase Realtime
 * Database node "funny" at most once per calendar day, signing in anonymously first when no user
 * exists. The three cards open the joke pager, the submit screen and favorites through one counter
 * that decides when an interstitial is shown instead of starting the stored intent. The back key
 * toggles an exit popup that has its own banner ad. The options menu shares, rates or opens
 * external pages.
 */
package com.cydania.trendingsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by onStart and the sign-in path, so onCreate must run before
     * either.
     */
    private FirebaseAuth auth;

    DatabaseHelper database;
    Cursor cursor;
    InterstitialAd interstitialAd;
    AdView adView;
    CardView favoritesCard;
    CardView submitCard;
    CardView jokesCard;
    /**
     * Last target built by showFavorites, openMessages or openSubmitJokes. When an interstitial is
     * shown instead, the intent is only kept here and no activity is started by these methods.
     */
    Intent intent;
    /**
     * Shared by the three card actions through shouldShowAd, so every fourth tap across all cards,
     * not per card, can show an ad.
     */
    int adCounter = 0;

    /**
     * Preference file and key that hold the day of the last completed sync, formatted as
     * "dd-MM-yyyy".
     */
    String prefsName = "trendingsms";
    String syncKey = "lastsync";

    boolean initialized;


    /**
     * These View-taking wrappers let onCreate register plain method references as click listeners.
     * The View argument is ignored.
     */
    private void openMessages(View v) {
        openMessages();
    }

    private void openSubmitJokes(View v) {
        openSubmitJokes();
    }

    private void openFavorites(View v) {
        showFavorites();
    }

    private void hideExitPopup(View v) {

        hideExitPopup();
    }


    /**
     * finish() closes this screen, and System.exit(0) then ends the whole process, not just the
     * activity.
     */
    private void exitApp(View v) {

        finish();
        System.exit(0);
    }

    /**
     * Handler for the dialog's Yes button. If no app can open the URL, startActivity throws and a
     * toast is shown. The dialog is dismissed in both cases.
     */
    private void openPrivacyPolicy(DialogInterface dialogInterface, int i) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://acmeapps.example/privacy_policy.html")));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Please try again later!");
        }
        dialogInterface.dismiss();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }



    /**
     * Downloads at most once per calendar day. With a null user it waits on auth.signInAnonymously() and comes
     * back through onSyncComplete with auth.getCurrentUser(). If that task fails, nothing is retried until the
     * next onStart.
     */
    private void syncJokes(FirebaseUser user) {

        try {
            if (user != null) {

                // Only the formatted day is compared, so a sync at any hour blocks further
                // downloads for the rest of that day.
                String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                SharedPreferences sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);

                // Before the first sync the default is returned, so the comparison fails and a
                // download runs.
                String syncDate = sharedPreferences.getString(syncKey, "00-00-0000");

                if (currentDate.equalsIgnoreCase(syncDate)) {
                    // Date matching
                    Log.d("Date", "today is sync");
                } else {
                    Log.d("Date", "today is not sync");

                    // The listener reads the whole node once and then detaches. It fires
                    // asynchronously, after syncJokes has already returned.
                    FirebaseDatabase.getInstance().getReference("funny").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError error) {
                            // No date is stored here, so the next onStart tries the download
                            // again.
                            Log.d("Date E: ", "----" + error.getMessage());
                        }

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            try {
                                // A child is skipped when its getKey() equals "submit" in any case or
                                // its getValue() is null. Every other value goes to addJoke on each sync.
                                for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {

                                    if (dataSnapshot1.getKey() != null)
                                        if (!dataSnapshot1.getKey().equalsIgnoreCase("submit")) {

                                            if (dataSnapshot1.getValue() != null) {
                                                database.addJoke(dataSnapshot1.getValue().toString());
                                            }
                                        }
                                }

                                // The date is written only after the loop completes. An exception
                                // from addJoke skips this write, so the node is fetched again on
                                // the next start.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(syncKey, currentDate);
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            } else {

                // This completion listener is scoped to the activity. Its result re-enters through
                // onSyncComplete rather than continuing here.
                auth.signInAnonymously().addOnCompleteListener(this, task -> onSyncComplete(task));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful task re-enters syncJokes. If auth.getCurrentUser() is still null there, another
     * auth.signInAnonymously() round starts.
     */
    private void onSyncComplete(Task task) {
        if (task.isSuccessful()) {

            FirebaseUser user = auth.getCurrentUser();
            syncJokes(user);

        }
    }

    public void showFavorites() {
        intent = new Intent(this, FavoriteActivity.class);

        // Same pattern as openMessages: an ad is shown if the counter allows it, and otherwise the
        // stored intent is started.
        if (shouldShowAd()) interstitialAd.show(this);
        else startActivity(intent);
    }

    public void rateApp(Activity activity) {
        String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market: scheme is tried first. If no store app handles it, startActivity throws
            // and the https store page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void hideExitPopup() {
        // The popup stays VISIBLE while the zoom-out plays. It is hidden only in onAnimationEnd,
        // so a back press during the animation starts the hide again.
        Animation myAni = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        findViewById(R.id.exit_card_view).startAnimation(myAni);

        // The listener is attached right after startAnimation. The animation runs on later frames,
        // so onAnimationEnd still reaches it.
        myAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the popup to GONE, rather than INVISIBLE, lets onBackPressed's GONE
                // branch reopen it on the next back press.
                findViewById(R.id.exit_popup).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean shouldShowAd() {

        // With a loaded ad, calls find the counter at 0, 1, 2, 3, 4…: the first returns true, the
        // next three return false, and the fifth returns true again, so every fourth tap shows an
        // ad. When the counter is a multiple of 4 and interstitialAd is null, the counter is not
        // advanced, and the call returns false until an ad exists.
        boolean showAd = adCounter % 4 == 0 && interstitialAd != null;

        // In effect, the counter is incremented unless it is at a multiple of 4 with no ad.
        if (adCounter % 4 != 0 || (adCounter % 4 == 0 && showAd))
            adCounter++;

        return showAd;
    }

    public void openMessages() {
        try {
            intent = new Intent(this, MessageActivity.class);

            if (shouldShowAd()) interstitialAd.show(this);
            else startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openDeveloperPage() {

        try {
            // Same fallback as rateApp: the store app search is tried first, then the web
            // developer page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:AcmeApps&hl=en")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=AcmeApps&hl=en")));
        }
    }

    public void showPrivacyPolicyDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure that you want to open this link in external browser?");
            builder.setPositiveButton("Yes", (dialogInterface, i) -> openPrivacyPolicy(dialogInterface, i));
            builder.setNegativeButton("No", (dialogInterface, i) -> dismissDialog(dialogInterface, i));

            Dialog dialog = builder.create();
            // Neither the back key nor an outside tap closes the dialog, so only Yes or No can end
            // it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareApp() {
        try {

            // The package name is appended to the resource text so that the shared message ends
            // with this app's id.
            String shareMessage = getString(R.string.share_app_msg) + getPackageName();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lbl_subject_title));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Share via..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void openSubmitJokes() {
        try {
            intent = new Intent(this, SubmitJocksActivity.class);

            if (shouldShowAd()) interstitialAd.show(this);
            else startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyDatabase() {
        try {

            // This path must match the one built in onCreate and in MessageActivity, because
            // DatabaseHelper opens the file there.
            String outFileName = getApplicationContext().getFilesDir().getPath() + "/jokesms.sqlite";
            // The copy happens only when no file exists. Any file already present is kept as is,
            // so joke rows added by earlier syncs survive restarts.
            if (!fileExists(outFileName)) {
                // Both streams are closed on success and on failure, and a failed copy is deleted
                // so that the next launch copies again.
                try (InputStream input = getApplicationContext().getAssets().open("jokesms.sqlite");
                     OutputStream output = new FileOutputStream(outFileName)) {
                    byte[] buffer = new byte[1024];

                    int length;
                    // read returns -1 at the end of the stream, which ends the loop. Each pass
                    // copies at most 1024 bytes.
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }

                    output.flush();
                } catch (Exception e) {
                    new File(outFileName).delete();
                    // The rethrown exception only reaches the outer catch, which logs it. onCreate
                    // then goes on to open DatabaseHelper on the path anyway.
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the file is missing and also when the check itself throws.
     */
    public boolean fileExists(String path) {
        boolean exists = false;
        try {
            File home = new File(path);
            exists = home.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so back never leaves this screen; only btn_exit
        // does. If the popup is INVISIBLE, neither branch runs.
        if (findViewById(R.id.exit_popup).getVisibility() == View.VISIBLE) {
            hideExitPopup();
        } else if (findViewById(R.id.exit_popup).getVisibility() == View.GONE) {
            findViewById(R.id.exit_popup).setVisibility(View.VISIBLE);

            AdView av = findViewById(R.id.adViewExit);


            // A new request is made each time the popup opens. The exit banner becomes VISIBLE
            // only after a load succeeds, so a failed load leaves its visibility unchanged.
            AdRequest adRequest = new AdRequest.Builder().build();
            av.loadAd(adRequest);

            av.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    av.setVisibility(View.VISIBLE);

                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        try {
            // The copy must finish before DatabaseHelper opens the same path below.
            copyDatabase();
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.lbl_title);
            }


            initialized = false;
            auth = FirebaseAuth.getInstance();

            String outFileName = getApplicationContext().getFilesDir().getPath() + "/jokesms.sqlite";
            database = new DatabaseHelper(outFileName);
            cursor = database.getJokes();

            jokesCard = findViewById(R.id.card_jocks);
            submitCard = findViewById(R.id.card_submit);
            favoritesCard = findViewById(R.id.card_rate);

            // favoritesCard is bound to R.id.card_rate, but its click opens favorites through
            // openFavorites.
            jokesCard.setOnClickListener(this::openMessages);
            submitCard.setOnClickListener(this::openSubmitJokes);
            favoritesCard.setOnClickListener(this::openFavorites);


            //Mobile Ad
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // The banner is shown only after a successful load. onResume relies on it staying GONE
            // to know that it should retry.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            findViewById(R.id.btn_cancel).setOnClickListener(this::hideExitPopup);
            findViewById(R.id.btn_exit).setOnClickListener(this::exitApp);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.share) {
            shareApp();
        } else if (item.getItemId() == R.id.rate) {
            rateApp(this);
        } else if (item.getItemId() == R.id.privacy_policy) {
            showPrivacyPolicyDialog();
        } else if (item.getItemId() == R.id.more) {
            openDeveloperPage();
        }


        // Every branch falls through to the superclass, whose return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner is reloaded only while it is still GONE, which means no load has succeeded
        // yet. adView is null when onCreate failed before assigning it.
        if (adView != null)
            if (adView.getVisibility() == View.GONE) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper stays open for a sync that may still be running.
        if (cursor != null) cursor.close();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sync jokes for the current user, signing in first if there is none.
        FirebaseUser currentUser = auth.getCurrentUser();

        // This runs on every return to the foreground. The date check in syncJokes keeps the
        // download to once per day.
        syncJokes(currentUser);

    }

}
