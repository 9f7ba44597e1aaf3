/*
 * Builds the form parameters for each server call of the app and posts them to a fixed path
 * through one HttpClient, passing the caller's ILoveResponseHandler along or null for the purchase
 * verification, event log and cafe log calls. Each do method stands alone: it checks that the
 * client exists, fills a fresh RequestParams, encodes some values first and calls Post. Encoding
 * varies by field: some values are Base64 of their CP1252 bytes, the player info JSON is Base64 of
 * its UTF-8 bytes, some values are URL-encoded, and names and free text go through
 * encodeUrlEncodeAndBase64. The setter methods forward tokens and ids to that same client
 * instance.
 */
package com.solmelin.network;

import android.text.TextUtils;
import android.util.Base64;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Settings;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpRequest 
{
	/**
	 * The single client that every request in this class is posted through; it is created once in
	 * the constructor and never replaced.
	 */
	private HttpClient m_httpClient = null;
	
	public HttpRequest()
	{
		if(m_httpClient == null)
		{
			m_httpClient = new HttpClient();
		}
	}
	
	/**
	 * Guards every do method; when this returns false the method returns without building
	 * parameters or calling the handler.
	 */
	private Boolean isInitialize()
	{
		return (m_httpClient != null);
	}
	
	/**
	 * The setters from here down only forward their value to the shared client, so they touch the
	 * same instance that later do methods post through.
	 */
	public void changeToken(String token)
	{
		m_httpClient.changeToken(token);
	}
	
	public void setAdvertisingId(String advertisingid) 
	{
		m_httpClient.setAdvertisingId(advertisingid);
	}

	public void setKakaoAccessToken(String accesstoken) 
	{
		m_httpClient.setKakaoAccessToken(accesstoken);
	}
	
	public void setKakaoKAHeader(String header) 
	{
		m_httpClient.setKakaoKAHeader(header);
	}
	
	public void setServerId(int serverid) 
	{
		m_httpClient.setServerId(serverid);
	}
	
	public void setLinkKey(String key) 
	{
		m_httpClient.setLinkKey(key);
	}
	
	/**
	 * Posts with null parameters, so only what the client itself adds goes with the request.
	 */
	public void doInit(ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			m_httpClient.Post("/init", null, responsehandler);
		}
	}
	
	/**
	 * The referrer is sent as Base64 of its CP1252 bytes; if that charset is unsupported the
	 * exception is only printed, encodeReferrer stays empty and the request is still posted with
	 * an empty referrer.
	 */
	public void doReferrer(String referrer, int type, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			String encodeReferrer = "";
				
			try 
			{
				// With DEFAULT flags Android's Base64 wraps long output and ends it with a
				// newline, so the sent value carries that trailing newline.
				byte[] encoded = Base64.encode(referrer.getBytes("CP1252"), Base64.DEFAULT);
				encodeReferrer = new String(encoded, "CP1252");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			RequestParams params = new RequestParams();
			params.put("type", type);
			params.put("referrer", encodeReferrer);
			m_httpClient.Post("/referrer", params, responsehandler);
		}
	}

	/**
	 * Shares the /tracking/log path with the AppsFlyer and Adjust methods; the server can only
	 * tell them apart by the channel value.
	 */
	public void doAdbrixReferrer(int conversionKey, String subConversionKey, int type, ILoveResponseHandler responsehandler) 
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			params.put("channel", "adbrix");
			
			params.put("type", type);
			
			params.put("ck", conversionKey);

			try {
				// A null or empty sub key is sent as an empty string; otherwise it is URL-encoded,
				// so "a b" becomes "a+b". If encoding throws, sub_ck is left out of the request
				// entirely.
				params.put("sub_ck", TextUtils.isEmpty(subConversionKey) ? "" : URLEncoder.encode(subConversionKey, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			 
			m_httpClient.Post("/tracking/log", params, responsehandler);
		}
	}

	/**
	 * Values go in as given, with no encoding, unlike the Adbrix sub key.
	 */
	public void doAppsFlyerReferral(int nConversionType, String conversion, int nType, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			params.put("channel", "appsflyer");
			
			params.put("conversiontype", nConversionType);
			
			params.put("conversion", conversion);

			params.put("type", nType);

			m_httpClient.Post("/tracking/log", params, responsehandler);
		}
	}

	/**
	 * All seven tracker fields are put unconditionally, with channel set to adjust.
	 */
	public void doAdjustReferral(String _token, String _name, String _network, String _campaign, String _adgroup, String _creative, String _clickLabel, ILoveResponseHandler responseHandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			params.put("channel", "adjust");
			
			params.put("trackertoken", _token);
			
			params.put("trackername", _name);

			params.put("network", _network);

			params.put("campaign", _campaign);

			params.put("adgroup", _adgroup);

			params.put("creative", _creative);

			params.put("clicklabel", _clickLabel);

			m_httpClient.Post("/tracking/log", params, responseHandler);
		}
	}
	
	public void doRefreshRealtimeToken(ILoveResponseHandler responsehandler) 
	{
		if(isInitialize())
		{
			m_httpClient.Post("/user/refresh_token", null, responsehandler);
		}
	}
	
	/**
	 * The server id arrives as a String here, while setServerId takes an int.
	 */
	public void doReceiveGift(String id, String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("serverid", serverid);
			
			m_httpClient.Post("/receivegift", params, responsehandler);
		}
	}
	
	public void doGiftLists(ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			// The type is fixed at 1; callers cannot choose another list type.
			params.put("type", 1);
			
			m_httpClient.Post("/giftlist", params, responsehandler);
		}
	}
	
	public void doMessageBlock(int enable, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();

			params.put("enable", enable);

			m_httpClient.Post("/block", params, responsehandler);
		}		
	}

	/**
	 * URL-encodes with the platform default charset, then Base64-encodes the resulting bytes.
	 * Example: "a b" becomes "a+b", whose bytes 0x61 0x2B 0x62 encode to "YSti" followed by a
	 * newline. A null input returns an empty string rather than encoding anything.
	 */
	public static String encodeUrlEncodeAndBase64(String str) 
	{
		if (str == null)
			return "";
		
		return Base64.encodeToString((URLEncoder.encode(str)).getBytes(), Base64.DEFAULT);
	}
	
    public void doLogin(String username, String password, String email, String nickname, String realname, String image, String hash, boolean message_blocked, String lineNumber, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
			// The flag is sent as "Y" or "N", not as true or false.
			String mb = message_blocked ? "Y" : "N";

			RequestParams params = new RequestParams();
			
			params.put("username", username);
			params.put("password", password);
			params.put("email", email);			
			// Nickname, real name and image go through encodeUrlEncodeAndBase64, so a null image
			// is sent as an empty string; username, password, email and hash are sent unencoded.
			params.put("nickname", encodeUrlEncodeAndBase64(nickname));			
			params.put("realname", encodeUrlEncodeAndBase64(realname));			
			params.put("image", encodeUrlEncodeAndBase64(image));			
			params.put("hash", hash);
			params.put("message_blocked", mb);
			params.put("phone", lineNumber);
			
			m_httpClient.Post("/login", params, responsehandler);
		}
    }
    
	public void doCoupon(String number, String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("number", number);			
			params.put("serverid", serverid);
			
			m_httpClient.Post("/coupon", params, responsehandler);
		}		
	}
	
	public void doCouponLogging(int campaignkey, String number, String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();

			params.put("campaign_key", campaignkey);
			params.put("coupon_number", number);			
			params.put("serverid", serverid);
			
			m_httpClient.Post("/adbrix_coupon", params, responsehandler);
		}		
	}
	
	public void doLogout(ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			m_httpClient.Post("/logout", null, responsehandler);
		}		
	}
	
	/**
	 * Unlike doLogin, registration URL-encodes username and password as UTF-8 and sends no Base64
	 * for them.
	 */
	public void doRegister(String username, String password, String email, String nickname, String realname, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			// Each field has its own try block, so if one encoding throws, only that key is
			// missing and the rest of the request is still sent.
			try 
			{
				params.put("username", URLEncoder.encode(username, "UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			try 
			{
				params.put("password", URLEncoder.encode(password, "UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			try 
			{
				// The same password is URL-encoded a second time and sent as the confirmation
				// field, so password and repassword always match.
				params.put("repassword", URLEncoder.encode(password, "UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			params.put("email", email);
			params.put("nickname", encodeUrlEncodeAndBase64(nickname));			
			params.put("realname", encodeUrlEncodeAndBase64(realname));			
	
			m_httpClient.Post("/register", params, responsehandler);
		}		
	}
	
	/**
	 * The user id is read from Settings at call time rather than passed in, and the boolean is
	 * sent as "Y" or "N" under the key unregister.
	 */
	public void doUnregisterCancel(boolean isNewUser, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			params.put("usersid", Settings.get_username());
			params.put("unregister", isNewUser ? "Y" : "N");
			m_httpClient.Post("/unregister_cancel", params, responsehandler);
		}		
	}
	
	public void doUnregister(ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			// As in doUnregisterCancel, the user id comes from Settings at call time.
			params.put("usersid", Settings.get_username());
			
			m_httpClient.Post("/unregister", params, responsehandler);
		}		
	}
    
	public void doHealthCheckServer(String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();

			params.put("server_id", serverid);	
			
			m_httpClient.Post("/servercheck", params, responsehandler);
		}		
	}
	
	public void doServerList(String sort, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();

			params.put("sort", sort);	
			
			m_httpClient.Post("/serverlist", params, responsehandler);
		}		
	}
	
	/**
	 * The registration id is sent as Base64 of its CP1252 bytes; on an unsupported charset the
	 * request still goes out with an empty regid.
	 */
	public void doGCMRegister(String regId, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			String encoderegId = "";
			
			try 
			{
				byte[] encoded = Base64.encode(regId.getBytes("CP1252"), Base64.DEFAULT);
				encoderegId = new String(encoded, "CP1252");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			
			RequestParams params = new RequestParams();

			params.put("regid", encoderegId);	

			m_httpClient.Post("/gcm_register", params, responsehandler);
		}		
	}
	/**
	 * Encodes the id exactly as doGCMRegister does, so a register and unregister for one id send
	 * the same regid value.
	 */
	public void doGCMUnRegister(String regId, ILoveResponseHandler responsehandler)
	{
			if(isInitialize())
		{
			String encoderegId = "";
			
			try 
			{
				byte[] encoded = Base64.encode(regId.getBytes("CP1252"), Base64.DEFAULT);
				encoderegId = new String(encoded, "CP1252");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			RequestParams params = new RequestParams();

			params.put("regid", encoderegId);	

			m_httpClient.Post("/gcm_unregister", params, responsehandler);
		}		
	}
	/**
	 * There is no handler parameter; the post is made with null as its handler, so this method
	 * gives the caller no result.
	 */
	public void doVerifyPurchase(String signeddata, String signature)
	{
		if(isInitialize())
		{
			String encodeSigned = "";
			String encodeSignature = "";
			
			try 
			{
				// Both values are encoded inside one try block, so if the first encoding throws,
				// both stay empty strings.
				byte[] encoded = Base64.encode(signeddata.getBytes("CP1252"), Base64.DEFAULT);
				encodeSigned = new String(encoded, "CP1252");
				
				encoded = Base64.encode(signature.getBytes("CP1252"), Base64.DEFAULT);
				encodeSignature = new String(encoded, "CP1252");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			RequestParams params = new RequestParams();
			
			params.put("signeddata", encodeSigned);
			params.put("signature", encodeSignature);
			params.put("etc", "");	
			
			m_httpClient.Post("/verifypurchase", params, null);
		}
	}
	
	/**
	 * Only serverid, productid, sandbox and orderid are put into the request; the currency
	 * argument is not added.
	 */
	public void doCheckPurchase(String serverid, String productid, String currency, String orderid, String sandboxmode, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("serverid", serverid);
			params.put("productid", productid);	
			params.put("sandbox", sandboxmode);
			params.put("orderid", orderid);	
			
			m_httpClient.Post("/check", params, responsehandler);
		}
	}
	
	public void doPurchaseMycard(String authcode, String sandboxmode, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("authcode", authcode);
			params.put("sandbox", sandboxmode);	
			
			m_httpClient.Post("/charge_mycard", params, responsehandler);
		}
	}
	
	/**
	 * Receipt, signature and order id share one try block in that order, so a failure on an
	 * earlier one leaves it and the ones after it as empty strings.
	 */
	public void doPurchase(String serverid, String productid, String giftusername, String receipt, String signature, String orderId, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			String encodeReceipt = "";
			String encodeSignature = "";
			String encodeOrderid = "";
			
			try 
			{
				byte[] encoded = Base64.encode(receipt.getBytes("CP1252"), Base64.DEFAULT);
				encodeReceipt = new String(encoded, "CP1252");
				
				encoded = Base64.encode(signature.getBytes("CP1252"), Base64.DEFAULT);
				encodeSignature = new String(encoded, "CP1252");
				
				encoded = Base64.encode(orderId.getBytes("CP1252"), Base64.DEFAULT);
				encodeOrderid = new String(encoded, "CP1252");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			RequestParams params = new RequestParams();
			
			params.put("serverid", serverid);
			params.put("receipt", encodeReceipt);
			params.put("productid", productid);	
			// The gift recipient name is sent under the key username.
			params.put("username", giftusername);	
			params.put("signature", encodeSignature);
			params.put("etc", "");	
			params.put("order_id", encodeOrderid);
			
			m_httpClient.Post("/purchase", params, responsehandler);
		}
	}
	
	/**
	 * The JSON text is Base64-encoded from UTF-8 bytes, not CP1252 as elsewhere, so characters
	 * beyond CP1252 survive. On failure playerinfo is sent empty.
	 */
	public void doPlayerInfo(JSONObject jsonobj, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			String encodeData = "";
			
			try 
			{
				byte[] encoded = Base64.encode(jsonobj.toString().getBytes("UTF-8"), Base64.DEFAULT);
				encodeData = new String(encoded, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			RequestParams params = new RequestParams();
			
			params.put("playerinfo", encodeData);	
			
			m_httpClient.Post("/playerinfo", params, responsehandler);
		}
	}
	
	public void doFriendList(int sort, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("sort", sort);	
			
			m_httpClient.Post("/friend_list", params, responsehandler);
		}
	}
	
	/**
	 * The result is sent as an int, so callers pass a number such as 1 or 0 rather than a boolean.
	 */
	public void doAttack(String username, int isWin, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("username", username);
			params.put("iswin", isWin);
			
			m_httpClient.Post("/attack", params, responsehandler);
		}
	}
	
	public void doRequestHeart(String username, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("username", username);
			
			m_httpClient.Post("/request_heart", params, responsehandler);
		}
	}
	
	public void doSendHeart(String username, String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("username", username);
			params.put("serverid", serverid);
			
			m_httpClient.Post("/send_heart", params, responsehandler);
		}
	}
	
	public void doSendGift(String username, String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("username", username);
			params.put("serverid", serverid);
			
			m_httpClient.Post("/gift", params, responsehandler);
		}
	}
	
	public void doSendInvite(String username, String serverid, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			// The username argument is sent under the key user_id, not username as in the heart
			// and gift calls.
			params.put("user_id", username);
			params.put("serverid", serverid);
			
			m_httpClient.Post("/invite", params, responsehandler);
		}
	}
	
	public void doSendPosting(String serverid, String postType, ILoveResponseHandler responsehandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
			
			params.put("serverid", serverid);
			params.put("post_type", postType);
			
			m_httpClient.Post("/post", params, responsehandler);
		}
	}
	
    public void doPutFriendList(String friendlists, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();
    		// The whole list string is URL-encoded and Base64-encoded as one value; a null list is
    		// sent as an empty string.
    		params.put("friendlists", encodeUrlEncodeAndBase64(friendlists));	

    		m_httpClient.Post("/friends", params, responsehandler);
		}       
    }
    
    public void doRecommendGame(ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		m_httpClient.Post("/game/more", null, responsehandler);
		}
    }

    public void doAdGame(ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		m_httpClient.Post("/game/ad", null, responsehandler);
		}
    }
    
    public void doPromotion(String username, String serverid, String appkey, String missionkey, String missionvalue, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();    		
    		params.put("username", username);
    		params.put("serverid", serverid);
    		params.put("appkey", appkey);
    		params.put("missionkey", missionkey);
    		params.put("missionvalue", missionvalue);

    		m_httpClient.Post("/promotion", params, responsehandler);
		}
    }
    
    /**
     * Action and body are URL-encoded and Base64-encoded while level is sent as given; the post
     * has a null handler.
     */
    public void doTracking(String action, String level, String body)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();    		
    		params.put("action", encodeUrlEncodeAndBase64(action));	
    		params.put("level", level);	
    		params.put("body", encodeUrlEncodeAndBase64(body));	

    		m_httpClient.Post("/event/log", params, null);
		}
    }
    
    /**
     * Minus one marks an absent id: such ids are left out of the request. Example: doCafeLog(2,
     * -1, 15) sends action 2 and articleid 15 with no menuid. The post has a null handler.
     */
    public void doCafeLog(int action, int menuid, int articleid)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();
    		
    		params.put("action", action);
    		
    		if(menuid != -1)
    		{
    			params.put("menuid", menuid);
    		}
    		
    		if(articleid != -1)
    		{
    			params.put("articleid", articleid);	
    		}

    		m_httpClient.Post("/cafe/log", params, null);
		}
    }
    
    /**
     * Each of type, username, userid, email and token is put only when it is neither null nor
     * empty; overwrite is always put.
     */
    public void doLinking(String type, String overwrite, String username, String userid, String email, String token, ILoveResponseHandler responseHandler)
	{
		if(isInitialize())
		{
			RequestParams params = new RequestParams();
						
			if (!TextUtils.isEmpty(type))
			{
				// The type argument is sent under the key social.
				params.put("social", type);
			}
				
			if (!TextUtils.isEmpty(username))
			{
				params.put("username", username);
			}
			
			if (!TextUtils.isEmpty(userid))
			{
				params.put("id", userid);
			}
			
			if (!TextUtils.isEmpty(email))
			{
				params.put("email", email);
			}

			if (!TextUtils.isEmpty(token))
			{
				params.put("token", token);
			}
			
			params.put("overwrite", overwrite);
			
			m_httpClient.Post("/link", params, responseHandler);
		}
	}
    
    public void doPushState(boolean enable, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();
    		// The boolean becomes the string "1" or "0", unlike the int enable sent by
    		// doMessageBlock.
    		params.put("enable", (enable ? "1" : "0"));
    
    		m_httpClient.Post("/pushstate", params, responsehandler);
		}       
    }
    
    public void doValidateS3Url(String type, String uri, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();
    		// The type is sent under the short key ty, and the post goes to /upload.
    		params.put("ty", type);
    		params.put("uri", uri);
    
    		m_httpClient.Post("/upload", params, responsehandler);
		}       
    }
    
    public void doDeepInvite(String data, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();
    		// The data string is sent as given under the key to.
    		params.put("to", data);
    
    		m_httpClient.Post("/deep/invite", params, responsehandler);
		}       
    }
    
    public void doDeepLink(String refferral, ILoveResponseHandler responsehandler)
    {
    	if(isInitialize())
		{
    		RequestParams params = new RequestParams();
    		// The argument is sent as given under the key tk.
    		params.put("tk", refferral);
    
    		m_httpClient.Post("/deep/link", params, responsehandler);
		}       
    }
}
