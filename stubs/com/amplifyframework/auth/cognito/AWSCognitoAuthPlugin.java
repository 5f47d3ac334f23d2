/*
 * Stand-in for AWS Amplify Android (com.amplifyframework:aws-auth-cognito): AWSCognitoAuthPlugin.
 * Only added and configured here; no Cognito sign-in is made (uploads go to a local folder).
 */
package com.amplifyframework.auth.cognito;

import android.content.Context;

import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONObject;

public final class AWSCognitoAuthPlugin extends Plugin<Void> {
    public AWSCognitoAuthPlugin() {
    }

    @Override
    public String getPluginKey() {
        return "awsCognitoAuthPlugin";
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
    }
}
