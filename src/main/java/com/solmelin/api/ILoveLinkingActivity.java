/*
 * Runs the screen that links a game account to a Facebook or Google sign-in and reports the
 * outcome to its caller through result codes. An optional "scheme" intent extra picks the mode.
 * "google" skips the button panel and starts the Google link flow as soon as the Google manager
 * connects. "guest" adds a guest button and blocks closing. Any other value shows the Facebook and
 * Google buttons. A click logs in with the chosen provider, reads that provider's user id and
 * hands it to doLinking, which calls iloveapi.linkingProc and ends in finishWithPopup or a confirm
 * dialog. Per-provider linked flags kept in ILoveShared, together with each manager's isOpened
 * state, decide whether a click logs in or out and how updateButtons draws the panel.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.social.SocialFactory;
import com.facebook.model.GraphUser;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.json.JSONObject;

/**
 * <p> ILoveLinkingActivity.java has authentication process using social SDK.</p>
 * <p>
 * Support Social SDK list
 * </p>
 * <p>
 * Google Play Services <br>
 * Facebook SDK <br>
 * </p>
 */
public class ILoveLinkingActivity extends ILoveBaseActivity implements View.OnClickListener {
    /**
     * Name of the ILoveShared store that holds the per-provider linked flags KEY_FB and KEY_GP,
     * each written as "1" or "0".
     */
    static final String ILOVELINKING = "ilovelinking";
    /**
     * Result codes passed to finishWithData and finishWithPopup. The WITHFINISH codes close the
     * activity after the popup's OK, and ILOVELINKING_MOVE closes it once the server logout
     * succeeds. ILOVELINKING_SUCCESS and ILOVELINKING_FAIL leave it open.
     */
    public static final int ILOVELINKING_FAIL = -1;
    public static final int ILOVELINKING_FAILWITHFINISH = -2;
    public static final int ILOVELINKING_SUCCESS = 2;
    public static final int ILOVELINKING_SUCCESSWITHFINISH = 1;
    public static final int ILOVELINKING_MOVE = 3;
    static final String KEY_FB = "ilovelinkingfb";
    static final String KEY_GP = "ilovelinkinggp";
    /**
     * Provider types passed to iloveapi.linkingProc and used by finishWithPopup to pick which
     * linked flag to set and which manager to log out; LINKINGTYPE_GUEST touches neither.
     */
    static final int LINKINGTYPE_FACEBOOK = 0;
    static final int LINKINGTYPE_GOOGLEPLUS = 1;
    static final int LINKINGTYPE_GUEST = 2;

    /**
     * Keys looked up through Settings.getLinkingMessage for the panel description, popup messages
     * and confirm button labels.
     */
    private final String MESSAGE_KEY_NOT_LINK = "linking_message_not_link";
    private final String MESSAGE_KEY_GUIDE_LINK = "linking_message_guide_link";
    private final String MESSAGE_KEY_ACCOUNT_CANCEL = "linking_message_account_cancel";
    private final String MESSAGE_KEY_OPEN = "linking_message_open";
    private final String MESSAGE_KEY_OVERWRITE = "linking_message_overwrite";
    private final String MESSAGE_KEY_OK = "linking_message_ok";
    private final String MESSAGE_KEY_OPEN_ACCOUNT = "linking_message_open_account";
    private final String MESSAGE_KEY_OVERWRITE_ACCOUNT = "linking_message_overwrite_account";
    private final String MESSAGE_KEY_CONNECTED = "linking_message_connected";
    private final String MESSAGE_KEY_CANCEL = "linking_message_cancel";

    /**
     * View tags of the provider buttons. updateButtons also finds each button's status label under
     * its tag plus one, for example 101 for Facebook.
     */
    private final int TAG_FB = 100;
    private final int TAG_GP = 200;
    private final int TAG_GU = 300;

    /**
     * Static, so the managers outlive one activity instance and can be reached by the static
     * doLogout and getGoogleManager.
     */
    private static FacebookManager mFacebookManager;
    private static GoogleManager mGoogleManager;

