/*
 * Listener interface with a single onClose hook for close events.
 */
package com.cylerix.smartvpns.utils.ad;

public interface adCallback {
    void onClose();
}
