/*
 * Base for commands that take a JSON request and send back a JSON reply through a listener. run
 * stores the request, then calls parse and then process. A subclass's process may answer at once
 * or later. When it answers, finish first runs the onFinished hook and then passes the reply to
 * the listener, if one is set. Replies carry a result code and an error message.
 */
package com.solmelin.flyff.api;

import com.solmelin.flyff.util.ThrowableMessage;
import com.google.gson.JsonObject;

public abstract class CommandHandler {
    //<editor-fold desc="Command Handler Listener">
    public interface IFinishListener {
        void onFinished(JsonObject jeResponse);
    }
    protected IFinishListener m_finishListener = null;
    public void setFinishListener(IFinishListener listener) {
        m_finishListener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="Command Execution">
    protected JsonObject m_jeContent = null;
    /**
     * A null request is rejected before any field changes, so parse and process can read
     * m_jeContent without checking it.
     */
    public void run(JsonObject jeContent) {
        if(jeContent == null)
            throw new IllegalArgumentException(ThrowableMessage.argumentNull("jeContent"));
        m_jeContent = jeContent;
        parse();
        process();
    }

    protected void parse(){
    }
    protected abstract void process();
    //</editor-fold>

    //<editor-fold desc="Finished">
    protected void finish(JsonObject jeResponse) {
        onFinished();
        if(m_finishListener != null) {
            m_finishListener.onFinished(jeResponse);
        }
    }
    protected void finish(int nResult, String sErrorMessage) {
        finish(createResponse(nResult, sErrorMessage));
    }
    protected void onFinished() {
    }
    //</editor-fold>

    //<editor-fold desc="Static Methods">
    public static final int kResult_OK = 0;
    public static final int kResult_Error = 1;

    /**
     * Gson stores a null message as JSON null under errMsg; for example createResponse() gives
     * result 0 with errMsg null.
     */
    public static JsonObject createResponse(int nResult, String sErrorMessage) {
        JsonObject res = new JsonObject();
        res.addProperty("result", nResult);
        res.addProperty("errMsg", sErrorMessage);
        return res;
    }
    public static JsonObject createResponse() {
        return createResponse(kResult_OK, null);
    }
    //</editor-fold>
}
