package com.solmelin.flyff.util;

/**
 * 예외 메시지 생성 유틸리티
 * 
 */
public class ThrowableMessage {

	/**
	 * 인수가 Null일때 예외 메시지 생성.
	 * 
	 * @param sName 인수명
	 */
	public static String argumentNull(String sName) {
		// Only builds the message text; the caller throws. A null sName is printed as 'null'.
		return "인수 '" + sName + "'는 Null일 수 없습니다.";
	}

	/**
	 * 인수가 Null또는 빈 문자열일때 예외 메시지 생성.
	 * 
	 * @param sName 인수명
	 */
	public static String argumentNullOrEmpty(String sName) {
		return "인수 '" + sName + "'는 Null 또는 빈문자열일 수 없습니다.";
	}
}
