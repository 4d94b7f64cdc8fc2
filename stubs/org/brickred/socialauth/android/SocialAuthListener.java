// Stand-in for the SocialAuth Android sign-in library (not served by any registry; its services are
// not reachable here): the outcome of a post.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
    void onExecute(String provider, T result);

    void onError(SocialAuthError error);
}
