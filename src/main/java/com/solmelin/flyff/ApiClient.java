/*
 * Receives JSON command strings from Unity, picks a command handler by the "cmd" property, runs
 * it, and returns a numeric token to the caller. When the handler finishes, its result is wrapped
 * with that token and sent to the Unity object and method named in the request. init must run
 * first: it stores the activity, sets up SolmelinProxy, and routes that proxy's login callbacks to
 * whichever LoginWithSolmelinHandler is current. Activity results and back presses are passed on
 * to SolmelinProxy and its shared iloveapi object. The whole app shares one instance through
 * getInstance.
 */
package com.solmelin.flyff;

import android.app.Activity;
import android.content.Intent;

import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.api.LoginWithSolmelinHandler;
import com.solmelin.flyff.api.solmelin.AchievementUnlockHandler;
import com.solmelin.flyff.api.solmelin.ChargeHandler;
import com.solmelin.flyff.api.solmelin.CouponHandler;
import com.solmelin.flyff.api.solmelin.ExitPopupHandler;
import com.solmelin.flyff.api.solmelin.GetPushHandler;
import com.solmelin.flyff.api.solmelin.HealthCheckServerHandler;
import com.solmelin.flyff.api.solmelin.IsVisibleFriendHandler;
import com.solmelin.flyff.api.solmelin.LinkingHandler;
import com.solmelin.flyff.api.solmelin.OpenEventHandler;
import com.solmelin.flyff.api.solmelin.OpenHelpHandler;
import com.solmelin.flyff.api.solmelin.OpenHomepageHandler;
import com.solmelin.flyff.api.solmelin.OpenIntroHandler;
import com.solmelin.flyff.api.solmelin.PlayerInfoHandler;
import com.solmelin.flyff.api.solmelin.SendTrackingHandler;
import com.solmelin.flyff.api.solmelin.ServerListHandler;
import com.solmelin.flyff.api.solmelin.ShowAchievementHandler;
import com.solmelin.flyff.api.solmelin.TogglePushHandler;
import com.solmelin.flyff.api.solmelin.UnRegisterHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.solmelin.flyff.util.LogUtil;
import com.solmelin.flyff.util.StringUtil;
import com.solmelin.flyff.util.ThrowableMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Bridge between Unity and the Solmelin SDK. Unity sends a JSON command to request, and the
 * result comes back through UnitySendMessage tagged with the token that request returned.
 */
public class ApiClient {

    // Singleton
    private static ApiClient s_instance = null;
    private ApiClient() { }
    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static ApiClient getInstance()
    {
        if (s_instance == null) {
            s_instance = new ApiClient();
        }
        return s_instance;
    }

    // Member variables
    private boolean m_bInitialized = false;
    /**
     * Set by the first init that gets past the null check, and read back by SolmelinProxy through
     * getActivity; it is null before then.
     */
    private Activity m_activity = null;
    /**
     * The last token handed out; it starts at 0, so the first accepted request gets token 1.
     */
    private long m_lnAsyncToken = 0;

    /**
     * Holds player info for other code to read and write through the accessors below; request
     * never touches it.
     */
    private JSONObject m_joPlayerInfoContent = null;

    // getter/setter for related local data
    public JSONObject getPlayerInfoContent() {
        return m_joPlayerInfoContent;
    }
    public void setPlayerInfoContent(JSONObject joPlayerInfoContent) {
        m_joPlayerInfoContent = joPlayerInfoContent;
    }


    // Methods
    public Activity getActivity() {
        return m_activity;
    }
    /**
     * Pre-increments, so tokens run 1, 2, 3 in the order requests are accepted.
     */
    private long generateAsyncToken() {
        return ++m_lnAsyncToken;
    }

    /**
     * A null activity throws IllegalArgumentException even after initialization. A later call with
     * a different activity is ignored, so the first activity stays in use.
     */
    public void init(Activity activity) {
        LogUtil.d(getClass().getName() + ".init");
        if (activity == null) {
            throw new IllegalArgumentException(ThrowableMessage.argumentNull("activity"));
        }
        if (m_bInitialized == false) {
            // This must come before SolmelinProxy.init, which reads the activity back through
            // getActivity.
            m_activity = activity;

            // SolmelinProxy.init builds iloveapi from manifest meta-data. The login listener is
            // set right after it so that login results arriving in onActivityResult can reach the
            // handlers here.
            SolmelinProxy.getInstance().init();
            SolmelinProxy.getInstance().setLoginListener(new SolmelinProxy.ILoginListener() {
                @Override
                public void onSuccess() {
                    SolmelinLogin_onSuccess();
                }

                @Override
                public void onError(String sErrorMessage) {
                    SolmelinLogin_onError(sErrorMessage);
                }
            });
            // Set only after proxy setup returns, so an exception thrown from it leaves the flag
            // false and a later init runs the setup again.
            m_bInitialized = true;
        }
    }

