/*
 * Opens LogInActivity and checks two things: the privacy text carries exactly two URL spans, and
 * tapping the login button leaves a dialog showing.
 */
package com.devlomi.fireapp.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Test
    public void opensWithTermsLinksAndWaitsOnLogin() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();

        TextView privacy = activity.findViewById(R.id.privacy_policy);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), URLSpan.class);
        assertEquals(2, links.length);

        // Nothing completes the login, so only the waiting dialog is checked.
        activity.findViewById(R.id.login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
