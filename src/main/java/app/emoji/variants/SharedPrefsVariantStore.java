/*
 * Remembers the variant picked for each base emoji, holding the choices in memory and persisting
 * them to private shared preferences as one tilde-joined string of unicode values. findVariant
 * loads the stored string lazily when the list is empty, addVariant keeps one entry per base, and
 * save either writes the list back or deletes the key. Changes stay in memory only until save is
 * called.
 */
package app.emoji.variants;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.emoji.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class SharedPrefsVariantStore implements VariantEmojiStore {
    private final Context context;
    /**
     * An empty list doubles as the signal for findVariant to read preferences again.
     */
    private List variants = new ArrayList<>(0);

    public SharedPrefsVariantStore(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("variant-emoji-manager", Context.MODE_PRIVATE);
    }

    private void loadVariants() {
        final SharedPreferences preferences = getPreferences();
        final String preferredVariants = preferences.getString("variant-emojis", "");
        // With nothing stored, the in-memory list is left as it is.
        if (preferredVariants.length() > 0) {
            final StringTokenizer preferredVariantsTokenizer = new StringTokenizer(preferredVariants, "~");
            variants = new ArrayList<>(preferredVariantsTokenizer.countTokens());
            while(preferredVariantsTokenizer.hasMoreTokens()) {
                final String nextVariant = preferredVariantsTokenizer.nextToken();
                final Emoji variant = AXEmojiManager.getInstance().findEmoji(nextVariant);

                // skip invalid variants; length check in case the nextVariant substring matches another emoji
                if (variant != null && variant.getLength() == nextVariant.length()) {
                    variants.add(variant);
                }
            }
        }
    }

    @Override
    public void save() {
        if (variants.size() > 0) {
            // Five characters per emoji is only a starting capacity; the builder grows to fit
            // longer sequences.
            final StringBuilder preferencesString = new StringBuilder(variants.size() * 5);
            for (int i = 0; i < variants.size(); i++) {
                preferencesString.append(((Emoji) variants.get(i)).getUnicode());
                preferencesString.append("~");
            }
            // remove trailing delimiter
            preferencesString.setLength(preferencesString.length() - 1);
            getPreferences().edit().putString("variant-emojis", preferencesString.toString()).apply();
        } else {
            // With no variants the key is removed rather than stored empty, so a later load finds
            // nothing to parse.
            getPreferences().edit().remove("variant-emojis").apply();
        }
    }

    @NonNull
    @Override
    public Emoji findVariant(final Emoji emoji) {
        // When nothing is saved the list stays empty, so this reload repeats on every lookup.
        if (variants.isEmpty()) {
            loadVariants();
        }

        final Emoji baseEmoji = emoji.getBase();

        for (int i = 0; i < variants.size(); i++) {
            final Emoji variant = (Emoji) variants.get(i);
            if (baseEmoji.equals(variant.getBase())) return variant;
        }

        // No stored variant shares this base, so the caller's own emoji is returned unchanged.
        return emoji;
    }

    @Override
    public void addVariant(final Emoji emoji) {
        final Emoji baseEmoji = emoji.getBase();

        for (int i = 0; i < variants.size(); i++) {
            final Emoji variant = (Emoji) variants.get(i);
            if (variant.getBase().equals(baseEmoji)) {
                // If the same variant is already stored, nothing changes; a different variant for
                // that base is removed and the new one is appended at the end.
                if (variant.equals(emoji)) return;
                variants.remove(i);
                variants.add(emoji);

                return;
            }
        }

        variants.add(emoji);
    }
}
