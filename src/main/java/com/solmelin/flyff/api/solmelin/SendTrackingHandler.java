/*
 * A command handler that reads a token from the command content in parse() and passes it to
 * iloveapi.sendTracking in process(). It then finishes at once with an empty response, without
 * waiting for any result. While it runs, the instance sits in a static slot that onFinished()
 * clears.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.solmelin.flyff.util.StringUtil;
import com.google.gson.JsonObject;

public class SendTrackingHandler extends CommandHandler {

    private static SendTrackingHandler s_currentHandler = null;
    private String m_sToken = null;

    @Override
    protected void process() {
        s_currentHandler = this;
        SolmelinProxy.iloveapi.sendTracking(m_sToken);

        JsonObject res = createResponse();
        finish(res);
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        s_currentHandler = null;
    }

    @Override
    protected void parse() {
        // Json파싱 (Send Tracking 토큰 가져옴)
        m_sToken = GsonUtil.getAsString(m_jeContent, "token");
        // A missing key already throws inside GsonUtil, while a JSON null (read as null) or an
        // empty string is caught here.
        if (StringUtil.isNullOrEmpty(m_sToken))
            throw new RuntimeException("'token' 프로퍼티가 유효하지 않습니다.");
    }

    public static SendTrackingHandler getCurrentHandler() {
        return s_currentHandler;
    }
}
