/*
 * A started service that reminds the user to turn on protection when no VPN is up. Each start
 * intent becomes a Task on a two-thread pool. A CMD_START task registers a receiver for
 * INCOMING_BROADCAST_ACTION and broadcasts a start status on BROADCAST_ACTION. It then loops,
 * checking at most every six hours for an up tun0 or ppp0 interface and posting a notification if
 * neither is found. The last reminder time and a running mark live in the preferences named after
 * VpnMainActivity. A CMD_STOP broadcast sets the stop flag, and the loop then exits, sends a
 * finish broadcast and unregisters its receiver.
 */
package com.cylerix.smartvpns.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.activities.VpnMainActivity;
import com.cylerix.tool.core.Preferences;

import de.blinkt.openvpn.core.VpnStatus;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationService extends Service {

    public static final String TAG = "com.cylerix.smartvpns.services";
    public static final String INCOMING_BROADCAST_ACTION = "com.cylerix.smartvpns.services.incoming_broadcast_action";
    public static final String BROADCAST_ACTION = "com.cylerix.smartvpns.services.broadcast_action";
    /**
     * Values of KEY_STATUS in outgoing broadcasts: start() sends START before its loop and FINISH
     * after it.
     */
    public static final int BROADCAST_TASK_START = 6;
    public static final int BROADCAST_TASK_FINISH = 28;
    public static final int BROADCAST_TASK_UNKNOWN = -1;
    public static final int NO_ADDITIONAL_DATA = -1;
    public static final String KEY_ADDITIONAL_DATA = TAG + ".additional.data";
    public static final String KEY_COMMAND = TAG + ".command";
    public static final String KEY_STATUS = TAG + ".status";
    public static final String KEY_ERROR_CODE = TAG + ".error_code";
    /**
     * Carried under KEY_ERROR_CODE; the finish broadcast sent by start() carries ERROR_SUCCESS.
     */
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_FAIL = 1;
    public static final int ERROR_COMMAND_NOT_IMPLEMENTED = 2;
    public static final int ERROR_WRONG_PARAMETER = 3;
    public static final int ERROR_MORE_DATA = 4;
    public static final int ERROR_NO_DATA = 5;
    /**
     * Values of KEY_COMMAND: CMD_START in a start intent begins a Task, and CMD_STOP in an
     * INCOMING_BROADCAST_ACTION broadcast ends it.
     */
    public static final int CMD_UNKNOWN = 0;
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    /**
     * At most two tasks run at once; because a started task loops until stopped, a third start
     * waits in the queue until one of them finishes.
     */
    private static final int THREAD_POOL_CAPACITY = 2;
    private ExecutorService es = null;

    @Override
    public void onCreate() {
        super.onCreate();

        es = Executors.newFixedThreadPool(THREAD_POOL_CAPACITY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start intent, including a redelivered one, gets its own Task, which keeps its
        // startId for stopSelfResult.
        es.execute(new Task(startId, intent));

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which starts the reminder loop again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // shutdown rejects new tasks but does not interrupt one that is running; a loop ends only
        // when its stop flag is set.
        es.shutdown();
        es = null;

        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent arg0) {

        // Binding is not supported; clients reach the service only through start intents and
        // broadcasts.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    class Task implements Runnable {
        private BroadcastListener broadcastListener = null;
        private Intent args = null;
        private int startId = -1;
        private int cmd = CMD_UNKNOWN;
        private boolean isRunning = false;
        /**
         * The receiver writes this flag on the main thread and the pool thread reads it in the
         * wait loop, hence volatile.
         */
        private volatile boolean forceToStop = false;
        private static final int TIMER_NO_SET = -1;

        public Task(int startId, Intent args) {
            super();
            this.startId = startId;
            this.args = args;
        }

        /**
         * Posts under id 1, so a new reminder replaces the previous one; tapping it opens
         * VpnMainActivity and dismisses it. A when of 0 keeps the builder's default timestamp, and
         * an empty ticker is skipped.
         */
        private void showNotification(Context ctx, String text, String ticker, boolean ongoing, long when, VpnStatus.ConnectionStatus status) {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notification = new Notification.Builder(ctx);
            notification.setContentTitle(ctx.getString(R.string.notifcation_title));
            // This title replaces the one set on the line above.
            notification.setContentTitle(ctx.getResources().getString(R.string.etwas_notify_title));
            notification.setContentText(text);
            notification.setOnlyAlertOnce(true);
            notification.setOngoing(false);
            notification.setAutoCancel(true);
            notification.setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(ctx, VpnMainActivity.class),
                    Intent.FLAG_ACTIVITY_NEW_TASK));
            notification.setSmallIcon(R.mipmap.ic_notify_not_protected);
            if (when != 0)
                notification.setWhen(when);

            if (ticker != null && !ticker.isEmpty())
                notification.setTicker(ticker);

            Notification notify = notification.getNotification();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(1, notify);
        }

        /**
         * Collects the names of interfaces that are up and reports a VPN if tun0 or ppp0 is among
         * them, so wlan0 plus tun0 gives true. An exception during the scan is ignored, and the
         * names gathered so far decide.
         */
        private boolean isVPNRunning() {
            List<String> interfaces = new ArrayList<String>();

            try {
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (intf.isUp()) {
                        interfaces.add(intf.getName());
                    }
                }
            } catch (Exception ex) {
            }
            return (interfaces.contains("tun0") || interfaces.contains("ppp0"));
        }

        private void sendStartStatus() {
            Intent intent = new Intent(NotificationService.BROADCAST_ACTION).putExtra(NotificationService.KEY_STATUS,
                    NotificationService.BROADCAST_TASK_START).putExtra(NotificationService.KEY_COMMAND, cmd);
            NotificationService.this.sendBroadcast(intent);
        }

        /**
         * This form puts NO_ADDITIONAL_DATA where the two-argument form puts the caller's value.
         */
        private Intent prepareFinishMessage(int errorCode) {
            return new Intent(NotificationService.BROADCAST_ACTION).putExtra(NotificationService.KEY_STATUS,
                    NotificationService.BROADCAST_TASK_FINISH)
                    .putExtra(NotificationService.KEY_COMMAND, cmd)
                    .putExtra(NotificationService.KEY_ERROR_CODE, errorCode)
                    .putExtra(KEY_ADDITIONAL_DATA, NO_ADDITIONAL_DATA);
        }

        private Intent prepareFinishMessage(int errorCode, int extra) {
            return new Intent(NotificationService.BROADCAST_ACTION).putExtra(NotificationService.KEY_STATUS,
                    NotificationService.BROADCAST_TASK_FINISH).putExtra(NotificationService.KEY_COMMAND, cmd)
                    .putExtra(NotificationService.KEY_ERROR_CODE, errorCode)
                    .putExtra(KEY_ADDITIONAL_DATA, extra);
        }

        private void start() {
            Preferences prefs = new Preferences(getApplicationContext(), VpnMainActivity.class.getSimpleName());
            // Any number the starter passed here is echoed back in the finish broadcast.
            int extra = args.getIntExtra(KEY_ADDITIONAL_DATA, NO_ADDITIONAL_DATA);

            isRunning = true;
            prefs.putBoolean(Preferences.KEY_REMINDER_STARTED, true);
            // Registered once per task and removed after the loop; each running task has its own
            // listener, so one stop broadcast stops them all.
            if (broadcastListener == null) {
                broadcastListener = new BroadcastListener();
                NotificationService.this.registerReceiver(broadcastListener,
                        new IntentFilter(NotificationService.INCOMING_BROADCAST_ACTION));
            }

            sendStartStatus();
            do {
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                // 21600000 ms = 6 hours between reminders
                long lastTimeMillis = prefs.getLong(Preferences.KEY_LAST_PROTECTION_TIME, currentTimeMillis - 21600000L - 1);
                long timerMs = 21600000L;
                long diff = currentTimeMillis - lastTimeMillis;

                if (diff > 21600000L) {
                    // If a VPN is up, the stored time is not moved, so timerMs stays six hours and
                    // the check repeats after that.
                    if (!isVPNRunning()) {
                        showNotification(getApplicationContext(),
                                getApplicationContext().getResources().getString(R.string.etwas_notify_message),
                                "", false, 0L, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                        prefs.putLong(Preferences.KEY_LAST_PROTECTION_TIME, currentTimeMillis);
                    }
                }

                // Waits out the rest of the window: a reminder 2 h ago gives diff 7200000 and
                // timerMs 14400000, which is 4 h. A diff of exactly 21600000 takes neither branch
                // and waits a full six hours.
                if (diff < 21600000L) {
                    timerMs = 21600000L - currentTimeMillis + lastTimeMillis;
                }

                long startMillis = SystemClock.elapsedRealtime();
                // Sleeps in 10 s steps measured with elapsedRealtime, so a stop is seen within
                // about ten seconds and changes to the wall clock do not alter the wait.
                do {
                    SystemClock.sleep(10000L);
                } while ((SystemClock.elapsedRealtime() - startMillis) < timerMs && !forceToStop);
            } while (!forceToStop);

            NotificationService.this.sendBroadcast(prepareFinishMessage(ERROR_SUCCESS, extra));
            // Stops the service only if startId is still the latest start id; a newer start keeps
            // it running.
            NotificationService.this.stopSelfResult(startId);
            // удаляем приемник в случае если сервис остановлен по стоп мессагу
            NotificationService.this.unregisterReceiver(broadcastListener);
            broadcastListener = null;
            isRunning = false;
            forceToStop = false;
            // Clears the running mark that was set at the start of this method.
            prefs.putBoolean(Preferences.KEY_REMINDER_STARTED, false);
        }

        @Override
        public void run() {
            // Only CMD_START does work; any other command ends the task at once without a
            // broadcast.
            cmd = args.getIntExtra(KEY_COMMAND, CMD_UNKNOWN);
            switch (cmd) {
                case CMD_START:
                    start();
                    break;
            }
        }

        private class BroadcastListener extends BroadcastReceiver {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Only CMD_STOP is acted on; the loop sees the flag at its next 10 s check.
                int cmd = intent.getIntExtra(KEY_COMMAND, CMD_UNKNOWN);

                switch (cmd) {
                    case CMD_STOP: {
                        forceToStop = true;
                    }
                        break;
                }
            }
        }
    }
}
