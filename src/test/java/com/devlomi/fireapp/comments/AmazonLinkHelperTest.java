/*
 * Checks that AmazonLinkHelper.openAmazonLink rewrites a full product URL to a dp-form link
 * holding the product id and a tag query. With no store app installed, the link opens as a view
 * intent with no package. Once the store package is installed, even a bare product id is sent to
 * that package.
 */
package com.devlomi.fireapp.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonLinkHelperTest {

    @Test
    public void opensTheProductInTheBrowserOrTheStoreApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AmazonLinkHelper.openAmazonLink(activity, "https://www.amazon.in/gp/product/B07XYZ1234/ref=abc");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.amazon.in/dp/B07XYZ1234/?tag=YOUR_ASSOCIATE_TAG", browser.getDataString());
        // No package means any app that handles the link, such as a browser, may open it.
        assertNull(browser.getPackage());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.amazon.mShop.android.shopping";
        // installPackage makes the shadow package manager report the store app as installed.
        shadowOf(activity.getPackageManager()).installPackage(store);
        AmazonLinkHelper.openAmazonLink(activity, "B07XYZ1234");
        assertEquals("com.amazon.mShop.android.shopping", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
