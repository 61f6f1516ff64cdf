package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes to android.util.Log and, once activated (debug mode), keeps the recent lines in memory for
 * the debug screen. Each kept line starts with its level letter: D, W or E.
 */
public class Logger {
    /**
     * How many recent lines are kept; older lines are dropped first.
     */
    public static final int STACK_SIZE = 200;

    /**
     * The recent lines, oldest first, or null while the stack is not activated.
     */
    public static List<String> logStack;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        stack("D", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        stack("W", tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        stack("E", tag, msg + (throwable != null ? " " + throwable : ""));
    }

    /**
     * Starts keeping the recent lines in logStack.
     */
    public static void activateStack(Context context) {
        if (logStack == null) {
            logStack = Collections.synchronizedList(new ArrayList<String>());
        }
        d(context.getPackageName(), "activateStack");
    }

    /**
     * Stops keeping lines and forgets those kept.
     */
    public static void deactivateStack() {
        logStack = null;
    }

    private static void stack(String level, String tag, String msg) {
        List<String> stack = logStack;
        if (stack == null) {
            return;
        }
        synchronized (stack) {
            stack.add(level + "/" + tag + ": " + msg);
            while (stack.size() > STACK_SIZE) {
                stack.remove(0);
            }
        }
    }
}
