/*
 * Screen with one text field and a submit button. A trimmed, non-empty entry is pushed under a new
 * generated key beneath funny/submit in Firebase Realtime Database; then the field is cleared and
 * a thank-you toast is shown. Blank input only shows a prompt toast. The action bar's up arrow
 * acts as back.
 */
package com.cydania.trendingsms;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Sends a joke that the user writes to the "funny/submit" node, the child that MainActivity's
 * daily sync skips.
 */
public class SubmitJocksActivity extends AppCompatActivity {

    EditText jokeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_jocks);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lbl_submit_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        jokeText = findViewById(R.id.edt_joke);
        findViewById(R.id.btn_submit).setOnClickListener(this::submitJoke);
    }

    private void submitJoke(View v) {
        // Trimming makes a text of only spaces count as empty, so it is not sent.
        String joke = jokeText.getText().toString().trim();
        if (joke.isEmpty()) {
            Toast.makeText(this, R.string.msg_enter_joke, Toast.LENGTH_LONG).show();
            return;
        }
        // push makes a new unique key, so each submission is kept apart. setValue is not awaited:
        // the field clears and the thanks appear at once, whether or not the write has reached the
        // server.
        FirebaseDatabase.getInstance().getReference("funny").child("submit").push().setValue(joke);
        jokeText.setText("");
        Toast.makeText(this, R.string.msg_submit_thanks, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns the same way as the back key rather than starting a parent screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
