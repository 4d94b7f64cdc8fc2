// Stand-in for the SocialAuth Android sign-in library (not served by any registry; its services are
// not reachable here): an error of a sign-in or a post.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
