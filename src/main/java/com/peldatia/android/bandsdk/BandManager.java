/*
 * The band SDK's calls as its callers see them. BandManagerFactory hands out the one
 * implementation, BandManagerImpl; init must run before any other call.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.api.LoginCallbacks;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.android.bandsdk.entity.BandKey;
import com.peldatia.android.bandsdk.entity.Bands;
import com.peldatia.android.bandsdk.entity.Friends;
import com.peldatia.android.bandsdk.entity.Members;
import com.peldatia.android.bandsdk.entity.OfficialBand;
import com.peldatia.android.bandsdk.entity.PostInfo;
import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.entity.Quotas;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;

import java.io.File;

/**
 * Each call reports through callbacks rather than a return value, except init, installBandApp, the
 * three open calls, isInitialized, getAuthManager and debugStatus. A failure reaches the
 * ApiCallbacks already sorted into API result code, auth failure or other error. login and
 * onActivityResult take LoginCallbacks, which add onCancel. The paged post and notice calls take a
 * Page and answer a Pageable of PostInfo.
 */
public interface BandManager {
	void init(Context context, String clientId, String clientSecret, boolean isLoggable);

	/**
	 * Answers by callback, whereas AuthManager.getStoredAccessToken reads the stored token at
	 * once; RequestHeaderGenerator uses the latter.
	 */
	void getAccessToken(ApiCallbacks<String> apiCallbacks);

	void login(Activity activity, LoginCallbacks<AccessToken> loginCallbacks);

	void logout(ApiCallbacks<Void> apiCallbacks);

	void disconnect(ApiCallbacks<Void> apiCallbacks);

	/**
	 * Expects BandAuthWebActivity's result: 1000 with a "code" extra, 1002 with "error" and
	 * "error_description" extras, or 1001 when the user backs out, which is the case
	 * LoginCallbacks.onCancel exists for.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, LoginCallbacks<AccessToken> callbacks);

	void getProfile(ApiCallbacks<Profile> callbacks);

	void getBands(ApiCallbacks<Bands> apiCallbacks);

	void getFriends(ApiCallbacks<Friends> apiCallbacks);

	void getBandMembers(String bandKey, boolean excludeMyself, ApiCallbacks<Members> apiCallbacks);

	void writePost(String bandKey, String postBody, String postImageUrl, String linkMainText, String linkSubText, String linkButtonText, String androidCustomUrl, String iosCustomUrl, ApiCallbacks<Void> apiCallbacks);

	void sendInvitation(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String linkButtonText, String androidCustomUrl, String iosCustomUrl, ApiCallbacks<Void> apiCallbacks);

	void sendMessage(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String linkButtonText, String androidCustomUrl, String iosCustomUrl, ApiCallbacks<Void> apiCallbacks);

	void createGuildBand(String name, ApiCallbacks<BandKey> apiCallbacks);

	/**
	 * GuildBandApis.joinBand sends such a file as the part image_file, next to band_key and name.
	 */
	void joinGuildBand(String bandKey, String name, File imageFile, ApiCallbacks<Void> apiCallbacks);

	void leaveGuildBand(String bandKey, ApiCallbacks<Void> apiCallbacks);

	void getQuota(ApiCallbacks<Quotas> apiCallbacks);

	void joinOfficialBand(ApiCallbacks<Void> apiCallbacks);

	void getOfficialBandInformation(ApiCallbacks<OfficialBand> apiCallbacks);

	void installBandApp(Activity activity);

	/**
	 * GuildBandApis_ hands the Page to addPageQuery on the request path, after the band key.
	 */
	void getGuildBandPosts(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks);

	void getGuildBandNotices(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks);

	void getOfficialBandPosts(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks);

	void getOfficialBandNotices(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks);

	void openBand(Activity activity, String bandKey);

	void openPost(Activity activity, String bandKey, String postKey);

	void openBandChat(Activity activity, String bandKey);

	boolean isInitialized();

	/**
	 * RequestHeaderGenerator reads the stored token through this on every request; while that
	 * token is null, requests go out without an Authorization header.
	 */
	AuthManager getAuthManager();

	void debugStatus();
}