    /**
     * Returns what SolmelinProxy reports, which is true when it consumed the result, for example a
     * linking result while a LinkingHandler is current.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return SolmelinProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Relies on SolmelinProxy.init having created iloveapi.
     */
    public boolean onBackPressed() {
        return SolmelinProxy.iloveapi.onBackPressed(m_activity);
    }

    /**
     * Throws RuntimeException when the content is not a JSON object, lacks a non-empty "cmd", or
     * names an unknown command. A token is consumed only after a handler is chosen, so rejected
     * requests leave the counter unchanged. For example, {"cmd":"Coupon"} sent as the third
     * accepted request runs a CouponHandler and returns 3.
     */
    public long request(String sContent, final String sListenerObject, final String sListenerMethod) {
        // Malformed text throws from the Gson parser itself. The null check below rejects
        // well-formed content that does not give a JSON object.
        JsonElement parseRes = new JsonParser().parse(sContent);
        JsonObject jeContent = GsonUtil.getAsJsonObject(parseRes);
        if (jeContent == null) {
            throw new RuntimeException("프로토콜 오류입니다.");
        }

        String sCmd = GsonUtil.getAsString(jeContent, "cmd");
        // This check also guards the switch below, because a switch on a null String throws
        // NullPointerException.
        if (StringUtil.isNullOrEmpty(sCmd)) {
            throw new RuntimeException("'cmd' 프로퍼티가 유효하지 않습니다.");
        }

        // Every request gets a fresh handler. Names match exactly and are case-sensitive, so
        // "coupon" falls through to the unknown-command error.
        CommandHandler handler = null;
        switch (sCmd)
        {
            case "LoginWithSolmelin":
                handler = new LoginWithSolmelinHandler();
                break;
            case "Coupon":
                handler = new CouponHandler();
                break;
            case "Linking":
                handler = new LinkingHandler();
                break;
            case "OpenEvent":
                handler = new OpenEventHandler();
                break;
            case "OpenHelp":
                handler = new OpenHelpHandler();
                break;
            case "OpenHomepage":
                handler = new OpenHomepageHandler();
                break;
            case "OpenIntro":
                handler = new OpenIntroHandler();
                break;
            case "PlayerInfo":
                handler = new PlayerInfoHandler();
                break;
            case "GetPush":
                handler = new GetPushHandler();
                break;
            case "TogglePush":
                handler = new TogglePushHandler();
                break;
            case "UnRegister":
                handler = new UnRegisterHandler();
                break;
            case "ExitPopup":
                handler = new ExitPopupHandler();
                break;
            case "AchievementUnlock":
                handler = new AchievementUnlockHandler();
                break;
            case "SendTracking":
                handler = new SendTrackingHandler();
                break;

            case "Charge":
                handler = new ChargeHandler();
                break;
            case "IsVisibleFriend":
                handler = new IsVisibleFriendHandler();
                break;
            case "ServerList":
                handler = new ServerListHandler();
                break;
            case "HealthCheckServer":
                handler = new HealthCheckServerHandler();
                break;
            case "ShowAchievement":
                handler = new ShowAchievementHandler();
                break;
        }

        if (handler == null) {
            throw new RuntimeException("커맨드가 존재하지 않습니다.");
        }

        // Each listener captures the token of its own request, so every callback is tagged with
        // the right one even when several requests are in flight.
        final long lnAsyncToken = generateAsyncToken();
        handler.setFinishListener(new CommandHandler.IFinishListener() {
            @Override
            public void onFinished(JsonObject jeContent) {
                // Without both listener names the result is dropped, but the handler still runs
                // and the token is still returned.
                if (StringUtil.isNullOrEmpty(sListenerObject) == false
                        && StringUtil.isNullOrEmpty(sListenerMethod) == false) {
                    JsonObject jeRes = new JsonObject();
                    jeRes.addProperty("asyncToken", lnAsyncToken);
                    // The result is stored as a string, so Unity receives nested JSON such as
                    // {"asyncToken":3,"content":"{...}"} and must parse the content a second time.
                    jeRes.addProperty("content", jeContent.toString());
                    UnityPlayer.UnitySendMessage(sListenerObject, sListenerMethod, jeRes.toString());
                }
            }
        });
        // The handler gets the whole parsed object, "cmd" included. The token is returned once run
        // returns, whether or not the handler has finished by then.
        handler.run(jeContent);
        return lnAsyncToken;
    }

    /**
     * Login outcomes reach only the handler that getCurrentHandler reports; with none current, the
     * outcome is dropped.
     */
    private void SolmelinLogin_onSuccess() {
        LoginWithSolmelinHandler handler = LoginWithSolmelinHandler.getCurrentHandler();
        if (handler != null) {
            handler.onLoginSuccess();
        }
    }

    private void SolmelinLogin_onError(String sErrorMessage) {
        LoginWithSolmelinHandler handler = LoginWithSolmelinHandler.getCurrentHandler();
        if (handler != null) {
            handler.onLoginError(sErrorMessage);
        }
    }
}
