// Stand-in for the SocialAuth Android sign-in library, which no registry serves, and for the
// Facebook and Twitter services behind it, which are not reachable here. Signing in always succeeds;
// a post is kept in posts (and logged) and answered with HTTP status 200; signing out ends the
// sign-in.
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialAuthAdapter {
    public enum Provider {
        FACEBOOK, TWITTER;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /** Every post made, in order: "provider: text" or "provider: text [image file name]". */
    public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    private static final Set<String> signedIn = new HashSet<String>();

    private final DialogListener listener;
    private Provider provider;

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    public void authorize(Context context, Provider provider) {
        this.provider = provider;
        synchronized (signedIn) {
            signedIn.add(provider.toString());
        }
        listener.onComplete(new Bundle());
    }

    public void updateStatus(String message, SocialAuthListener<Integer> postListener, boolean shareOption) {
        post(message, postListener);
    }

    public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality, SocialAuthListener<Integer> postListener) {
        if (bitmap == null) {
            postListener.onError(new SocialAuthError("No image", null));
            return;
        }
        post(message + " [" + fileName + "]", postListener);
    }

    private void post(String text, SocialAuthListener<Integer> postListener) {
        boolean authorized;
        synchronized (signedIn) {
            authorized = provider != null && signedIn.contains(provider.toString());
        }
        if (!authorized) {
            postListener.onError(new SocialAuthError("Not signed in", null));
            return;
        }
        posts.add(provider + ": " + text);
        Log.i("SocialAuthAdapter", provider + ": " + text);
        postListener.onExecute(provider.toString(), 200);
    }

    /** Returns whether the provider was signed in. */
    public boolean signOut(Context context, String providerName) {
        synchronized (signedIn) {
            return signedIn.remove(providerName);
        }
    }
}
