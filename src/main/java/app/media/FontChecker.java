/*
 * Reports whether a file of exactly the given name, extension included, is in the assets "fonts"
 * folder; an IOException while listing gives false.
 */
package app.media;

import com.devlomi.fireapp.utils.MyApp;

import java.io.IOException;
import java.util.Arrays;

public abstract class FontChecker {


    public static boolean isFontAvailable(String s) {
        try {
            return Arrays.asList(MyApp.getContext().getResources().getAssets().list("fonts"))
                    .contains(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


}