    /**
     * Button panel. It stays null in the "google" scheme, so updateButtons does nothing there.
     */
    SocialFactory container;
    /**
     * Credentials from the last doLinking call, kept so a confirm-popup retry can send the same
     * user again with an overwrite flag.
     */
    private String mUserid;
    private String mEmail;
    private String mAccesstoken;
    /**
     * Character name and level from a -1001 response, formatted into the confirm message.
     */
    private String mCharName;
    private String mCharLevel;
    /**
     * The two popups that may be on screen; dialogDismiss closes whichever one is showing.
     */
    private AlertDialog dialog;
    private AlertDialog confirmDialog;
    /**
     * Mode taken from the "scheme" intent extra. finishWithPopup clears it to "", so after the
     * first result popup the activity behaves as the plain button panel.
     */
    private String scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Ilovegame.logDebug("onCreate");

        // Only a non-empty extra is stored, so a missing or empty extra leaves scheme null and the
        // default panel is built.
        if ((getIntent() != null) && (!TextUtils.isEmpty(getIntent().getStringExtra("scheme")))) {
            scheme = getIntent().getStringExtra("scheme");
        }

        // Google mode builds no buttons. mGoogleManager is reset so initManager creates a fresh
        // manager whose connect callback starts the link flow on its own.
        if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
            super.onCreate(true, true, savedInstanceState);
            mGoogleManager = null;

