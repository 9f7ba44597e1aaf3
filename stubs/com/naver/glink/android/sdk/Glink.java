/*
 * Stand-in for the Naver cafe SDK (Glink): the members and listener interfaces NaverCafe calls. It
 * keeps the cafe it was set up for, the screens opened and on which activity, the game user it was
 * told of, and the options; the cafe user's acts (join, post, comment, vote, close, ...) are
 * methods a run calls, and they fire the listeners as a cafe session would.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Glink {

    public interface OnClickAppSchemeBannerListener {
        void onClickAppSchemeBanner(String url);
    }

    public interface OnJoinedListener {
        void onJoined();
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int menuId, int imageCount, int videoCount);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int articleId);
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnVotedListener {
        void onVoted(int articleId);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    /** The cafe the SDK was set up for; null before init. */
    public static String clientId;
    public static int cafeId;
    /** Every screen opened since init, oldest first ("home", "notice", "image-write 3 title", ...). */
    public static final List<String> opened = new ArrayList<String>();
    /** The screen shown now (null: the cafe is closed) and the activity it is shown on. */
    public static String screen;
    public static Activity activity;
    /** The game user the cafe was told of. */
    public static String gameUserId;
    public static boolean widget, videoRecord, transparent, xButtonClose;

    private static final Set<String> members = new HashSet<String>();
    private static int lastArticle;
    private static OnClickAppSchemeBannerListener bannerListener;
    private static OnJoinedListener joinedListener;
    private static OnPostedArticleListener articleListener;
    private static OnPostedCommentListener commentListener;
    private static OnSdkStoppedListener stoppedListener;
    private static OnVotedListener votedListener;
    private static OnWidgetScreenshotClickListener screenshotListener;
    private static OnRecordFinishListener recordListener;

    /** Sets the SDK up for a cafe; a new session starts with nothing open and no member known. */
    public static void init(Activity a, String id, String secret, int cafe) {
        if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("cafe client id and secret are needed");
        }
        clientId = id;
        cafeId = cafe;
        activity = a;
        opened.clear();
        members.clear();
        screen = null;
        gameUserId = null;
        lastArticle = 0;
    }

    public static void setXButtonTypeClose(Activity a, boolean close) {
        xButtonClose = close;
    }

    public static void showWidgetWhenUnloadSdk(Activity a, boolean show) {
        widget = show;
    }

    public static void setUseVideoRecord(Activity a, boolean use) {
        videoRecord = use;
    }

    public static void setTransparentable(Activity a, boolean use) {
        transparent = use;
    }

    public static void syncGameUserId(Activity a, String userId) {
        gameUserId = userId;
    }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener l) {
        bannerListener = l;
    }

    public static void setOnJoinedListener(OnJoinedListener l) {
        joinedListener = l;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener l) {
        articleListener = l;
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener l) {
        commentListener = l;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener l) {
        stoppedListener = l;
    }

    public static void setOnVotedListener(OnVotedListener l) {
        votedListener = l;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener l) {
        screenshotListener = l;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener l) {
        recordListener = l;
    }

    public static void startHome(Activity a) {
        open(a, "home");
    }

    public static void startNotice(Activity a) {
        open(a, "notice");
    }

    public static void startEvent(Activity a) {
        open(a, "event");
    }

    public static void startMenu(Activity a) {
        open(a, "menu");
    }

    public static void startProfile(Activity a) {
        open(a, "profile");
    }

    public static void startImageWrite(Activity a, int menuId, String title, String body, String images) {
        open(a, "image-write " + menuId + " " + title + " " + images);
    }

    public static void startVideoWrite(Activity a, int menuId, String title, String body, String video) {
        open(a, "video-write " + menuId + " " + title + " " + video);
    }

    /** Closes the cafe; the stopped listener hears it when a screen was open. */
    public static void stop(Activity a) {
        if (screen != null) {
            screen = null;
            if (stoppedListener != null) {
                stoppedListener.onSdkStopped();
            }
        }
    }

    private static void open(Activity a, String name) {
        if (clientId == null) {
            throw new IllegalStateException("Glink.init was not called");
        }
        if (a == null) {
            throw new IllegalArgumentException("no activity to show the cafe on");
        }
        activity = a;
        screen = name;
        opened.add(name);
    }

    private static void inSession(boolean asMember) {
        if (screen == null) {
            throw new IllegalStateException("the cafe is not open");
        }
        if (asMember && !members.contains(String.valueOf(gameUserId))) {
            throw new IllegalStateException("only members may do this");
        }
    }

    // ---- what the cafe user does in an open cafe ----

    /** Joins the cafe; the joined listener hears a first join only. */
    public static void join() {
        inSession(false);
        if (members.add(String.valueOf(gameUserId)) && joinedListener != null) {
            joinedListener.onJoined();
        }
    }

    /** Posts an article to a menu and answers its id. */
    public static int postArticle(int menuId, int imageCount, int videoCount) {
        inSession(true);
        lastArticle++;
        if (articleListener != null) {
            articleListener.onPostedArticle(menuId, imageCount, videoCount);
        }
        return lastArticle;
    }

    public static void postComment(int articleId) {
        inSession(true);
        checkArticle(articleId);
        if (commentListener != null) {
            commentListener.onPostedComment(articleId);
        }
    }

    public static void vote(int articleId) {
        inSession(true);
        checkArticle(articleId);
        if (votedListener != null) {
            votedListener.onVoted(articleId);
        }
    }

    public static void clickAppSchemeBanner(String url) {
        inSession(false);
        if (bannerListener != null) {
            bannerListener.onClickAppSchemeBanner(url);
        }
    }

    public static void clickScreenshot() {
        if (screenshotListener != null) {
            screenshotListener.onScreenshotClick();
        }
    }

    /** A recording ends; only heard when recording is on. */
    public static void finishRecording(String uri) {
        if (videoRecord && recordListener != null) {
            recordListener.onRecordFinished(uri);
        }
    }

    private static void checkArticle(int articleId) {
        if (articleId < 1 || articleId > lastArticle) {
            throw new IllegalArgumentException("no article " + articleId);
        }
    }
}
