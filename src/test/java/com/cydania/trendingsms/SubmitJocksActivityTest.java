/*
 * Robolectric test of the submit screen. An empty field must send nothing and show the prompt. A
 * filled field must write its text under funny/submit, clear the field and show the thanks. The
 * submitted field points at that node, clearServer empties it after the test, and onServer reads
 * it back once.
 */
package com.cydania.trendingsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitJocksActivityTest {

    private final DatabaseReference submitted = FirebaseDatabase.getInstance().getReference("funny").child("submit");

    @After
    public void clearServer() {
        submitted.setValue(null);
    }

    /**
     * Returns the value straight after registering the listener, so it holds data only if the
     * event is delivered before addListenerForSingleValueEvent returns; otherwise it gives null.
     */
    private Object onServer() {
        // A one-element array lets the anonymous listener set a value the method can return, since
        // a captured local must be effectively final.
        Object[] value = new Object[1];
        submitted.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    @Test
    public void submitSendsTheJokeAndAnEmptyFieldSendsNothing() {
        SubmitJocksActivity screen = Screens.fromHome(R.id.card_submit, SubmitJocksActivity.class);
        EditText field = screen.findViewById(R.id.edt_joke);

        screen.findViewById(R.id.btn_submit).performClick();
        assertNull(onServer());
        assertEquals(screen.getString(R.string.msg_enter_joke), ShadowToast.getTextOfLatestToast());

        field.setText("A joke of my own");
        screen.findViewById(R.id.btn_submit).performClick();
        // Pushed children sit under generated keys, so the node's value is a map and its string
        // form is searched for the text.
        assertTrue(onServer().toString().contains("A joke of my own"));
        assertEquals("", field.getText().toString());
        assertEquals(screen.getString(R.string.msg_submit_thanks), ShadowToast.getTextOfLatestToast());
    }
}
