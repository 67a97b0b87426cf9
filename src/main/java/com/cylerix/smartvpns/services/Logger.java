package com.cylerix.smartvpns.services;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Static wrapper over android.util.Log. It prefixes each message with the caller's class, method
 * and line, for example "[MainActivity:onCreate:42]: ". Its settings are process-wide static
 * fields.
 */
public final class Logger {
    /**
     * Logcat output is on by default. File output stays off until setWriteToFile(true).
     */
    private static boolean fLoggingOn = true;
    private static boolean fWriteToFile = false;
    private static String strFilename = "sdcard/logger.log";

    public static void setLogging(boolean fLoggingOn) {
        Logger.fLoggingOn = fLoggingOn;
    }

    public static void setFilename(String strFilename) {
        Logger.strFilename = strFilename;
    }

    public static void setWriteToFile(boolean fWriteToFile) {
        Logger.fWriteToFile = fWriteToFile;
    }

    /**
     * Sends a verbose log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int v(String tag, String msg) {
        // Returns 0 when logging is off, and otherwise whatever Log.v returns.
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.v(tag, msg);
            if (fWriteToFile) {
                logInFile(Log.VERBOSE, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends a verbose log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  logged An exception to log
     */
    public static int v(String tag, String msg, Throwable tr) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.v(tag, msg, tr);
            if (fWriteToFile) {
                // Only the message reaches the file. The throwable goes to logcat alone.
                logInFile(Log.VERBOSE, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends a debug log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int d(String tag, String msg) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.d(tag, msg);
            if (fWriteToFile) {
                logInFile(Log.DEBUG, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends a debug log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  logged An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.d(tag, msg, tr);
            if (fWriteToFile) {
                logInFile(Log.DEBUG, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends an error log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.e(tag, msg);
            if (fWriteToFile) {
                logInFile(Log.ERROR, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends an error log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  logged An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.e(tag, msg, tr);
            if (fWriteToFile) {
                logInFile(Log.ERROR, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends an info log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int i(String tag, String msg) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.i(tag, msg);
            if (fWriteToFile) {
                logInFile(Log.INFO, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends an info log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  logged An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.i(tag, msg, tr);
            if (fWriteToFile)
                logInFile(Log.INFO, tag, msg);
        }

        return ret;
    }

    /**
     * Sends a warning log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int w(String tag, String msg) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.w(tag, msg);
            if (fWriteToFile) {
                logInFile(Log.WARN, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends a warning log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  logged An exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        int ret = 0;

        if (fLoggingOn) {
            msg = getLocation() + msg;
            ret = Log.w(tag, msg, tr);
            if (fWriteToFile) {
                logInFile(Log.WARN, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Sends a warning log message and log the exception.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param tr     logged An exception to log
     */
    public static int w(String tag, Throwable tr) {
        int ret = 0;

        if (fLoggingOn) {
            // With no message, the text is just the caller prefix.
            String msg = getLocation();
            ret = Log.w(tag, msg, tr);
            if (fWriteToFile) {
                logInFile(Log.WARN, tag, msg);
            }
        }

        return ret;
    }

    /**
     * Write a message to a log file.
     *
     * @param level  Log level.
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param msg    The message to log
     * @return 1 if succeed or 0 if fail.
     */
    public static int logInFile(int level, String tag, String msg) {
        // Each call opens the file, appends one line and closes it again. A line holds the level
        // number, a tab, the local date-time, the tag in parentheses, a tab, then the message. An
        // error line starts with 6, since Log.ERROR is 6.
        try {
            int ret = 1;
            File file = new File(strFilename);
            if (!file.exists()) {
                // createNewFile throws an IOException if the parent directory is missing, and the
                // method then returns 0.
                file.createNewFile();
            }

            long timeStamp = Calendar.getInstance().getTimeInMillis();
            String time = SimpleDateFormat.getDateTimeInstance().format(timeStamp);

            // true opens the file in append mode, so earlier lines are kept.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.append(level + "\t" + time + " (" + tag + ")\t" + msg + "\n");
            writer.close();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the first stack frame outside Logger that follows a Logger frame. That frame is the
     * code that called the public logging method.
     */
    private static String getLocation() {
        String thisClassName = Logger.class.getName();
        boolean found = false;
        StringBuilder sb = new StringBuilder();

        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            try {
                if (found) {
                    // startsWith also skips Logger's nested classes, because their names begin
                    // with the same text.
                    if (!element.getClassName().startsWith(thisClassName)) {
                        Class<?> cls = Class.forName(element.getClassName());
                        sb.append("[")
                                .append(getClassName(cls))
                                .append(":")
                                .append(element.getMethodName())
                                .append(":")
                                .append(element.getLineNumber())
                                .append("]")
                                .append(": ");
                        break;
                    }
                } else if (element.getClassName().startsWith(thisClassName)) {
                    found = true;
                }
            } catch (ClassNotFoundException e) {
                // If a frame's class can't be loaded, that frame is skipped and the scan moves on
                // to the next one.
                e.printStackTrace();
            }
        }
        // With no caller frame found, the prefix is "[]: ", so messages keep the same shape.
        if (sb.length() == 0) {
            sb.append("[]: ");
        }

        return sb.toString();
    }

    /**
     * Anonymous classes have an empty simple name, so the enclosing class's name is used instead.
     * When no class is left, the result is "".
     */
    private static String getClassName(Class<?> cls) {
        if (cls != null) {
            if (!TextUtils.isEmpty(cls.getSimpleName())) {
                return cls.getSimpleName();
            } else {
                return getClassName(cls.getEnclosingClass());
            }
        }

        return "";
    }
}