            // The cover view is raised at once only when Play Games services are not in use.
            if (!Settings.get_isUseGooglePlayService()) {
                iloveapi.getCoverView().show();
            }
        } else {
            super.onCreate(true, false, savedInstanceState);

            container = new SocialFactory(getApplicationContext());

            // The Facebook button is added only when the Facebook SDK class can be loaded;
            // otherwise the panel offers Google alone.
            try {
                Class.forName("com.facebook.Settings");
                addButton(container, "Solmelin/btn_facebook.png", TAG_FB);
            } catch (Exception e) {
                Ilovegame.logDebug("not found facebook sdk");
            }
            addButton(container, "Solmelin/btn_googleplus.png", TAG_GP);

            // Guest mode adds a button that ends the flow without linking and hides close. While
            // scheme stays "guest", doClose and onBackPressed also refuse to finish.
            if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("guest"))) {
                addButton(container, "Solmelin/btn_guest.png", TAG_GU);
                setVisibleClose(false);
            }

            container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_NOT_LINK));

            RelativeLayout.LayoutParams baselp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            baselp.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(container.show(), baselp);
        }

        // activity must be set before initManager, which passes it to both managers and to
        // listeners that run later.
        activity = this;
        initManager();
    }

    /**
     * Builds one tagged, clickable image button from an asset path and adds it to the panel. If
     * the image cannot be read, the IOException is only printed and no button is added.
     */
    private void addButton(SocialFactory container, String path, int tag) {
        ImageView socialbtn = new ImageView(getApplicationContext());

        try {
            socialbtn.setTag(tag);
            socialbtn.setClickable(true);
            socialbtn.setOnClickListener(this);

            setCustomBackground(socialbtn, getDrawableByPath(path));

            container.addSocialButton(socialbtn);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Ilovegame.logDebug("onResume");

        super.onResume();

        // Redrawing on every resume keeps the dimmed state and labels in line with the flags,
        // which may have changed while the activity was in the background.
        updateButtons();
    }

    @Override
    protected void onStart() {
        Ilovegame.logDebug("onStart");

        super.onStart();

        Ilovegame.setHideyBar(this);

        // Each manager gets start and stop only if it exists; the Facebook manager is null when
        // its SDK is absent.
        if (mFacebookManager != null) {
            mFacebookManager.onStart();
        }
        if (mGoogleManager != null) {
            mGoogleManager.onStart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Ilovegame.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onStop() {
        Ilovegame.logDebug("onStop");

        super.onStop();

        if (mFacebookManager != null) {
            mFacebookManager.onStop();
        }
        if (mGoogleManager != null) {
            mGoogleManager.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ilovegame.logDebug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Activity results go to both managers so that either provider's sign-in can complete.
        if (mFacebookManager != null) {
            mFacebookManager.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (mGoogleManager != null) {
            mGoogleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void doClose() {
        Ilovegame.logDebug("doClose");

        // In guest mode closing is ignored; otherwise the activity ends with
        // ILOVELINKING_SUCCESSWITHFINISH and no data.
        if ((TextUtils.isEmpty(scheme)) || (!scheme.equals("guest"))) {
            finishWithData(activity, ILOVELINKING_SUCCESSWITHFINISH, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The tag set in addButton selects the provider. The work is posted to the UI thread
        // because it shows toasts, dialogs and the cover view.
        final int tag = (Integer) v.getTag();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isconnect = Ilovegame.IsConnect();

                // With no network only a toast appears and no login starts.
                if (!isconnect) {
                    Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_check_network_status), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    switch (tag) {
                        case TAG_FB:
                            doFBLogin();
                            break;
                        case TAG_GP:
                            doGPLogin();
                            break;
                        case TAG_GU:
                            // The guest button sets no flag and logs nobody out, because
                            // finishWithPopup acts only on the Facebook and Google types. It then
                            // closes with SUCCESSWITHFINISH once the popup is confirmed.
                            finishWithPopup(ILOVELINKING_SUCCESSWITHFINISH, LINKINGTYPE_GUEST, Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL));
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Ilovegame.logDebug("onBackPressed");

        // Back is ignored while the cover view is up and when iloveapi consumes it. Guest mode
        // again blocks finishing.
        if (!iloveapi.getCoverView().isShow()) {
            if (!iloveapi.onBackPressed(this, false)) {
                if ((TextUtils.isEmpty(scheme)) || (!scheme.equals("guest"))) {
                    finishWithData(activity, ILOVELINKING_SUCCESSWITHFINISH, null);
                }
            }
        }
    }

    /**
     * Creates each manager once per process. On each call it re-inits the Facebook session and
     * installs the Google connect listener that drives the "google" scheme.
     */
    private void initManager() {
        Ilovegame.logDebug("initManager");

        try {
            // Loading the SDK class first sends a missing Facebook SDK to the catch, which leaves
            // mFacebookManager null; every other method checks for that.
            Class.forName("com.facebook.Settings");
            if (mFacebookManager == null) {
                mFacebookManager = new FacebookManager();
            }

            mFacebookManager.initSession(activity);
        } catch (Exception e) {
            Ilovegame.logDebug("not found facebook sdk");
            mFacebookManager = null;
        }

        if (mGoogleManager == null) {
            mGoogleManager = new GoogleManager(activity, Settings.get_isUseGooglePlayService());
        }
        mGoogleManager.setInitializeListener(new GoogleManager.GoogleInitializeListener() {
            @Override
            public void onConnected() {
                updateButtons();

                // In "google" mode, a link key already stored under the login screen's key means
                // the account is linked, so the activity closes at once. Without a key, the
                // connected user is looked up and linked.
                if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                    String linkKey = ILoveShared.getString(activity, ILoveLoginActivity.ILOVELOGIN, ILoveLoginActivity.KEY_LINK);

                    if (!TextUtils.isEmpty(linkKey)) {
                        iloveapi.getCoverView().remove();
                        finishWithData(activity, ILOVELINKING_SUCCESSWITHFINISH, null);
                    } else {
                        doGPLocaluser();
                    }
                }
            }

            @Override
            public void onConnectionFailed() {
                updateButtons();

                if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                    String linkKey = ILoveShared.getString(activity, ILoveLoginActivity.ILOVELOGIN, ILoveLoginActivity.KEY_LINK);

                    // If the connection fails, a stored link key closes the activity with
                    // FAILWITHFINISH; without one, an interactive Google login starts.
                    if (!TextUtils.isEmpty(linkKey)) {
                        iloveapi.getCoverView().remove();
                        finishWithData(activity, ILOVELINKING_FAILWITHFINISH, null);
                    } else {
                        doGPLogin();
                    }
                }
            }
        });
    }

    /**
     * Toggles Facebook. When the session is open and the flag is "1" it logs out; otherwise it
     * logs in, fetches the user and links the id, the email property and the access token.
     */
    private void doFBLogin() {
        Ilovegame.logDebug("doFBLogin");

        // On the success path the cover stays up until doLinking's response removes it; each error
        // path removes it itself.
        iloveapi.getCoverView().show();

        if (mFacebookManager != null) {
            if (mFacebookManager.isOpened() && ILoveShared.getString(activity, ILOVELINKING, KEY_FB).equals("1")) {
                doFBLogout();
            } else {
                mFacebookManager.login(activity, new FacebookManager.FacebookResultListener() {
                    @Override
                    public void onError(FacebookResultMessage resultMessage) {
                        iloveapi.getCoverView().remove();
                        Toast.makeText(activity, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(FacebookResultMessage resultMessage) {
                        Ilovegame.logDebug("login success");

                        mFacebookManager.localUser(new FacebookManager.FacebookLocalUserListener() {
                            @Override
                            public void onError(FacebookResultMessage resultMessage) {
                                iloveapi.getCoverView().remove();
                                // Failing to read the user goes to finishWithPopup with
                                // ILOVELINKING_FAIL, which marks the flag and logs Facebook out
                                // again.
                                finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE_FACEBOOK, resultMessage.getMessage());
                            }

                            @Override
                            public void onSuccess(int code, GraphUser me) {
                                // The empty overwrite string marks a first attempt, which
                                // doLinking handles apart from "Y" and "N".
                                doLinking(LINKINGTYPE_FACEBOOK, "", me.getId(), (String) me.getProperty("email"), mFacebookManager.getAccessToken());
                            }
                        });
                    }
                });
            }
        } else {
            Ilovegame.logDebug("mFacebookManager is null");
        }
    }

    private void doFBLogout() {
        Ilovegame.logDebug("mFacebookManager is opened");

        // Logout runs only when the flag is "1", which is why finishWithPopup writes "1" before
        // calling here. On success the flag drops to "0" and the buttons are redrawn.
        if ((mFacebookManager != null) && (mFacebookManager.isOpened()) && (ILoveShared.getString(activity, ILOVELINKING, KEY_FB).equals("1"))) {
            mFacebookManager.logout(activity, new FacebookManager.FacebookResultListener() {
                @Override
                public void onError(FacebookResultMessage resultMessage) {
                    iloveapi.getCoverView().remove();
                    Toast.makeText(activity, resultMessage.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(FacebookResultMessage resultMessage) {
                    iloveapi.getCoverView().remove();
                    Ilovegame.logDebug("logout success");
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_FB, "0");
                    updateButtons();
                }
            });
        }
    }

    /**
     * Same toggle as doFBLogin, for Google, except the cover view is raised only when Play Games
     * services are off.
     */
    private void doGPLogin() {
        Ilovegame.logDebug("doGPLogin");
        Ilovegame.logDebug("mGoogleManager.isOpened() = " + mGoogleManager.isOpened());
        Ilovegame.logDebug("ILOVELINKING, KEY_GP = " + ILoveShared.getString(activity, ILOVELINKING, KEY_GP));
 
        if (!Settings.get_isUseGooglePlayService()) {
            iloveapi.getCoverView().show();
        }

        if (mGoogleManager.isOpened() && (ILoveShared.getString(activity, ILOVELINKING, KEY_GP).equals("1"))) {
            doGPLogout();
        } else {
            mGoogleManager.login(activity, new GoogleManager.GoogleLoginResultListener() {
                @Override
                public void onError(GoogleLoginResultMessage resultMessage) {
                    iloveapi.getCoverView().remove();

                    // In "google" mode a failed login ends the activity with FAILWITHFINISH and a
                    // popup. On the plain panel only a toast is shown, and the user can try again.
                    if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                        String msg;
                        // -5: the user cancelled the Google login
                        if (resultMessage.getCode() == GoogleManager.LISTENER_RESULT_ERROR_USER_CANCEL) {
                            msg = Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL);
                        } else {
                            msg = resultMessage.getMessage();
                        }
                        finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE_GOOGLEPLUS, msg);
                    } else {
                        Toast.makeText(activity, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(GoogleLoginResultMessage resultMessage) {
                    Ilovegame.logDebug("login success");

                    doGPLocaluser();
                }
            });
        }
    }

    /**
     * Reads the signed-in Google user, as a Play Games player when Settings enables Play services
     * and as a Plus person otherwise, and links its id with no email or token.
     */
    private void doGPLocaluser() {
        Ilovegame.logDebug("onGPLocalUser");

        if (!Settings.get_isUseGooglePlayService()) {
            iloveapi.getCoverView().show();
        }

        if (Settings.get_isUseGooglePlayService()) {
            Player player = mGoogleManager.googlePlayGameLocalUser();

            // A null user ends in a popup with the Google info error. Both codes set KEY_GP and
            // log Google out; only the "google"-mode code closes the activity after OK.
            if (player != null) {
                doLinking(LINKINGTYPE_GOOGLEPLUS, "", player.getPlayerId(), "", "");
            } else {
                iloveapi.getCoverView().remove();

                if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                    finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
                } else {
                    finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
                }
            }
        } else {
            Person me = mGoogleManager.localUser();

            if (me != null) {
                doLinking(LINKINGTYPE_GOOGLEPLUS, "", me.getId(), "", "");
            } else {
                iloveapi.getCoverView().remove();

                if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                    finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
                } else {
                    finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
                }
            }
        }
    }

    private void doGPLogout() {
        Ilovegame.logDebug("mGoogleManager is opened");

        // Logs Google out only when it is open and flagged as linked. It then sets a connect
        // listener that, whether the reconnect succeeds or fails, writes "0" to KEY_GP and redraws
        // the buttons.
        if ((mGoogleManager != null) && (mGoogleManager.isOpened()) && (ILoveShared.getString(activity, ILOVELINKING, KEY_GP).equals("1"))) {
            mGoogleManager.logout(new GoogleManager.GoogleLoginResultListener() {
                @Override
                public void onError(GoogleLoginResultMessage resultMessage) {
                    iloveapi.getCoverView().remove();
                    Toast.makeText(activity, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(GoogleLoginResultMessage resultMessage) {
                    iloveapi.getCoverView().remove();
                    Ilovegame.logDebug("logout success");
                }
            });
            mGoogleManager.setInitializeListener(new GoogleManager.GoogleInitializeListener() {
                @Override
                public void onConnected() {
                    Ilovegame.logDebug("logout - setInitializeListener - onConnected");
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_GP, "0");
                    updateButtons();
                }

                @Override
                public void onConnectionFailed() {
                    Ilovegame.logDebug("logout - setInitializeListener - onConnectionFailed");
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_GP, "0");
                    updateButtons();
                }
            });
        }
    }

    /**
     * Social account, when logout
     */
    public static void doLogout() {
        // Static logout for both providers. It passes a null activity and null listeners, so no
        // callback reaches this class, and the linked flags in ILoveShared stay as they are.
        Ilovegame.logDebug("doLogout");

        if (mFacebookManager != null) {
            mFacebookManager.logout(null, null);
        }

        if (mGoogleManager != null) {
            mGoogleManager.logout(null);
        }
    }

    /**
     * Sends one link request and turns the response into a popup. overwrite is "" on the first
     * attempt, and "N" or "Y" when showConfirmPopup repeats the request with the saved
     * credentials.
     */
    private void doLinking(final int type, String overwrite, String userid, String email, String accesstoken) {
        // The access token is masked in this log line.
        Ilovegame.logDebug("doLinking overwrite = " + overwrite + ", userid = " + userid + ", email = " + email + ", accesstoken = " + (TextUtils.isEmpty(accesstoken) ? "" : "****"));

        // Saved before the request so the -1001 confirm popup can resend the same user.
        mUserid = userid;
        mEmail = email;
        mAccesstoken = accesstoken;

        iloveapi.linkingProc(type, overwrite, userid, email, accesstoken, new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                iloveapi.getCoverView().remove();

                String linkkey = iloveapi.getMessage(result, "mb_link_key");
                Ilovegame.logDebug("overwrite = " + overwrite);

                // A repeat with "Y" or "N" lands here. A first attempt with "" goes to the else
                // branch, which also stores the link key and reports success.
                if ((((!TextUtils.isEmpty(overwrite)) && (overwrite.equals("Y"))) || (overwrite.equals("N")))) { 
                    ILoveShared.putObject(activity, ILoveLoginActivity.ILOVELOGIN, ILoveLoginActivity.KEY_LINK, linkkey);
                    Ilovegame.logDebug("linking success! key = " + linkkey);

                    // Credentials are cleared once a repeat succeeds.
                    mUserid = "";
                    mEmail = "";
                    mAccesstoken = "";

                    // Trace: overwrite "Y" with scheme "guest" or "google" gives
                    // SUCCESSWITHFINISH, so the activity closes after OK. With an empty or null
                    // scheme it gives SUCCESS and the activity stays open. "N" gives
                    // ILOVELINKING_MOVE in every mode.
                    if (overwrite.equals("Y")) {
                        if (!TextUtils.isEmpty(scheme)) {
                            finishWithPopup(ILOVELINKING_SUCCESSWITHFINISH, type, iloveapi.getMessage(result, "error"));
                        } else {
                            finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(result, "error"));
                        }
                    } else if (overwrite.equals("N")) {
                        finishWithPopup(ILOVELINKING_MOVE, type, iloveapi.getMessage(result, "error"));
                    }
                } else {
                    // A first attempt succeeded outright. The server's link key is stored under
                    // the login screen's key, and the result code depends only on whether a scheme
                    // is still set.
                    ILoveShared.putObject(activity, ILoveLoginActivity.ILOVELOGIN, ILoveLoginActivity.KEY_LINK, linkkey);

                    if (!TextUtils.isEmpty(scheme)) {
                        finishWithPopup(ILOVELINKING_SUCCESSWITHFINISH, type, iloveapi.getMessage(result, "error"));
                    } else {
                        finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(result, "error"));
                    }
                    Ilovegame.logDebug("linking success! key = " + linkkey);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                iloveapi.getCoverView().remove();

                // -1002 is shown as ILOVELINKING_SUCCESS with the server's message, so the linked
                // flag is set and the activity stays open.
                switch (statusCode) {
                    case -1002:
                        finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(result, "error"));
                        break;
                    case -1001:
                        // -1001 carries a name and level that fill the server's error format
                        // string in that order. The confirm popup is then shown at depth 1, where
                        // the positive button repeats the request with overwrite "N".
                        mCharName = iloveapi.getMessage(result, "name");
                        mCharLevel = iloveapi.getMessage(result, "level");

                        String message = String.format(iloveapi.getMessage(result, "error"), mCharName, mCharLevel);

                        showConfirmPopup(type, 1, iloveapi.getMessage(result, "mb_link_key"), Settings.getLinkingMessage(MESSAGE_KEY_OPEN),
                                Settings.getLinkingMessage(MESSAGE_KEY_CANCEL), "",
                                message, "", Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL), Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL));
                        break;
                    default:
                        // Any other failure clears the saved credentials and reports
                        // ILOVELINKING_FAIL, which also logs the provider out.
                        mUserid = "";
                        mEmail = "";
                        mAccesstoken = "";
                        finishWithPopup(ILOVELINKING_FAIL, type, iloveapi.getMessage(result, "error"));
                        break;
                }
            }
        });
    }

    /**
     * Records the outcome in the linked flags, logs providers out where needed, clears scheme and
     * shows a non-cancelable OK popup whose button decides whether the activity ends.
     */
    private void finishWithPopup(final int result, final int type, final String message) {
        Ilovegame.logDebug("finishWithPopup result = " + result + ", message = " + message);

        switch (result) {
            case ILOVELINKING_FAIL:
            case ILOVELINKING_FAILWITHFINISH:
                // The flag is set to "1" first because doFBLogout and doGPLogout act only when it
                // is "1"; their success paths reset it to "0".
                if (type == LINKINGTYPE_FACEBOOK) {
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_FB, "1");
                    doFBLogout();
                } else if (type == LINKINGTYPE_GOOGLEPLUS) {
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_GP, "1");
                    doGPLogout();
                }
                break;
            case ILOVELINKING_SUCCESSWITHFINISH:
            case ILOVELINKING_SUCCESS:
            case ILOVELINKING_MOVE:
                // Any success marks the provider as linked, so its button is drawn dimmed with the
                // connected label.
                if (type == LINKINGTYPE_FACEBOOK) {
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_FB, "1");
                } else if (type == LINKINGTYPE_GOOGLEPLUS) {
                    ILoveShared.putObject(activity, ILOVELINKING, KEY_GP, "1");
                }
                break;
            default:
                break;
        }
        // A move logs out the other provider; for example, a Facebook move calls doGPLogout, which
        // acts only if Google is open and flagged.
        if (result == ILOVELINKING_MOVE) {
            if (type == LINKINGTYPE_FACEBOOK) {
                doGPLogout();
            } else if (type == LINKINGTYPE_GOOGLEPLUS) {
                doFBLogout();
            }
        }

        // Cleared before the dialog, so later back presses, closes and link results behave as on
        // the plain panel. The dialog uses the captured result, not scheme.
        scheme = "";

        dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogDismiss();
                updateButtons();

                // ILOVELINKING_MOVE first logs out of the game server. Success closes the activity
                // with MOVE; failure clears the link key and shows a new FAIL popup that leaves
                // the activity open.
                if (result == ILOVELINKING_MOVE) {
                    iloveapi.Logout(new ILoveResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject data) {
                            finishWithData(activity, result, null);
                        }

                        @Override
                        public void onFailure(int statusCode, JSONObject data) {
                            iloveapi.setLinkKey("");
                            finishWithPopup(ILOVELINKING_FAIL, type, iloveapi.getMessage(data, "error"));
                        }
                    });
                } else if ((result == ILOVELINKING_SUCCESSWITHFINISH) || (result == ILOVELINKING_FAILWITHFINISH)) {
                    // Only the finishing codes close here; SUCCESS and FAIL keep the panel open
                    // for another try.
                    finishWithData(activity, result, null);
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Shows a confirm dialog with two or three buttons for a link conflict. title is the dialog
     * text and depth picks the positive action; negative and neutral end the flow as a failure
     * that shows their message.
     */
    private void showConfirmPopup(final int type, final int depth, final String linkkey, String positiveBtn, String negativeBtn, String neutralBtn,
                                  String title, final String positiveMsg, final String negativeMsg, final String neutralMsg) {
        Ilovegame.logDebug("showConfirmPopup linkkey = " + linkkey + ", positiveBtn = " + positiveBtn + ", negativeBtn = " + negativeBtn + ", neutralBtn = " + neutralBtn 
        + ", title = " + title + ", positiveMsg = " + positiveMsg + ", negativeMsg =" + negativeMsg + ", neutralMsg = " + neutralMsg);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(title).setCancelable(false).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogDismiss();

                // Depth 0 asks again with the open-account text at depth 1. Depth 1 resends with
                // overwrite "N" and depth 2 with "Y", both using the credentials saved in
                // doLinking.
                switch (depth) {
                    case 0:
                        showConfirmPopup(type, 1, linkkey, Settings.getLinkingMessage(MESSAGE_KEY_OK), Settings.getLinkingMessage(MESSAGE_KEY_CANCEL), "",
                                Settings.getLinkingMessage(MESSAGE_KEY_OPEN_ACCOUNT), "", Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL), "");
                        break;
                    case 1:
                        iloveapi.getCoverView().show();
                        doLinking(type, "N", mUserid, mEmail, mAccesstoken);
                        break;
                    case 2:
                        iloveapi.getCoverView().show();
                        doLinking(type, "Y", mUserid, mEmail, mAccesstoken);
                        break;
                }
            }
        }).setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogDismiss();

                // Declining in "google" mode closes the activity after the popup; on the panel the
                // provider is only marked and logged out.
                if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                    finishWithPopup(ILOVELINKING_FAILWITHFINISH, type, negativeMsg);                   
                } else {
                    finishWithPopup(ILOVELINKING_FAIL, type, negativeMsg);
                }
            }
        });

        // The neutral button is added only for a non-empty label. The -1001 path passes "", so
        // that dialog has two buttons.
        if (!TextUtils.isEmpty(neutralBtn)) {
            builder.setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogDismiss();

                    if ((!TextUtils.isEmpty(scheme)) && (scheme.equals("google"))) {
                        finishWithPopup(ILOVELINKING_FAILWITHFINISH, type, neutralMsg);                       
                    } else {
                        finishWithPopup(ILOVELINKING_FAIL, type, neutralMsg);
                    }
                }
            });
        }

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Dismisses and forgets each popup that is still showing; a popup that is already hidden keeps
     * its reference until it is replaced.
     */
    private void dialogDismiss() {
        Ilovegame.logDebug("dialogDismiss");

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
    }

    /**
     * Redraws the panel from each manager's isOpened state plus its linked flag. A provider with
     * both is dimmed to 0.3 alpha and shows its connected label; otherwise it is at full alpha
     * with the label hidden.
     */
    @SuppressLint("NewApi")
    private void updateButtons() {
        Ilovegame.logDebug("updateButtons");

        if (container != null) {
            // facebook
            if (mFacebookManager != null) {
                if ((mFacebookManager.isOpened()) && (ILoveShared.getString(activity, ILOVELINKING, KEY_FB).equals("1"))) {
                    setAlpha(container.findViewWithTag(TAG_FB), 0.3f);

                    ((TextView) container.findViewWithTag(TAG_FB + 1)).setVisibility(View.VISIBLE);
                    ((TextView) container.findViewWithTag(TAG_FB + 1)).setText(Settings.getLinkingMessage(MESSAGE_KEY_CONNECTED));
                } else {
                    setAlpha(container.findViewWithTag(TAG_FB), 1.0f);

                    ((TextView) container.findViewWithTag(TAG_FB + 1)).setVisibility(View.INVISIBLE);
                }
            }

            // google plus
            if (mGoogleManager != null) {
                if ((mGoogleManager.isOpened()) && (ILoveShared.getString(activity, ILOVELINKING, KEY_GP).equals("1"))) {
                    setAlpha(container.findViewWithTag(TAG_GP), 0.3f);

                    ((TextView) container.findViewWithTag(TAG_GP + 1)).setVisibility(View.VISIBLE);
                    ((TextView) container.findViewWithTag(TAG_GP + 1)).setText(Settings.getLinkingMessage(MESSAGE_KEY_CONNECTED));
                } else {
                    setAlpha(container.findViewWithTag(TAG_GP), 1.0f);

                    ((TextView) container.findViewWithTag(TAG_GP + 1)).setVisibility(View.INVISIBLE);
                }
            }

            // description by linking state
            if (((mFacebookManager != null) && (mFacebookManager.isOpened()) && (ILoveShared.getString(activity, ILOVELINKING, KEY_FB).equals("1")))) {
                // Either provider being open and linked gives the guide text; the not-linked text
                // appears only when neither is.
                container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_GUIDE_LINK));
            } else if (((mGoogleManager != null) && (mGoogleManager.isOpened()) && (ILoveShared.getString(activity, ILOVELINKING, KEY_GP).equals("1")))) {
                container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_GUIDE_LINK));
            } else {
                container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_NOT_LINK));
            }
        }
    }

    /**
     * Gives other classes the shared Google manager; it is null until initManager first runs.
     */
    static GoogleManager getGoogleManager() {
        return mGoogleManager;
    }
}
