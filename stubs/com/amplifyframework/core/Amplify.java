/*
 * Stand-in for AWS Amplify Android: Amplify, the entry point. Plugins are added, then configure
 * configures each once; adding or configuring after that fails as in Amplify. Storage is the
 * storage category (see AWSS3StoragePlugin for where files go).
 */
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageCategory;
import com.amplifyframework.storage.StoragePlugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Amplify {
    public static final StorageCategory Storage = new StorageCategory();

    private static final List<Plugin<?>> otherPlugins = new ArrayList<>();
    private static boolean configured;

    private Amplify() {
    }

    public static synchronized <P extends Plugin<?>> void addPlugin(P plugin) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Amplify was already configured, so " + plugin.getPluginKey()
                    + " cannot be added.", "Add every plugin before calling Amplify.configure().");
        }
        if (plugin instanceof StoragePlugin) {
            Storage.addPlugin((StoragePlugin<?>) plugin);
        } else {
            otherPlugins.add(plugin);
        }
    }

    public static synchronized void configure(Context context) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("The client tried to configure Amplify after it was already configured.",
                    "Be sure to only call Amplify.configure once.");
        }
        for (Plugin<?> plugin : otherPlugins) {
            plugin.configure(new JSONObject(), context.getApplicationContext());
        }
        Storage.configure(new JSONObject(), context.getApplicationContext());
        configured = true;
    }
}
