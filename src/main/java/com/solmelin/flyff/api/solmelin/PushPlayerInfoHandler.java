/*
 * Sends the player-info JSON held by the ApiClient singleton to iloveapi's playerInfo call and
 * only logs the outcome. Nothing reaches the caller, and unlike the command handlers it keeps no
 * current-handler slot.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.util.LogUtil;

import org.json.JSONObject;

public class PushPlayerInfoHandler {
    public void PushPlayerInfoSend() {
        JSONObject jsonObject = ApiClient.getInstance().getPlayerInfoContent();
        // A null payload skips the request entirely.
        if (jsonObject == null) {
            LogUtil.d(getClass().getName() + " - playerInfo 정보가 없습니다.");
            return;
        }

        SolmelinProxy.iloveapi.playerInfo(jsonObject, new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject responseBody) {
                // Inside the anonymous handler getClass() names the anonymous inner class, not
                // PushPlayerInfoHandler.
                LogUtil.i(getClass().getName() + " - playerInfo success.");
            }

            @Override
            public void onFailure(int statusCode, JSONObject responseBody) {
                LogUtil.i(getClass().getName() + " - playerInfo failure.");
            }
        });
    }
}
