/*
 * The stickers of the emoji popup's sticker page: each folder under the media root's "Stickers"
 * folder is one category, each file in it one sticker whose data is its file path (which a tap
 * sends as a sticker message).
 */
package stickers;

import android.content.Context;

import com.aghajari.emojiview.sticker.Sticker;
import com.aghajari.emojiview.sticker.StickerCategory;
import com.aghajari.emojiview.sticker.StickerProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.MediaFiles;

public class StickerLoader implements StickerProvider {
    private final Context context;

    public StickerLoader(Context context) {
        this.context = context;
    }

    @Override
    public StickerCategory[] getCategories() {
        List<StickerCategory> categories = new ArrayList<>();
        File[] packs = new File(MediaFiles.root(), "Stickers").listFiles(File::isDirectory);
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                categories.add(new FolderCategory(pack));
            }
        }
        return categories.toArray(new StickerCategory[0]);
    }

    @Override
    public boolean isRecentEnabled() {
        return false;
    }

    private static class FolderCategory implements StickerCategory<String> {
        private final File folder;

        FolderCategory(File folder) {
            this.folder = folder;
        }

        @Override
        public Sticker[] getStickers() {
            File[] files = folder.listFiles(File::isFile);
            if (files == null) return new Sticker[0];
            Arrays.sort(files);
            Sticker[] stickers = new Sticker[files.length];
            for (int i = 0; i < files.length; i++) {
                stickers[i] = new Sticker<>(files[i].getPath());
            }
            return stickers;
        }

        @Override
        public String getCategoryData() {
            return folder.getName();
        }
    }
}
