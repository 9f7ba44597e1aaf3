/*
 * Answers every request at once with "isVisibleFriend" set to true and makes no platform call. The
 * instance sits in s_currentHandler only between process and onFinished.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.api.CommandHandler;
import com.google.gson.JsonObject;

public class IsVisibleFriendHandler extends CommandHandler {
	static private IsVisibleFriendHandler s_currentHandler = null;

	@Override
	protected void process() {
		s_currentHandler = this;
		
		// 응답 JSON 생성
		JsonObject res = createResponse();
		// The value is constant, so callers always receive true from this handler.
		res.addProperty("isVisibleFriend", true);
	
		// 응답 JSON을 보내고 이 커맨드를 끝낸다.
		finish(res);
	}
	
	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}
	
	static public IsVisibleFriendHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
