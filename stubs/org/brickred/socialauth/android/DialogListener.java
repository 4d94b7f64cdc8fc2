// Stand-in for the SocialAuth Android sign-in library (not served by any registry; its services are
// not reachable here): the outcome of a sign-in.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onError(SocialAuthError error);

    void onCancel();

    void onBack();
}
