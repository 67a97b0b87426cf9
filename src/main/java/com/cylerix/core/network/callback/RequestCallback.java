package com.cylerix.core.network.callback;

import android.os.Bundle;

/**
 * Receives the result of a request made under an id.
 */
public interface RequestCallback {
    void onSuccess(int id, Object data, Bundle headers);

    void onError(int id, Bundle headers, Object data);
}
