/*
 * Delivers a request's status code and JSON result to onSuccess or onFailure, which subclasses
 * override. If the constructing thread has a Looper, results are posted to a Handler on that
 * thread, so callbacks run there later whichever thread sent them; otherwise handleMessage runs at
 * once on the sending thread. Both paths pack the status and result into an Object[] that
 * handleMessage unpacks.
 */
package com.solmelin.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

public class ILoveResponseHandler {

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	
    private Handler handler;
    /**
     * The choice is made once here; an instance built on the UI thread always calls back on the UI
     * thread.
     */
    public ILoveResponseHandler() {
        if (Looper.myLooper() != null) {
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                	ILoveResponseHandler.this.handleMessage(msg);
                }
            };
        }
    }
    
    public void onSuccess(int statusCode, JSONObject result){}
    
    public void onFailure(int statusCode, JSONObject result){}
    
    public void sendSuccessMessage(int statusCode, JSONObject result) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{new Integer(statusCode), result}));
    }
    
    public void SendErrorMessage(int statusCode, JSONObject result) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{new Integer(statusCode), result}));
    }
    
	protected void handleSuccessMessage(int statusCode, JSONObject result) {
        onSuccess(statusCode, result);
    }
	
	protected void handleFailureMessage(int statusCode, JSONObject result) {
        onFailure(statusCode, result);
    }
	
    /**
     * Messages with any other what value are ignored.
     */
    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what){
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                handleSuccessMessage(((Integer) response[0]).intValue(), (JSONObject) response[1]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                handleFailureMessage(((Integer) response[0]).intValue(), (JSONObject) response[1]);
                break;
        }
    }
    
    /**
     * Without a Handler the callback runs synchronously before this returns.
     */
    protected void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
        	handleMessage(msg);
        }
    }
    
    /**
     * Either way what and obj are set identically, so handleMessage sees the same shape.
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg;
        if (handler != null)
            msg = this.handler.obtainMessage(responseMessage, response);
        else {
            msg = Message.obtain();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }
    
    /**
     * Always takes the success path, whatever the status value.
     */
    void sendResponseMessage(int status, JSONObject result){
    	sendSuccessMessage(status, result);
    }
}
