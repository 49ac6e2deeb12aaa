/*
 * Wraps the AIHelp support SDK in a lazily created singleton. initSDK starts the SDK and registers
 * a callback that sets mIsAIInitialized. The FAQ, language and user-info methods each check that
 * flag first. Until the SDK reports it is ready, those calls only log an error and return, so
 * callers must run initSDK early and accept that earlier calls are dropped.
 */
package com.galvatix.libmediation;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AISupportManager {

    private static final String TAG = "AISupportManager";
    private Context mContext;
    private static AISupportManager mSigleInstance;
    /**
     * Set only from the SDK's initialization callback and never cleared; showFaqSections,
     * updateLanguage and updateUserInfo do nothing while it is false.
     */
    private boolean mIsAIInitialized = false;

    static public AISupportManager instance() {
        if (mSigleInstance == null) {
            synchronized (AdsManager.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new AISupportManager();
                }
            }
        }
        return mSigleInstance;
    }

    private AISupportManager() {

    }

    public void initSDK(Context context) {
        mContext = context;
        AIHelpSupport.init(mContext, "YOUR_API_KEY",
                "http://support.example", "YOUR_APP_ID");

        // Readiness arrives asynchronously, so the flag stays false between init returning and
        // this callback firing.
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized() {
                mIsAIInitialized = true;
            }
        });
    }

    public void showFaqSections() {

        if (!mIsAIInitialized) {
            Log.e(TAG, "method showFaqSections()  AIHelpSupport is not prepared! ");
            return;
        }

        FaqConfig.Builder faqBuilder = new FaqConfig.Builder();
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();

        // The FAQ screens offer a conversation entry at all times, and the nested conversation
        // config keeps the human-support button on the bot page.
        faqBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);

        conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        faqBuilder.setConversationConfig(conversationBuilder.build());

        AIHelpSupport.showAllFAQSections(faqBuilder.build());
    }

    public void updateLanguage(String language) {
        if (!mIsAIInitialized) {
            Log.e(TAG, "method updateLanguage()  AIHelpSupport is not prepared! ");
            return;
        }
        AIHelpSupport.updateSDKLanguage(language);
    }

    public void updateUserInfo(String jsonString) {
        if (!mIsAIInitialized) {
            Log.e(TAG, "method updateUserInfo()  AIHelpSupport is not prepared! ");
            return;
        }

        // Expects an object with a string "tag" and an object "customData"; for example
        // {"tag":"vip","customData":{"level":3}} gives tags "vip" and custom data {"level":3}. A
        // missing key or malformed text throws JSONException, which is printed, and the SDK update
        // is skipped.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String userTags = jsonObject.getString("tag");
            // The user name comes from GalvaTixSDK's getFBNickName, not from the JSON.
            String userName = GalvaTixSDK.instance().getFBNickName();

            JSONObject customData = jsonObject.getJSONObject("customData");

            UserConfig userConfig = new UserConfig.Builder()
                    .setUserTags(userTags)
                    .setUserName(userName)
                    .setCustomData(customData.toString())
                    .build();

            AIHelpSupport.updateUserInfo(userConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
