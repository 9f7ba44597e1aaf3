package com.solmelin.flyff.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 범용 유틸리티
 * 
 */
public class Util {

	/**
	 * {@link Throwable#printStackTrace} 출력문자열 추출
	 * 
	 * @param t Throwable 객체
	 * @return {@link Throwable#printStackTrace} 출력문자열
	 */
	public static String getStackTrace(Throwable t) {
		// A null throwable returns null, not an empty string.
		if (t == null)
			return null;
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * 해당 exception에 대한 상세 정보 추출
	 * 
	 * @return Exception 상세 정보
	 */
	public static String toString(Throwable throwable) {
		// Stays null when throwable is null.
		String sMsg = null;
		if (throwable != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(getStackTrace(throwable));
			// Only the immediate cause gets its own full trace appended. Deeper causes appear only
			// within printStackTrace's own output.
			if (throwable.getCause() != null) {
				sb.append('\n');
				sb.append(getStackTrace(throwable.getCause()));
			}
			sMsg = sb.toString();
		}
		return sMsg;
	}
}
