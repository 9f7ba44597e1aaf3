/*
 * Typed accessors over Gson elements that throw IllegalStateException on a kind mismatch instead
 * of converting. The single-element overloads check the element's kind. The name-based overloads
 * look the key up, throw if it is absent, then delegate to the matching single-element check.
 */
package com.solmelin.flyff.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * google gson 라이브러리 유틸리티
 */
public class GsonUtil {

	public static JsonObject getAsJsonObject(JsonElement je) {
		// A JSON null maps to a Java null for objects, arrays and strings, and any other
		// non-object kind throws.
		if (je.isJsonNull())
			return null;
		if (!je.isJsonObject())
			throw new IllegalStateException("JsonElement 인스턴스가 JsonObject형식이 아닙니다.");
		return je.getAsJsonObject();
	}

	public static JsonArray getAsJsonArray(JsonElement je) {
		if (je.isJsonNull())
			return null;
		if (!je.isJsonArray())
			throw new IllegalStateException("JsonElement 인스턴스가 JsonArray형식이 아닙니다.");
		return je.getAsJsonArray();
	}

	public static boolean getAsBoolean(JsonElement je) {
		// Booleans and numbers have no null case: a JSON null fails the primitive check and
		// throws.
		if (!(je.isJsonPrimitive() && ((JsonPrimitive)je).isBoolean()))
			throw new IllegalStateException("JsonElement 인스턴스가 Boolean형식이 아닙니다.");
		return je.getAsBoolean();
	}

	public static Number getAsNumber(JsonElement je) {
		if (!(je.isJsonPrimitive() && ((JsonPrimitive)je).isNumber()))
			throw new IllegalStateException("JsonElement 인스턴스가 Number형식이 아닙니다.");
		return je.getAsNumber();
	}

	public static String getAsString(JsonElement je) {
		if (je.isJsonNull())
			return null;
		// Number and boolean primitives are rejected rather than rendered as text, e.g. {"token":
		// 5} throws instead of returning "5".
		if (!(je.isJsonPrimitive() && ((JsonPrimitive)je).isString()))
			throw new IllegalStateException("JsonElement 인스턴스가 String형식이 아닙니다.");
		return je.getAsString();
	}

	public static JsonObject getAsJsonObject(JsonObject je, String sName) {
		// An absent key throws here, while a key present with JSON null passes through, e.g.
		// {"token": null} yields null from getAsString.
		JsonElement jeProperty = je.get(sName);
		if (jeProperty == null)
			throw new IllegalStateException("key '" + sName + "'가 존재하지 않습니다.");
		return getAsJsonObject(jeProperty);
	}

	public static JsonArray getAsJsonArray(JsonObject je, String sName) {
		JsonElement jeProperty = je.get(sName);
		if (jeProperty == null)
			throw new IllegalStateException("key '" + sName + "'가 존재하지 않습니다.");
		return getAsJsonArray(jeProperty);
	}

	public static boolean getAsBoolean(JsonObject je, String sName) {
		JsonElement jeProperty = je.get(sName);
		if (jeProperty == null)
			throw new IllegalStateException("key '" + sName + "'가 존재하지 않습니다.");
		return getAsBoolean(jeProperty);
	}

	public static Number getAsNumber(JsonObject je, String sName) {
		JsonElement jeProperty = je.get(sName);
		if (jeProperty == null)
			throw new IllegalStateException("key '" + sName + "'가 존재하지 않습니다.");
		return getAsNumber(jeProperty);
	}

	public static String getAsString(JsonObject je, String sName) {
		JsonElement jeProperty = je.get(sName);
		if (jeProperty == null)
			throw new IllegalStateException("key '" + sName + "'가 존재하지 않습니다.");
		return getAsString(jeProperty);
	}
}
