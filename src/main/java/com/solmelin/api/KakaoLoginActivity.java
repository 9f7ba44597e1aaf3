/*
 * Runs a login flow with no layout of its own. onCreate points iloveapi at this activity, checks
 * preconditions, then calls iloveapi.Login and finishes with a result. Success finishes with
 * result code 1 and no data. Most other outcomes finish with -99 and an intent carrying "message"
 * and "code" extras. The cover view shown during a re-login is removed on each Login outcome.
 */
package com.solmelin.api;

import android.content.Intent;
import android.os.Bundle;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.listener.LoginResponseListener;

import org.json.JSONObject;

public class KakaoLoginActivity extends ILoveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(false, true, savedInstanceState);

        Ilovegame.logDebug("onCreate");

        // Set before checkPrecondition so that the checks, Login and popups all act on this
        // activity.
        iloveapi.setActivity(this);

        checkPrecondition(new InitCheckListener() {
            @Override
            public void onSuccess() {
                doLogin();
            }

            @Override
            public void onNetworkFail() {
                Intent intent = new Intent();
                intent.putExtra("message", ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_check_network_status));
                // -999 is the code for local failures such as network, init or retry; only onFail
                // forwards a server status code instead.
                intent.putExtra("code", -999);
                finishWithData(activity, -99, intent);
            }

            @Override
            public void onInitFail() {
                iloveapi.getCoverView().remove();

                Intent intent = new Intent();
                intent.putExtra("message", ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_init_failed_sdk));
                intent.putExtra("code", -999);
                finishWithData(activity, -99, intent);
            }
        });
    }

    private void doLogin() {

        // The cover is shown only when IsValidLogin reports an existing session, so a first login
        // runs without it.
        if (iloveapi.IsValidLogin()) {
            iloveapi.getCoverView().show();
        }

        iloveapi.Login(new LoginResponseListener() {
            @Override
            public void onSuccess() {
                iloveapi.getCoverView().remove();
                // Data is null here, so callers must treat result code 1 alone as success.
                finishWithData(activity, 1, null);
            }

            @Override
            public void onRetry() {
                iloveapi.getCoverView().remove();

                Intent intent = new Intent();
                intent.putExtra("message", ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_try_again));
                intent.putExtra("code", -999);
                finishWithData(activity, -99, intent);
            }

            @Override
            public void onFail(int statusCode, JSONObject result) {
                iloveapi.getCoverView().remove();

                Intent intent = new Intent();
                // The message is read from the "error" field of the server's result, and the
                // HTTP-style statusCode becomes "code".
                intent.putExtra("message", iloveapi.getMessage(result, "error"));
                intent.putExtra("code", statusCode);
                finishWithData(activity, -99, intent);
            }

            @Override
            public void onUnregistered(JSONObject result) {
                // The popup's three callbacks decide how this activity ends; closing the popup
                // finishes with -99 and no data.
                iloveapi.showUnregisteredPopup(KakaoLoginActivity.this, result, new Ilovegame.onUnregisteredListener() {
                    @Override
                    public void onUnregisteredPopupClose() {
                        iloveapi.getCoverView().remove();
                        finishWithData(activity, -99, null);
                    }

                    @Override
                    public void onUnregisteredNewUser(int statusCode, JSONObject result) {
                        // Status 1000 ends with a plain finish() that sets no result here. Any
                        // other status reports -99 with the server's error message and code -999.
                        if (statusCode == 1000) {
                            iloveapi.getCoverView().remove();
                            finish();
                        } else {
                            iloveapi.getCoverView().remove();
                            Intent intent = new Intent();
                            intent.putExtra("message", iloveapi.getMessage(result, "error"));
                            intent.putExtra("code", -999);
                            finishWithData(activity, -99, intent);
                        }

                    }

                    @Override
                    public void onUnregisteredCancel(int statusCode, JSONObject result) {
                        // Handled the same way as the new-user branch above: 1000 finishes
                        // quietly, and anything else reports -99.
                        if (statusCode == 1000) {
                            iloveapi.getCoverView().remove();
                            finish();
                        } else {
                            iloveapi.getCoverView().remove();
                            Intent intent = new Intent();
                            intent.putExtra("message", iloveapi.getMessage(result, "error"));
                            intent.putExtra("code", -999);
                            finishWithData(activity, -99, intent);
                        }

                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // iloveapi gets first claim on every result; only results it reports as unhandled reach
        // the base class.
        if (!iloveapi.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void doClose() {

    }

    @Override
    protected void onStart() {
        Ilovegame.logDebug("onStart");
        super.onStart();

        Ilovegame.setHideyBar(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Ilovegame.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {

        Ilovegame.logDebug("onBackPressed");

        // Back is ignored while the cover view is showing. Otherwise iloveapi may consume it, and
        // only if it does not does the default back handling run.
        if (!iloveapi.getCoverView().isShow() && !iloveapi.onBackPressed(this, false)) {
            super.onBackPressed();
        }

    }
}
