package com.elbetec.ringtone.babylaugh4.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs, on the posting thread, every Runnable added under exactly the posted name.
 */
public class NotificationCenter {

    private static NotificationCenter defaultCenter;
    private final HashMap<String, ArrayList<Runnable>> functions = new HashMap<>();

    public static synchronized NotificationCenter defaultCenter() {
        if (defaultCenter == null) {
            defaultCenter = new NotificationCenter();
        }
        return defaultCenter;
    }

    private ArrayList<Runnable> functionsFor(String notificationName) {
        ArrayList<Runnable> list = functions.get(notificationName);
        if (list == null) {
            list = new ArrayList<>();
            functions.put(notificationName, list);
        }
        return list;
    }

    public void addFunctionForNotification(String notificationName, Runnable function) {
        functionsFor(notificationName).add(function);
    }

    public void removeFunctionForNotification(String notificationName, Runnable function) {
        functionsFor(notificationName).remove(function);
    }

    public void postNotification(String notificationName) {
        // A copy, so a function may add or remove functions while the notification runs.
        for (Runnable function : new ArrayList<>(functionsFor(notificationName))) {
            function.run();
        }
    }
}
