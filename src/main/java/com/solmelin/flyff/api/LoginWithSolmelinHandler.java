/*
 * Runs one login at a time through the proxy singleton and turns the outcome into a command reply.
 * process starts the login and keeps this handler in a static slot. getCurrentHandler exposes that
 * slot so onLoginSuccess or onLoginError can be called on it. Both end in finish, and the
 * onFinished override empties the slot again.
 */
package com.solmelin.flyff.api;

import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class LoginWithSolmelinHandler extends CommandHandler {
    //<editor-fold desc="Current Handler">
    private static LoginWithSolmelinHandler s_currentHandler = null;
    public static LoginWithSolmelinHandler getCurrentHandler(){
        return s_currentHandler;
    }
    //</editor-fold>

    //<editor-fold desc="Process">
    @Override
    protected void process() {
        // While a login is pending, a second run throws instead of starting another login.
        if(s_currentHandler != null) {
            throw new RuntimeException("이전 로그인이 진행중입니다.");
        }
        else {
            SolmelinProxy.getInstance().login();
            // The slot is filled only after login() returns, so an exception from login() leaves
            // it empty.
            s_currentHandler = this;
        }
    }

    public void onLoginSuccess(){
        LogUtil.d(getClass().getName() +".onLoginSuccess");
        String privatekey = SolmelinProxy.iloveapi.getPrivateKey();
        String username = SolmelinProxy.iloveapi.get_username();
        // The reply is result 0 and errMsg null, with the user id and private key added beside
        // them.
        JsonObject res = CommandHandler.createResponse();
        res.addProperty("solmelinUserId", username);
        res.addProperty("solmelinPrivateKey", privatekey);
        finish(res);
    }
    public void onLoginError(String sErrorMessage){
        LogUtil.e(getClass().getName() +".onLoginError");
        finish(kResult_Error, sErrorMessage);
    }
    //</editor-fold>

    @Override
    protected void onFinished() {
        super.onFinished();
        s_currentHandler = null;
    }
}
