/*
 * Checks that MyReceiver rewrites the text and color of its static snackbar when a connectivity
 * broadcast arrives. The broadcast comes first with no network, then with a Wi-Fi network that has
 * internet capability. showSnackbar creates the snackbar once on a ViewPager2 host. It is then
 * changed only by onReceive calls on fresh receiver instances, so the state checked is the static
 * field's.
 */
package com.devlomi.fireapp.comments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void connectivityBroadcastRetextsTheSharedSnackbar() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        activity.setContentView(pager);
        MyReceiver.showSnackbar(pager, null);
        // The text view is fetched once from the snackbar that showSnackbar set; both checks read
        // this same view.
        TextView text = MyReceiver.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(manager);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // A null active network is the offline case, shown as red No Connection.
        shadow.setActiveNetworkInfo(null);
        new MyReceiver().onReceive(activity, broadcast);
        assertEquals("No Connection", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());

        // The online case makes a connected Wi-Fi network active. It then attaches internet
        // capability to manager.getActiveNetwork(), so the capability belongs to that same
        // network.
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        new MyReceiver().onReceive(activity, broadcast);
        assertEquals("Back to Online", text.getText().toString());
        assertEquals(Color.GREEN, text.getCurrentTextColor());
    }
}
