/*
 * Builds request signatures and encoded query or form strings. Each signing method joins the
 * expected parameter names with SEPARATOR, splits them back into a list and sorts it. It then
 * walks the names in that sorted order, appending values and sometimes keys or a secret, and
 * hashes the result with sha1Hex. The map must hold exactly as many entries as there are names, or
 * the method returns empty or null without hashing.
 */
package com.telrazo.tougu.utils;

import com.umeng.commonsdk.statistics.common.MLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestSigner {

	/**
	 * Used both to join and to split names, so a name that itself contains this sequence would be
	 * split into extra names.
	 */
	public static final String SEPARATOR = "@@&&@@&&";

	public static final String UNDERSCORE = "_";

	public static final String UTF8 = "utf-8";

	/**
	 * 
	 * 将String[]按照 separator 进行连接成字符串 返回
	 * 
	 *
	 * @param origin
	 *            待连接的String数组
	 *
	 */
	private static String joinArray(String[] origin) {
		// Returns null, not an empty string, for a null or empty array.
		String result = null;
		if (origin != null && origin.length >= 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < origin.length; i++) {
				if (i == 0) {
					sb.append(origin[i]);
				} else {
					sb.append(SEPARATOR + origin[i]);
				}
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * 
	 * 将List<String>按照 separator 进行连接成字符串 返回
	 * 
	 *
	 * @param origin
	 *            待连接的String列表
	 *
	 */
	private static String joinList(List<String> origin) {
		String result = null;
		if (origin != null && origin.size() >= 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < origin.size(); i++) {
				if (i == 0) {
					sb.append(origin.get(i));
				} else {
					sb.append(SEPARATOR + origin.get(i));
				}
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * 
	 * 将字符串以 @@&&@@&& 进行分割, 然后将生成的子串按系统默认排序进行字典排序, 返回排序后的列表
	 * @param str
	 *            待处理的字符串
	 * @return
	 */
	private static ArrayList<String> splitAndSort(String str) {
		ArrayList<String> l = new ArrayList<String>();
		// split takes a regular expression, but this separator has no special characters, so it
		// splits literally. For example, b@@&&@@&&a sorts to [a, b].
		String[] array = str.split(SEPARATOR);
		for (String i : array)
			l.add(i);
		Collections.sort(l);
		return l;
	}

	public static String sha1Hex(String data) {
		String hex = "";
		// The input is lowercased before hashing, so every signature ignores case in keys, values
		// and secrets alike.
		data = data.toLowerCase();
		try {
			MessageDigest sHA1;
			byte[] digest;
			sHA1 = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			sHA1.update(data.getBytes());
			digest = sHA1.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff turns negative bytes into 0 to 255, and the zero pad keeps two
				// digits per byte, so 0x0a becomes 0a. The result is always 40 hex characters.
				String r = Integer.toHexString(digest[i] & 0xff);
				if (r.length() < 2) {
					sb.append(0);
				}
				sb.append(r);
			}
			hex = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hex;
	}

	/**
	 * 签名, 传入两个参数, 一个是参数名(String数组), 一个是参数与参数值的键值对(Map),
	 * 参数名与Map不一致时返回空字符串
	 * 
	 *
	 * @param paramsMap
	 * @param paramsNames
	 * @return
	 */
	public static String signParams(Map<String, String> paramsMap, String[] paramsNames) {

		String result = "";
		// For example, names {b, a} with the map {a=X, b=Y} hash the string x_y_: values follow
		// the sorted names, each is lowercased and each is followed by an underscore.
		ArrayList<String> params = splitAndSort(joinArray(paramsNames));
		if(paramsMap==null||paramsMap.size()<1||params==null||params.size()<1){
			return result;
		}
		// A map with more or fewer entries than there are names fails here and yields an empty
		// string.
		if(paramsMap.size()!=paramsNames.length){
			MLog.e("com.bst.cbn.network.NetworkHelper", "参数数组的长度与MAP大小不一致...");
			return result;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : params) {
			if (!paramsMap.containsKey(key)) {
				MLog.e("com.bst.cbn.network.NetworkHelper", "传入参数有误, MAP不存在这个KEY: " + key);
				return "";
			} else {
				sb.append(paramsMap.get(key).toLowerCase());
				sb.append(UNDERSCORE);
			}
		}
		return sha1Hex(sb.toString());
	}

	/**
	 * Performs the same steps and returns the same result as signParams.
	 */
	public static String signParamsChecked(Map<String, String> paramsMap, String[] paramsNames) {

		String result = "";
		ArrayList<String> params = splitAndSort(joinArray(paramsNames));
		if(paramsMap==null||paramsMap.size()<1||params==null||params.size()<1){
			return result;
		}
		if(paramsMap.size()!=paramsNames.length){
			MLog.e("com.bst.cbn.network.NetworkHelper", "参数数组的长度与MAP大小不一致...");
			return result;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : params) {
			if (!paramsMap.containsKey(key)) {
				MLog.e("com.bst.cbn.network.NetworkHelper", "传入参数有误, MAP不存在这个KEY: " + key);
				return "";
			} else {
				sb.append(paramsMap.get(key).toLowerCase());
				sb.append(UNDERSCORE);
			}
		}
		return sha1Hex(sb.toString());
	}

	
	/**
	 * 根据固定的key进行加密,返回hash之后的结果
	 *
	 * @param paramsMap
	 * @param paramsNames
	 * @return
	 */
	public static String signWithSecret(Map<String, String> paramsMap,
			String[] paramsNames,String secretkey) {

		// The early exits return null rather than an empty string. Values are appended as in
		// signParams and the secret is added once at the end, giving for example x_y_secret. The
		// whole string, secret included, is then lowercased by sha1Hex.
		String result = null;
		ArrayList<String> params = splitAndSort(joinArray(paramsNames));
		if(paramsMap==null||paramsMap.size()<1||params==null||params.size()<1){
			return result;
		}
		if(paramsMap.size()!=paramsNames.length){
			MLog.e("com.bst.cbn.network.NetworkHelper", "参数数组的长度与MAP大小不一致...");
			return result;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : params) {
				sb.append(paramsMap.get(key).toLowerCase());
				sb.append(UNDERSCORE);
		}
		sb.append(secretkey);
		result=sha1Hex(sb.toString());
		return result;
	}
	/**
	 * URL编码
	 * 
	 *
	 * @param url
	 * @return
	 */
	public static String urlEncode(String url) {
		String result = "";
		try {
			// Applies form encoding in UTF-8: spaces become + and reserved characters become %XX.
			// An empty string is returned if encoding fails.
			result = URLEncoder.encode(url, UTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes each entry as key=value& in the map's iteration order, so the output always ends with
	 * &; for example {a=1} gives a=1&. An unsupported encoding is rethrown as an unchecked
	 * exception.
	 */
	public static byte[] toUrlEncodedBytes(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
		}
	}

	/**
	 * 按照key=Value的形式将String数组的数据转换成String 利于GET 要求 Params数组长度应该是2的倍数
	 * 如果长度是1...很好办, 直接返回吧
	 * 
	 * @param params
	 */

	public static final String buildQuery(String... params) {
		// Even indexes are keys and odd indexes are values, so ("a","1","b","2") gives a=1&b=2.
		// Null entries become empty, and an unpaired trailing key is added without =, so
		// ("a","1","b") gives a=1&b. Nothing is URL-encoded.
		String result = "";
		if (params == null || params.length < 1) {
			return result;
		} else if (params.length == 1) {
			result = nullToEmpty(params[0]);
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.length; i++) {
				if (i % 2 == 0) {
					if (i == 0) {
						sb.append(nullToEmpty(params[i]));
					} else {
						sb.append("&" + nullToEmpty(params[i]));
					}
				} else {
					sb.append("=" + nullToEmpty(params[i]));
				}
			}
			result = sb.toString();
		}
		return result;
	}

	private static final String nullToEmpty(String i) {
		if (i == null)
			return "";
		return i;
	}
	

	/**
	 * 签名, 传入参数名(String数组), 参数与参数值的键值对(Map)以及密钥, 返回签名后的String
	 * 
	 *
	 * @param paramsMap
	 * @param paramsNames
	 * @return
	 */
	public static final String signKeyValuesWithSecret(Map<String, String> paramsMap, String[] paramsNames,String secret) {
		
	
		// Wraps the sorted key-value pairs in the secret on both sides, with no separators. For
		// example, names {b, a} with the map {a=1, b=2} and secret s hash sa1b2s after
		// lowercasing.
		String result = "";
		ArrayList<String> params = splitAndSort(joinArray(paramsNames));
		if(paramsMap==null||paramsMap.size()<1||params==null||params.size()<1){
			return result;
		}
		if(paramsMap.size()!=paramsNames.length){
			MLog.e("com.bst.cbn.network.NetworkHelper", "参数数组的长度与MAP大小不一致...");
			return result;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(secret);
		for (String key : params) {
			sb.append(key);
			sb.append(paramsMap.get(key));
		}
		sb.append(secret);
		String s=sb.toString();
		return result=sha1Hex(s);
	}
}
