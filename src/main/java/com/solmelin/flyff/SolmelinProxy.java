/*
 * Wraps the shared iloveapi SDK object for login, account linking, the exit popup and web views.
 * init, called from ApiClient.init, reads the ILOVEGAME_TOKEN manifest meta-data, creates iloveapi
 * and registers the exit and web-view listeners. onActivityResult sorts results by request code.
 * Login results go to the listener ApiClient installed, linking results go to the current
 * LinkingHandler, and all other codes go to iloveapi. Closing callbacks are sent on to whichever
 * exit-popup or web-view handlers are current.
 */
package com.solmelin.flyff;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solmelin.api.Ilovegame;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.flyff.api.solmelin.ExitPopupHandler;
import com.solmelin.flyff.api.solmelin.LinkingHandler;
import com.solmelin.flyff.api.solmelin.OpenEventHandler;
import com.solmelin.flyff.api.solmelin.OpenHelpHandler;
import com.solmelin.flyff.api.solmelin.OpenHomepageHandler;
import com.solmelin.flyff.api.solmelin.OpenIntroHandler;
import com.solmelin.flyff.util.LogUtil;

public class SolmelinProxy {
    /**
     * These are passed to LoginWithUI and showLinking, and onActivityResult matches incoming codes
     * against them. They must not clash with other request codes the activity uses.
     */
    public static final int kRequestCode_Login   = 292912;
    public static final int kRequestCode_Linking = 29262;

    public static final int kResult_LinkingFail = -1;
    public static final int kResult_LinkingSuccess = 2;
    public static final int kResult_LinkingMove = 3;

    public static final int kResult_LinkingFailWithFinish = -2;
    public static final int kResult_LinkingSuccessWithFinish = 1;

    public static boolean onPauseByPass = false;

    // Singleton
    private static SolmelinProxy s_instance = null;
    private SolmelinProxy() { }
    public static SolmelinProxy getInstance() {
        if (s_instance == null) {
            s_instance = new SolmelinProxy();
        }
        return s_instance;
    }

    public interface ILoginListener {
        void onSuccess();
        void onError(String sErrorMessage);
    }

    private ILoginListener m_loginListener = null;
    public void setLoginListener(ILoginListener listener) {
        m_loginListener = listener;
    }

    /**
     * Static, so ApiClient.onBackPressed and this class share one SDK object; it stays null until
     * init gets past the package lookup.
     */
    public static Ilovegame iloveapi = null;

    /**
     * Must run after ApiClient has stored the activity, because every activity lookup here goes
     * through ApiClient.getActivity. A NameNotFoundException only prints a stack trace and leaves
     * iloveapi as it was.
     */
    public void init() {
        LogUtil.d(getClass().getName() + ".init");
        try {
            ApplicationInfo info = ApiClient.getInstance().getActivity().getPackageManager().getApplicationInfo(ApiClient.getInstance().getActivity().getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the ILOVEGAME_TOKEN meta-data entry is absent.
            String token = info.metaData.getString("ILOVEGAME_TOKEN");
            iloveapi = IloveApi.getInstance(token, ApiClient.getInstance().getActivity(), ApiClient.getInstance().getActivity().getApplicationContext());
            iloveapi.setActivity(ApiClient.getInstance().getActivity());
            // Both listeners are field initializers, so they already exist when init registers
            // them.
            iloveapi.setWebViewExitHandler(webviewExitListener);
            iloveapi.setExitHandler(exitListener);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a linking result while a LinkingHandler is current, or when iloveapi
     * reports that it handled some other code. Login results always return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean bResult = false;
        if (requestCode == kRequestCode_Login) {
            iloveapi.setActivity(ApiClient.getInstance().getActivity());
            // Result code 1 is success and -99 is an error. Any other code, for example 0,
            // restarts the login UI with the same request code, so its outcome comes back here
            // again.
            if (resultCode==1) {
                m_loginListener.onSuccess();
            } else if (resultCode==-99) {
                // A message is shown in a popup whose closing opens the login again; without one the
                // listener hears the error.
                if (data != null && data.getExtras() != null) {
                    String message = data.getExtras().getString("message");
                    // Bundle.getInt gives 0 when "code" is absent.
                    int code = data.getExtras().getInt("code");
                    if (!TextUtils.isEmpty(message))
                        iloveapi.showErrorPopup(ApiClient.getInstance().getActivity(), code, message);
                    else
                        m_loginListener.onError("LOGIN_ERROR with no message, code " + code);
                } else {
                    m_loginListener.onError("LOGIN_ERROR with no data");
                }

            } else {
                iloveapi.LoginWithUI(ApiClient.getInstance().getActivity(), kRequestCode_Login);
            }
        } else if (requestCode == kRequestCode_Linking) {
            // With no current handler, the linking result is not consumed and the method returns
            // false.
            LinkingHandler handler = LinkingHandler.getCurrentHandler();
            if (handler != null) {
                iloveapi.setActivity(ApiClient.getInstance().getActivity());
                switch (resultCode) {
                    case kResult_LinkingMove:
                        handler.onMove();
                        break;
                    case kResult_LinkingSuccess:
                        handler.onSuccess();
                        break;
                    default: // success and all other situation
                        handler.onSuccess();
                        break;
                }
                bResult = true;
            }
        } else {
            bResult = iloveapi.onActivityResult(requestCode, resultCode, data);
        }
        return bResult;
    }

    /**
     * The outcome arrives later in onActivityResult under kRequestCode_Login, just as
     * showLinking's comes back under kRequestCode_Linking.
     */
    public void login() {
        iloveapi.LoginWithUI(ApiClient.getInstance().getActivity(), kRequestCode_Login);
    }

    public void showLinking() {
        iloveapi.showLinking(ApiClient.getInstance().getActivity(), SolmelinProxy.kRequestCode_Linking);
    }

    /**
     * onExit ends the whole process with System.exit(0) rather than finishing the activity.
     * onDismiss notifies the current ExitPopupHandler, if there is one.
     */
    private Ilovegame.onExitListener exitListener = new Ilovegame.onExitListener() {
        @Override
        public void onExit() {
            // app finish
            System.exit(0);
        }

        @Override
        public void onDismiss() {
            ExitPopupHandler exitPopupHandler = ExitPopupHandler.getCurrentHandler();
            if (exitPopupHandler != null) {
                exitPopupHandler.onDismiss();
            }
        }
    };

    /**
     * The callback carries nothing to say which web view closed. So each of the four handler kinds
     * that has a current handler is told of the exit.
     */
    private Ilovegame.onWebViewExitListener webviewExitListener = new Ilovegame.onWebViewExitListener() {
        @Override
        public void onExit() {
            Ilovegame.logDebug("webviewExitListener - onExit");
            OpenIntroHandler openIntroHandler = OpenIntroHandler.getCurrentHandler();
            if (openIntroHandler != null) {
                openIntroHandler.onExit();
            }

            OpenEventHandler openEventHandler = OpenEventHandler.getCurrentHandler();
            if (openEventHandler != null) {
                openEventHandler.onExit();
            }

            OpenHomepageHandler openHomepageHandler = OpenHomepageHandler.getCurrentHandler();
            if (openHomepageHandler != null) {
                openHomepageHandler.onExit();
            }

            OpenHelpHandler openHelpHandler = OpenHelpHandler.getCurrentHandler();
            if (openHelpHandler != null) {
                openHelpHandler.onExit();
            }
        }
    };
}
