// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final String TAG = "VpnStatus";

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    // The tunnel thread reports while the UI thread adds and removes listeners.
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<ByteCountListener>();

    private static long bytesIn;
    private static long bytesOut;

    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Logs the state and tells every state listener. */
    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        Log.i(TAG, "State " + state + " (" + level + ") " + msg);
        for (StateListener listener : stateListeners)
            listener.updateState(state, msg, resId, level);
    }

    public static void logError(int resId) {
        Log.e(TAG, "Error, string resource " + resId);
    }

    public static void logException(String context, Exception e) {
        Log.e(TAG, context, e);
    }

    /** Adds the listener and tells it the current totals at once, with differences 0. */
    public static void addByteCountListener(ByteCountListener listener) {
        long in, out;
        synchronized (VpnStatus.class) {
            in = bytesIn;
            out = bytesOut;
        }
        byteCountListeners.add(listener);
        listener.updateByteCount(in, out, 0, 0);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /** Reports the new totals, with their differences from the previous totals, to every byte-count listener. */
    public static void updateByteCount(long in, long out) {
        long diffIn, diffOut;
        synchronized (VpnStatus.class) {
            diffIn = in - bytesIn;
            diffOut = out - bytesOut;
            bytesIn = in;
            bytesOut = out;
        }
        for (ByteCountListener listener : byteCountListeners)
            listener.updateByteCount(in, out, diffIn, diffOut);
    }
}
