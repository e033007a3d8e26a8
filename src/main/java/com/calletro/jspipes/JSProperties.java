/*
 * Holds the names shared between Java and the bundled script: global functions and objects,
 * response JSON keys, console and XMLHttpRequest members, storage names, and appMetadata property
 * keys. These names must match what the script reads and writes, so renaming one changes what the
 * bundle sees.
 */
package com.calletro.jspipes;

public class JSProperties {


    static final String ZAPP_PIPES = "zappPipes";
    static final String ZAPP_PIPES_GETTER = "ZappPipesGetter";
    static final String GET = "get";
    static final String EMPTY_STRING = "";
    static final String CODE = "code";
    /**
     * Key of the response's type object, which holds the same key inside it, as handleResponse
     * reads it.
     */
    static final String TYPE = "calletro:type";
    static final String RESPONSE = "response";
    static final String WINDOW = "window";
    static final String ON_ERROR = "onerror";

    /**
     * Values of that nested type field; parseResponse treats any other value as a feed.
     */
    static final String ENTRY = "entry";
    static final String FEED = "feed";

    static final String GET_LOGIN_TOKEN = "getToken";
    static final String PULL_DATA_FROM_APP = "getAppData";

    static final String CONSOLE = "console";
    static final String DEBUG = "debug";
    static final String INFO = "info";
    static final String ERROR = "error";
    static final String VERBOSE = "verbose";
    static final String LOG = "log";
    static final String WARN = "warn";

    static final String STATUS = "status";
    static final String CALLBACK = "callback";
    static final String OK = "ok";
    static final String RESPONSE_TEXT = "responseText";
    static final String STATUS_TEXT = "statusText";
    static final String READY_STATE = "readyState";
    static final String XML_HTTP_REQUEST = "XMLHttpRequest";

    static final String ON_LOAD = "onload";
    static final String ON_READY_STATE_CHANGE = "onreadystatechange";
    static final String OPEN = "open";
    static final String SEND = "send";
    static final String SET_REQUEST_HEADER = "setRequestHeader";

    static final String LOCAL_STORAGE = "localStorage";
    static final String SESSION_STORAGE = "sessionStorage";

    /**
     * Property names on the appMetadata object returned by getAppData. Several differ from the
     * session keys they are filled from: API_SECRET comes from apiPrivateKey, OS_TYPE from
     * platform, and the locale keys from the language and country fields.
     */
    static final String ACCOUNT_ID = "accountId";
    static final String API_SECRET = "apiSecretKey";
    static final String BUNDLE_ID = "bundleIdentifier";
    static final String OS_TYPE = "os_type";
    static final String PLATFORM = "platform";
    static final String VERSION = "ver";
    static final String UUID = "uuid";
    static final String BROADCASTER_ID = "broadcasterId";
    static final String LANGUAGE_LOCALE = "languageLocale";
    static final String COUNTRY_LOCALE = "countryLocale";
    static final String ADVERTISING_ID = "advertisingIdentifier";
    static final String DEVICE_TYPE = "deviceType";
    static final String DEVICE_WIDTH = "deviceWidth";
    static final String DEVICE_HEIGHT = "deviceHeight";
    static final String LOGIN_TOKEN = "loginToken";
    static final String PLUGIN_CONFIGURATIONS = "pluginConfigurations";
}
