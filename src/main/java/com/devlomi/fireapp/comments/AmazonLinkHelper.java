package com.devlomi.fireapp.comments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to generate and open Amazon affiliate links.
 * It first checks if an Amazon shopping app is installed. If so, it opens the link within the app.
 * Otherwise, it opens the link in the default web browser.
 *
 * Usage:
 * AmazonLinkHelper.openAmazonLink(context, "THEPRODUCTASIN");
 * or
 * AmazonLinkHelper.openAmazonLink(context, "https://www.amazon.in/dp/THEPRODUCTASIN");
 */

public abstract class AmazonLinkHelper {

    private static final List<String> amazonPackages = Arrays.asList(
            "in.amazon.mShop.android.shopping",
            "com.amazon.mShop.android.shopping"
    );
    private static final Pattern asinPattern = Pattern.compile("/(?:dp|gp/product)/([A-Z0-9]{10})");
    private static final Pattern productUrlPattern = Pattern.compile("/(?:dp|gp/product)/([A-Z0-9]{10})");

    /**
     * Extracts the product ASIN from an Amazon product link or a raw ASIN string.
     *
     * @param productLinkOrAsin The Amazon product link or ASIN.
     * @return The extracted ASIN, or null if not found.
     */
    private static String extractAsin(String productLinkOrAsin) {
        if (productLinkOrAsin.matches("^[A-Z0-9]{10}$")) {
            return productLinkOrAsin; // Direct ASIN
        }

        Matcher matcher = asinPattern.matcher(productLinkOrAsin);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null; // ASIN not found
    }

    /**
     * Checks if any known Amazon application is installed on the device.
     *
     * @param pm The PackageManager instance.
     * @return The package name of the installed Amazon application, or null if none is found.
     */
    private static String findAmazonPackage(PackageManager pm) {
        for (String pkg : amazonPackages) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // Package not found, try the next one.
            }
        }
        return null;
    }

    /**
     * Opens an Amazon product link. First, it attempts to open the link in an installed
     * Amazon shopping app. If the app is not found, it falls back to opening the link
     * in the user's default web browser.
     *
     * @param context        The context used to start the activity.
     * @param productLinkOrAsin An Amazon product link (e.g., "https://www.amazon.in/dp/B07XXXXX10/")
     *                       or a 10-character ASIN of the product.
     */
    public static void openAmazonLink(Context context, String productLinkOrAsin) {
        if (context == null || productLinkOrAsin == null || productLinkOrAsin.trim().isEmpty()) {
            Log.e("AmazonLinkHelper", "Invalid parameters provided.");
            return;
        }

        String asin = extractAsin(productLinkOrAsin);
        if (asin == null) {
            Log.e("AmazonLinkHelper", "Invalid Amazon link or ASIN provided: " + productLinkOrAsin);
            return;
        }

        // Construct the affiliate link.
        String finalLink = "https://www.amazon.in" + "/dp/" + asin + "/?tag=YOUR_ASSOCIATE_TAG";
        Uri intentUri = Uri.parse(finalLink);

        PackageManager pm = context.getPackageManager();
        String amazonAppPackage = findAmazonPackage(pm);

        if (amazonAppPackage != null) {
            // Amazon app is installed, open link within the app.
            Log.d("AmazonLinkHelper", "Amazon app (" + amazonAppPackage + ") found. Opening in app.");
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            intent.setPackage(amazonAppPackage);
            context.startActivity(intent);
        } else {
            // Amazon app not found, fall back to web browser.
            Log.d("AmazonLinkHelper", "No Amazon app found. Opening in web browser.");
            Intent webIntent = new Intent(Intent.ACTION_VIEW, intentUri);
            context.startActivity(webIntent);
        }
    }
}
