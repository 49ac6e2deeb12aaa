// Stand-in for the AIHelp support SDK (support chat and FAQ): not the real library. It prints and
// keeps each call that would reach the support service; init reports initialized on the main thread.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.List;

public class AIHelpSupport {
    /** Every call sent to the support service, in order. */
    public static final List<String> sent = new ArrayList<>();

    private static OnAIHelpInitializedCallback initializedCallback;

    private static void send(String line) {
        synchronized (sent) {
            sent.add(line);
        }
        System.out.println("[AIHelp] " + line);
    }

    /**
     * The context and API key go unused here, while the real SDK needs them to start.
     */
    public static void init(Context context, String apiKey, String domain, String appId) {
        send("init " + appId + " " + domain);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initializedCallback != null) {
                    initializedCallback.onAIHelpInitialized();
                }
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }

    /**
     * This only records the call, while the real SDK opens its FAQ screen.
     */
    public static void showAllFAQSections(FaqConfig config) {
        send("showAllFAQSections " + config);
    }

    public static void updateSDKLanguage(String language) {
        send("updateSDKLanguage " + language);
    }

    public static void updateUserInfo(UserConfig config) {
        send("updateUserInfo " + config);
    }
}
