/*
 * Shows network status in a single static Snackbar shared with MainActivity. showSnackbar builds
 * the bar over the feed's ViewPager2 and makes its text bold, without displaying it. Each
 * connectivity broadcast reaches onReceive, which asks NetworkUtils for the state. It then
 * recolours and retexts that bar and shows it. The bar has to exist before a broadcast
 * arrives, and MainActivity nulls it in onPause.
 */
package com.devlomi.fireapp.comments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.media.NetworkUtils;

public class MyReceiver extends BroadcastReceiver {
    public static Snackbar snackbar;

    String statusMessage;

    public static void showSnackbar(ViewPager2 viewPager2, FloatingActionButton actionButton) {
        if (viewPager2 == null && snackbar != null) return;
        snackbar = Snackbar.make(viewPager2, "msg", Snackbar.LENGTH_LONG);
        if (actionButton != null) {
            snackbar.setAnchorView(actionButton);
        }
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(null, Typeface.BOLD);
    }

    private void updateSnackbar(boolean connected, String message) {
        // Broadcasts that arrive before showSnackbar has run, or after onPause cleared the field,
        // change nothing.
        if (MyReceiver.snackbar == null) return;
        TextView textView = MyReceiver.snackbar.getView().findViewById(R.id.snackbar_text);

        // Green text with "Back to Online" when connected, red with "No Connection" otherwise,
        // matching the message chosen in onReceive.
        if (connected) {
            textView.setTextColor(Color.GREEN);
        } else {
            textView.setTextColor(Color.RED);
        }

        MyReceiver.snackbar.setText(message);
        MyReceiver.snackbar.show();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtils.isConnected(context);
        if (!isConnected) {
            statusMessage = "No Connection";
        } else {
            statusMessage = "Back to Online";
        }
        updateSnackbar(isConnected, statusMessage);
    }
}
