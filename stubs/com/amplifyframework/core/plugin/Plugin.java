/*
 * Stand-in for AWS Amplify Android: Plugin, the base of category plugins; configure receives the
 * plugin's section of the Amplify configuration and the application context.
 */
package com.amplifyframework.core.plugin;

import android.content.Context;

import com.amplifyframework.AmplifyException;

import org.json.JSONObject;

public abstract class Plugin<E> {
    public abstract String getPluginKey();

    public abstract void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException;
}
