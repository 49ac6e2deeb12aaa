// Stand-in for the Unity engine's player: not the real engine. UnitySendMessage prints each
// message and keeps it, so the start and the tests can read what reached Unity.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as "object method message". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Unity calls the object's method; this doesn't.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
