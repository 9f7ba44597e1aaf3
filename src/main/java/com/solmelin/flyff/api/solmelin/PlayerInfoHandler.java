/*
 * Validates player fields from the request, packs them into an org.json object and sends them to
 * the platform's playerInfo call. On success the same object is stored on ApiClient; on failure
 * ApiClient's stored player info is set to null. parse must run first: it requires seven string
 * fields and reads the optional userdata. The callback then finishes through onPlayerInfoSuccess
 * with a plain response, or through onPlayerInfoError with kResult_Error and the "error" message.
 * s_currentHandler spans process to onFinished.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.solmelin.flyff.util.LogUtil;
import com.solmelin.flyff.util.StringUtil;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfoHandler extends CommandHandler {
	static private PlayerInfoHandler s_currentHandler = null;

	/**
	 * Kept as a field so the success callback can store exactly the object that was sent.
	 */
	private JSONObject m_jsonObject = null;
	private String m_sPlayerId = null;
	private String m_sName = null;
	private String m_sServerId = null;
	private String m_sLevel = null;
	private String m_sExp = null;
	private String m_sVip = null;
	private String m_sDia = null;
	private String m_sUserData = null;
	
	@Override
	protected void process() {

		s_currentHandler = this;

		// A fresh object is built on each process call from the fields parse filled in, so values
		// from an earlier command are not reused.
		m_jsonObject = new JSONObject();
		// Any JSONException from put is swallowed, so sending proceeds with whatever keys were
		// added.
		try {
			m_jsonObject.put("playerid", m_sPlayerId);
			m_jsonObject.put("name", m_sName);
			m_jsonObject.put("serverid", m_sServerId);
			m_jsonObject.put("level", m_sLevel);
			m_jsonObject.put("exp", m_sExp);
			m_jsonObject.put("vip", m_sVip);
			// The request's "dia" value is sent under the key "gold", e.g. {"dia":"500"} becomes
			// {"gold":"500"}; the other keys keep their request names.
			m_jsonObject.put("gold", m_sDia);
			// When userdata was not supplied m_sUserData is null, and org.json's put with a null
			// value removes the key, so "userdata" is simply absent from the payload.
			m_jsonObject.put("userdata", m_sUserData);
		} catch (JSONException e) {}

        SolmelinProxy.iloveapi.playerInfo(m_jsonObject, new ILoveResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject result) {

				// Only after the platform accepts the data does ApiClient hold it, keeping the
				// stored info in step with what was sent successfully.
				ApiClient.getInstance().setPlayerInfoContent(m_jsonObject);

				onPlayerInfoSuccess();
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {

				// Clearing to null on failure means ApiClient no longer holds player info from an
				// earlier successful call.
				ApiClient.getInstance().setPlayerInfoContent(null);

				onPlayerInfoError(SolmelinProxy.iloveapi.getMessage(result, "error"));
			}
		});
	}

	private void onPlayerInfoSuccess() {
		LogUtil.d(getClass().getName() + ".onPlayerInfoSuccess");
		
		// 응답 JSON 생성
		JsonObject res = createResponse();
	
		// 응답 JSON을 보내고 이 커맨드를 끝낸다.
		finish(res);
	}

	private void onPlayerInfoError(String sErrorMessage) {
		LogUtil.e(getClass().getName() + ".onPlayerInfoError");

		finish(kResult_Error, sErrorMessage);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	@Override
	protected void parse() {
		// contents에 playerid가 있는지 확인한다.
		m_sPlayerId = GsonUtil.getAsString(m_jeContent, "playerid");
		// Each required field throws when null or empty; the first bad field stops parsing, so the
		// fields after it keep their previous values.
		if (StringUtil.isNullOrEmpty(m_sPlayerId)) {
			throw new RuntimeException("'playerid' 프로퍼티가 유효하지 않습니다.");
		}

		// contents에 name이 있는지 확인한다.
		m_sName = GsonUtil.getAsString(m_jeContent, "name");
		if (StringUtil.isNullOrEmpty(m_sName)) {
			throw new RuntimeException("'name' 프로퍼티가 유효하지 않습니다.");
		}
		
		// contents에 serverid가 있는지 확인한다.
		m_sServerId = GsonUtil.getAsString(m_jeContent, "serverid");
		if (StringUtil.isNullOrEmpty(m_sServerId)) {
			throw new RuntimeException("'serverid' 프로퍼티가 유효하지 않습니다.");
		}

		// contents에 level가 있는지 확인한다.
		m_sLevel = GsonUtil.getAsString(m_jeContent, "level");
		if (StringUtil.isNullOrEmpty(m_sLevel)) {
			throw new RuntimeException("'level' 프로퍼티가 유효하지 않습니다.");
		}
		
		// contents에 exp가 있는지 확인한다.
		m_sExp = GsonUtil.getAsString(m_jeContent, "exp");
		if (StringUtil.isNullOrEmpty(m_sExp)) {
			throw new RuntimeException("'exp' 프로퍼티가 유효하지 않습니다.");
		}
		
		// contents에 vip가 있는지 확인한다.
		m_sVip = GsonUtil.getAsString(m_jeContent, "vip");
		if (StringUtil.isNullOrEmpty(m_sVip)) {
			throw new RuntimeException("'vip' 프로퍼티가 유효하지 않습니다.");
		}
		
		// contents에 dia가 있는지 확인한다.
		m_sDia = GsonUtil.getAsString(m_jeContent, "dia");
		if (StringUtil.isNullOrEmpty(m_sDia)) {
			throw new RuntimeException("'dia' 프로퍼티가 유효하지 않습니다.");
		}

		// contents에서 userdata를 가져온다. (필수 아님)
		m_sUserData = m_jeContent.has("userdata") ? GsonUtil.getAsString(m_jeContent, "userdata") : null;
	}
	
	static public PlayerInfoHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
