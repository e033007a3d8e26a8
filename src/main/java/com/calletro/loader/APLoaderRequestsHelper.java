/*
 * Builds the signed parameter set that loader requests send, plus helpers for query strings and
 * for the server host. `signRequestParams` merges the caller's parameters with device and app
 * fields under `api[...]` keys in a sorted map. It serializes the map without encoding, wraps that
 * string with the configured private key and the caller's key part, and adds the MD5 of the result
 * as `api[sig]`. The remaining methods format values or derive the URI scheme and authority from
 * the host base URL.
 */
package com.calletro.loader;

import android.net.Uri;

import com.calletro.crypto.CryptoUtil;
import com.calletro.app.CustomApplication;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.loader.json.APLoader;
import com.calletro.loader.json.APVodItemLoader;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.server.ServerUtil;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class APLoaderRequestsHelper {

    /**
     * The TreeMap sorts keys, so the signed string has a fixed order. Caller entries with the same
     * `api[...]` names are overwritten by the fields added here.
     */
    public static Map<String, String> signRequestParams(String realPrivateKeyPartA,
                                                        Map<String, String> params, APLoader loader) {
        final String ver = "1.2";
        SortedMap<String, String> allParams = new TreeMap<>();
        if (params != null) {
            allParams.putAll(params);
        }
        // Seconds since the epoch, cast to int.
        int timeStamp = (int) (new Date().getTime() / 1000);
        String sigTimestamp = String.valueOf(timeStamp);
        allParams.put(prepareAPIKey("timestamp"), sigTimestamp);
        allParams.put(prepareAPIKey("ver"), ver);
        allParams.put(prepareAPIKey("udid"), OSUtil.getDeviceIdentifier(CustomApplication.getAppContext()));
        allParams.put(prepareAPIKey("uuid"), UUIDUtil.getUUID(CustomApplication.getAppContext()));
        allParams.put(prepareAPIKey("bundle"), OSUtil.getBundleId());
        allParams.put(prepareAPIKey("bver"), manipulateVersionName(OSUtil.getAppVersion(CustomApplication.getAppContext())));
        allParams.put(prepareAPIKey("os_type"), "android");
        allParams.put(prepareAPIKey("os_version"), manipulateOSApiVersion(loader, OSUtil.getAPIVersion()));
        allParams.put(prepareAPIKey("device_model"), OSUtil.getDeviceModel());
        allParams.put(prepareAPIKey("store"), getStoreValue());
        // The signed string is the key property, then `realPrivateKeyPartA`, then the sorted
        // "k=v&..." string, then the key property again. `api[sig]` is added only after hashing,
        // so it is not part of what it signs.
        StringBuilder sigBuilder = new StringBuilder(AppData.getProperty("apiPrivateKey")).
                append(realPrivateKeyPartA).
                append(prepareUrlParamsWithoutEncoding(allParams)).
                append(AppData.getProperty("apiPrivateKey"));
        String mdd5SigValue = CryptoUtil.md5(sigBuilder.toString());
        allParams.put(prepareAPIKey("sig"), mdd5SigValue);
        return allParams;
    }

    /**
     * For example, "udid" becomes "api[udid]".
     */
    public static String prepareAPIKey(String key) {
        return "api[" + key + "]";
    }

    /**
     * Removes "_debug" anywhere in the name and trims, so "2.3_debug " becomes "2.3"; null stays
     * null.
     */
    private static String manipulateVersionName(String versionName) {
        String manVersionName = versionName;
        if (versionName != null) {
            manVersionName = versionName.replace("_debug", "");
            manVersionName = manVersionName.trim();
        }
        return manVersionName;
    }

    /**
     * Prepares url params WITHOUT encoding
     */
    public static String prepareUrlParamsWithoutEncoding(Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        if (params != null) {
            int index = 0;
            for (String key : params.keySet()) {
                if (index > 0) {
                    stringBuffer.append("&");
                }
                String value = params.get(key);
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(value);
                index++;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * `Uri.Builder` encodes each pair and produces "?a=1&b=2". The leading "?" is replaced to give
     * "&a=1&b=2", ready to append to an existing query.
     */
    public static String prepareUrlParams(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        return builder.build().toString().replace("?", "&");
    }

    /**
     * Only for a VOD item loader with `force_vod_mp4_stream` set and API level 11 or higher, the
     * level is sent negated: 28 becomes "-28".
     */
    private static String manipulateOSApiVersion(APLoader loader, int v) {
        String version = "" + v;
        if(isLoaderInstanceOfVodItemLoader(loader) && isForceVODMP4StreamEnabled() && v >= 11) {
            version = "" + v * -1;
        }
        return version;
    }

    private static boolean isForceVODMP4StreamEnabled() {
        return Boolean.parseBoolean(AppData.getProperty("force_vod_mp4_stream"));
    }

    private static boolean isLoaderInstanceOfVodItemLoader(APLoader loader) {
        return loader!=null && loader instanceof APVodItemLoader;
    }

    public static String getStoreValue() {
        return AppData.getApplicationStore().name();
    }


    /**
     * Removes the scheme prefix and every "/" from the base URL, so any path segments are joined
     * onto the host.
     */
    public static String getUriAuthority() {
        return ServerUtil.getHostBaseUrl().replace("http://","").replace("https://", "").replace("/", "");
    }

    public static String getUriScheme() {
        return ServerUtil.getHostBaseUrl().startsWith("https://") ? "https" : "http";
    }
}
