/*
 * Two-outcome listener: a UserSession result, or an integer code with message.
 */
package com.brasario.mobile.callback2;

import com.brasario.mobile.model.UserSession;

public interface ResultListener {
    void onResult(UserSession session);

    void onError(int errorCode, String message);
}
