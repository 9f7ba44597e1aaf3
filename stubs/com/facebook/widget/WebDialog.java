/*
 * Stand-in for the Facebook SDK 3.x web dialogs (com.facebook.widget.WebDialog), which need an open
 * session: the feed dialog posts the story and answers a post id; the requests dialog sends
 * a request to the preset recipient (the stand-in account has no friends to pick from). A test
 * makes the next dialog cancel or fail through nextOutcome; the stories posted are kept in feed.
 * The answer reaches the listener after show(), on the main thread.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.Session;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebDialog extends Dialog {

    /** What the next dialog does: PROCEED unless a test says otherwise; used once. */
    public static volatile Session.Outcome nextOutcome = Session.Outcome.PROCEED;
    private static int posted;
    /** The stories the feed dialog posted: post id -> its parameters (name, link, picture, ...). */
    public static final Map<String, Bundle> feed = Collections.synchronizedMap(new LinkedHashMap<String, Bundle>());

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle parameters;
    private final String token;
    private final OnCompleteListener listener;

    WebDialog(Context context, String action, Bundle parameters, String token, OnCompleteListener listener) {
        super(context);
        this.action = action;
        this.parameters = parameters;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                complete();
            }
        });
    }

    private void complete() {
        Session.Outcome outcome = nextOutcome;
        nextOutcome = Session.Outcome.PROCEED;
        Bundle values = new Bundle();
        if (outcome == Session.Outcome.CANCEL) {
            listener.onComplete(values, new FacebookOperationCanceledException("User canceled the dialog"));
        } else if (outcome == Session.Outcome.FAIL) {
            listener.onComplete(values, new FacebookServiceException(new FacebookRequestError(1, "An unknown error has occurred."), "stand-in dialog failure"));
        } else {
            String id = Long.toString((token + "|" + (++posted)).hashCode() & 0xffffffffL);
            if (action.equals("feed")) {
                values.putString("post_id", id);
                feed.put(id, parameters);
            } else if (!TextUtils.isEmpty(parameters.getString("to"))) {
                values.putString("request", id);
                values.putString("to[0]", parameters.getString("to"));
            }
            listener.onComplete(values, null);
        }
    }

    public static class BuilderBase<CONCRETE extends BuilderBase<?>> {
        private final Context context;
        private final String action;
        final Bundle parameters;
        private final String token;
        private OnCompleteListener listener;

        BuilderBase(Context context, Session session, String action, Bundle parameters) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("Attempted to use a Session that was not open.");
            }
            this.context = context;
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : parameters;
            this.token = session.getAccessToken();
        }

        @SuppressWarnings("unchecked")
        public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (CONCRETE) this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, parameters, token, listener);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session) {
            super(context, session, "apprequests", null);
        }

        public RequestsDialogBuilder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public RequestsDialogBuilder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public RequestsDialogBuilder setTo(String id) {
            parameters.putString("to", id);
            return this;
        }
    }
}
