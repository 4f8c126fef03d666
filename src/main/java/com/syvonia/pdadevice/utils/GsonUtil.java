/*
 * Wraps one shared Gson instance whose only customisation is a lenient java.util.Date reader, and
 * exposes thin parse and serialise helpers over it. Dates may arrive as JSON numbers, as date-time
 * strings in several layouts, or as numeric strings. Anything unreadable becomes a null field
 * rather than failing the whole parse.
 */
package com.syvonia.pdadevice.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.syvonia.pdadevice.bean.T_detail;
import com.syvonia.pdadevice.bean.T_head;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * gson 解析
 */
public class GsonUtil {
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				@Override
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
					if (json == null || json.isJsonNull()) return null;
					try {
						if (json.isJsonPrimitive()) {
							if (json.getAsJsonPrimitive().isNumber()) {
								// A positive value below 10^12 is taken as seconds and scaled to
								// milliseconds, so 5 becomes 5000 ms; larger values, zero and
								// negatives pass through unchanged.
								long value = json.getAsLong();
								// 兼容秒级时间戳
								if (value > 0 && value < 1_000_000_000_000L) value *= 1000L;
								return new Date(value);
							}
							if (json.getAsJsonPrimitive().isString()) {
								String raw = json.getAsString();
								if (raw == null || raw.isEmpty()) return null;
								// Tried in array order and the first successful parse wins;
								// SimpleDateFormat accepts a matching prefix, so order decides
								// which layout applies. Creating the formatters on each call keeps
								// them unshared between threads.
								SimpleDateFormat[] fmts = new SimpleDateFormat[]{
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA),
									new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA),
									new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.CHINA),
									new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA),
									new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
								};
								for (SimpleDateFormat f : fmts) {
									try { return f.parse(raw); } catch (ParseException ignored) {}
								}
								// Numeric strings fail every layout and land here, with the same
								// seconds-to-milliseconds rule as JSON numbers.
								try {
									long v = Long.parseLong(raw.trim());
									if (v > 0 && v < 1_000_000_000_000L) v *= 1000L;
									return new Date(v);
								} catch (NumberFormatException ignored) {}
							}
						}
					} catch (Exception ignored) {}
					// Reached for booleans, arrays, objects, blank or unparseable strings, and any
					// exception swallowed above.
					return null;
				}
			})
			.create();

	public static <T> T jsonToBean(String result, Class<T> clazz) {
		return GSON.fromJson(result, clazz);
	}

	public static String toJson(T_head result) {
		return GSON.toJson(result);
	}

	public static String toJson(List<T_detail> result) {
		return GSON.toJson(result);
	}

	public static <T> String toJson(Map<String, Object> result) {
		return GSON.toJson(result);
	}

}
