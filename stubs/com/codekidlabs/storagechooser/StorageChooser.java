/*
 * Stand-in for StorageChooser (com.github.codekidX:storage-chooser): a dialog to pick a file (or
 * folder) from the device's storage. Here a plain dialog lists the folders and files of the
 * primary external storage; tapping a folder opens it, ".." goes up, and tapping a file (in file
 * picker mode; a folder's "." entry otherwise) hands its path to the OnSelectListener.
 */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {
    public static final String DIRECTORY_CHOOSER = "dir";
    public static final String FILE_PICKER = "file";

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Activity activity;
    private final String type;
    private OnSelectListener onSelectListener;

    private StorageChooser(Builder builder) {
        this.activity = builder.activity;
        this.type = builder.type;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        File[] children = folder.listFiles();
        List<File> entries = new ArrayList<>();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (child.isDirectory() || FILE_PICKER.equals(type)) entries.add(child);
            }
        }
        List<String> labels = new ArrayList<>();
        boolean canGoUp = folder.getParentFile() != null && !folder.equals(Environment.getExternalStorageDirectory());
        if (canGoUp) labels.add("..");
        if (!FILE_PICKER.equals(type)) labels.add(".");
        for (File entry : entries) labels.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        int offset = labels.size() - entries.size();
        new AlertDialog.Builder(activity)
                .setTitle(folder.getPath())
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    String label = labels.get(which);
                    if ("..".equals(label) && which < offset) {
                        showFolder(folder.getParentFile());
                    } else if (".".equals(label) && which < offset) {
                        select(folder);
                    } else {
                        File chosen = entries.get(which - offset);
                        if (chosen.isDirectory()) showFolder(chosen);
                        else select(chosen);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void select(File file) {
        if (onSelectListener != null) onSelectListener.onSelect(file.getAbsolutePath());
    }

    public static class Builder {
        private Activity activity;
        private String type = DIRECTORY_CHOOSER;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Ignored here: the dialog is built straight on the activity, whereas the library shows
         * its chooser as a dialog fragment through this manager.
         */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        /**
         * Ignored: no storage usage bar is drawn here, while the library can show one above the
         * list.
         */
        public Builder withMemoryBar(boolean memoryBarShown) {
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** One item is picked at a time (the only way this dialog works). */
        public Builder disableMultiSelect() {
            return this;
        }

        public StorageChooser build() {
            if (activity == null) throw new IllegalStateException("Please use withActivity() to set an activity.");
            return new StorageChooser(this);
        }
    }
}
