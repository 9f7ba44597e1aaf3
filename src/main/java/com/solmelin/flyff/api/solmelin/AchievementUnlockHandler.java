/*
 * Asks the platform API to unlock the achievement named in the request, then answers at once with
 * a plain success response without waiting for any result. parse reads and checks achievementId
 * before process uses it. process publishes the instance through the static s_currentHandler, and
 * onFinished clears it again.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.solmelin.flyff.util.LogUtil;
import com.solmelin.flyff.util.StringUtil;
import com.google.gson.JsonObject;

public class AchievementUnlockHandler extends CommandHandler {
	static private AchievementUnlockHandler s_currentHandler = null;
	private String m_sAchievementId = null;
	
	@Override
	protected void process() {
		// No result of the unlock call is examined, so the command reports success whatever the
		// unlock outcome.
		SolmelinProxy.iloveapi.achievementUnlock(ApiClient.getInstance().getActivity(), m_sAchievementId);
		s_currentHandler = this;
		onSuccess();	
	}

	private void onSuccess() {
		LogUtil.d(getClass().getName() + ".onTogglePushSuccess");
		
		// 응답 JSON 생성
		JsonObject res = createResponse();
	
		// 응답 JSON을 보내고 이 커맨드를 끝낸다.
		finish(res);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	@Override
	protected void parse() {
		
		// contents에 achievementId가 있는지 확인한다.
		m_sAchievementId = GsonUtil.getAsString(m_jeContent, "achievementId");
		// A null or empty id throws here and stops parsing, so no unlock is attempted with a
		// missing id.
		if (StringUtil.isNullOrEmpty(m_sAchievementId)) {
			throw new RuntimeException("'achievementId' 프로퍼티가 유효하지 않습니다.");
		}

	}
	
	static public AchievementUnlockHandler getCurrentHandler() {
		return s_currentHandler;
	}

}
