/*
 * Checks that a text status made on TextStatusActivity reaches the status list with its text and
 * colour. The test taps the colour control once, types text and presses Done, then reads the
 * activity's result. That result is passed by hand to StatusViewModel.onActivityResult with the
 * request code the view model expects. After idling, the newest of my statuses must carry the text
 * and the chosen colour.
 */
package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.TextStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.firebase.sync.TestAccounts;
import app.media.ChatRepository;
import app.status.StatusViewModel;

/**
 * A text status written on a chosen colour comes back to the home screen's view
 * model (request 9145), which publishes it with that colour.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStatusActivityTest {

    @Test
    public void textStatusIsPostedWithItsColour() {
        // The account has to exist before the view model posts the status, since the post is
        // stored under it.
        TestAccounts.start("me", "+15550100");
        TextStatusActivity screen = Robolectric.buildActivity(TextStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextStatusActivity.class)).setup().get();
        // One tap on the colour control moves away from the starting colour. The value asserted at
        // the end is the colour that this single tap selects.
        screen.findViewById(R.id.textStatusColor).performClick();
        EditText input = screen.findViewById(R.id.textStatusInput);
        input.setText("hello");
        // The Done action on the keyboard is what finishes the screen with RESULT_OK and the
        // result intent.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // No font was chosen, so the result carries no fontName extra.
        assertNull(result.getStringExtra("fontName"));

        new StatusViewModel(RuntimeEnvironment.getApplication()).onActivityResult(9145, Activity.RESULT_OK, result);
        // Idling lets the view model's posting work finish before the repository is read.
        TestAccounts.idle();
        TextStatus posted = ChatRepository.getInstance().getMyStatuses().get(0).getTextStatus();
        assertEquals("hello", posted.getText());
        assertEquals("#C2185B", posted.getBackgroundColor());
    }
}
