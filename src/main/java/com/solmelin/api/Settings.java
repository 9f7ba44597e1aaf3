/*
 * Holds the SDK's process-wide configuration and session state in static fields with static
 * get/set pairs, so one class can read what another stored without passing an instance around.
 * Values arrive through the setters, and clear() returns a large subset of them to their declared
 * defaults. A few readers add logic: the product id, name and price lookups choose between a
 * per-code JSON object and two position-indexed JSON arrays depending on Ilovegame.m_bNewCharge,
 * and the link-info helpers keep a JSON array of entries keyed by "type". Many JSON getters create
 * an empty object or array on first read, so their callers get a non-null value. There is no
 * locking, so callers on different threads have to order their own access.
 */
package com.solmelin.api;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Application, but every field and method is static, so the values belong to the class for
 * the life of the process and not to any Application instance.
 */
public final class Settings extends Application {

    // 셋팅
    private static String _username = "";
    /**
     * _kakaoid and the later _kakao_id are separate fields with separate accessors; clear()
     * empties both.
     */
    private static String _kakaoid = "";
    private static String _user_id = "";
    private static int _icon = 0;
    private static String _appname = "";
    private static String _serverid = "";
    private static String _productId = "";
    /**
     * _token is not reset by clear(), so get_token() still returns a token stored before a reset.
     */
    private static String _token = "";
    /**
     * A boxed Boolean, so set_islogin(null) stores null, and a caller that unboxes get_islogin()
     * would then get a NullPointerException.
     */
    private static Boolean _islogin = false;
    /**
     * clear() assigns these same literals to _baseUrl and _apikey again, so a changed default has
     * to be made in both places for a cleared state to equal a fresh one.
     */
    private static String _baseUrl = "https://api.m.sample.example/mobile";
    private static String _apikey = "YOUR_API_KEY";
    private static String _sender_id = "";
    /**
     * _language starts as "kr", and clear() restores "kr" instead of emptying it.
     */
    private static String _language = "kr";


    /**
     * The fields from _device_id through _deviceos are not touched by clear(), so their values
     * survive a reset.
     */
    private static String _device_id = "";
    private static String _advertising_id = "";
    private static String _version = "";
    private static String _devicename = "";
    private static String _deviceos = "";
    /**
     * _order_id, unlike the device fields just above, is emptied by clear().
     */
    private static String _order_id = "";

    /**
     * _private_key is kept across clear(), while _app_public_key and the _bind_username,
     * _bind_password and _bind_email values are emptied.
     */
    private static String _private_key = "";
    private static String _app_public_key = "";
    private static  String _bind_username = "";
    private static  String _bind_password = "";
    private static  String _bind_email = "";
    /**
     * _bind_type starts at "1" and clear() does not touch it, so the last value given to
     * set_bind_type is kept across a reset.
     */
    private static  String _bind_type = "1";

    private static String _channelkey = "";
    private static String _store_id = "";
	private static String _giftusername = "";
    /**
     * _store, _group_id and _logintype default to 1 and _game_id to 0; clear() restores these same
     * values, not 0 across the board.
     */
    private static int _store = 1;
    private static int _game_id = 0;
    private static int _group_id = 1;
    private static int _logintype = 1;
    /**
     * Both flags start false and clear() sets both back to false, so is_sdkinit() reports false
     * after a reset until set_sdkinit(true) is called again.
     */
    private static boolean _messageblocked = false;
	private static boolean _sdkinit = false;

    // 인앱결제 정보
    private static JSONArray _productLists = null;
    /**
     * Maps a product code to an object whose "pd_id", "im_name" and "im_price" values are read by
     * the per-code lookups when Ilovegame.m_bNewCharge is set. When the flag is off, _productLists
     * and _priceLists are used instead and read by position.
     */
    private static JSONObject _inappProducts = null;
    private static String _inappkey = "";
    private static String _appcode = "";
    private static String _homepagesite = "";
    private static String _ticketsite = "";
    private static String _introsite = "";
    /**
     * An int next to the _introsite string; clear() sets it to 0.
     */
    private static int _introsite_count = 0;
    private static String _eventsite = "";
    private static String _helpsite = "";
    private static String _rulesite = "";
    /**
     * _agreementsite and _pushsite are not reset by clear(), unlike the other site strings around
     * them.
     */
    private static String _agreementsite = "";
    private static String _pushsite = "";
    /**
     * May be null before the first set_surveysite call and after clear(), but set_surveysite
     * itself never stores null.
     */
    private static JSONArray _surveysite = null;
    private static String _privacysite = "";
    private static String _useragree = "";
    /**
     * Read by position in get_priceLists(String), using the same kind of code-to-index table as
     * get_productLists(String), so for a given code both arrays are normally read at the same
     * position.
     */
    private static JSONArray _priceLists = null;

    private static String _tnkad = "";
    private static String _tnk_cross = "";
    /**
     * _toast_cross is the one field in this group that clear() leaves as it is.
     */
    private static String _toast_cross = "";
    private static String _cashslide = "";
    private static String _cashslide_login = "";
    private static String _toast_appid = "";
    private static String _toast_companyid = "";
    //kakao
    private static String _kakao_id = "";
    private static String _kakao_secret = "";
    private static String _kakao_prevkey = "";
    private static String _kakao_redirect = "";
    private static String _kakao_executeurl = "";
    private static String _kakao_templateid = "";
    private static String _kakao_invite_templateid = "";
    private static String _kakao_attack_templateid = "";
    private static String _nickname = "";
    private static String _sdkversion = "";

    /**
     * _updatecheck starts as "N", and clear() returns it to "N" rather than to "".
     */
    private static String _updatecheck = "N";
    private static String _releaseversion = "";
    private static String _appid = "";
    private static String _google_analytics = "";
    /**
     * An int, reset to 0 by clear().
     */
    private static int _version_code = 0;
    private static String _packagename = "";
    private static String _profileimageurl = "";
    private static String _hashedtoken = "";
    private static String _moresite = "";
    private static String _imageurlsite = "";
    private static String _referrer = "";
    /**
     * The four global list arrays start as null. Their getters replace null with an empty array on
     * first read, and both clear() and clean_friend_data() set them back to null.
     */
    private static JSONArray _global_friendlists = null;
    private static JSONArray _global_invitelists = null;
    private static JSONArray _global_ignoreinvitelists = null;
    private static JSONArray _global_giftlists = null;
    /**
     * _message_invite is created empty on first read by its getter, while _message_gift has no
     * such fallback and can be returned as null.
     */
    private static JSONObject _message_invite = null;
    private static JSONObject _message_gift = null;
    private static String _client_id = "";
    private static String _secret_key = "";

    /**
     * These counts are set from outside and zeroed both by clear() and by clean_friend_data().
     */
    private static int _recv_gift_count = 0;
    private static int _send_gift_count = 0;
    private static int _invite_count = 0;
    private static String _namespace = "";

    /**
     * _debugable is not reset by clear().
     */
    private static boolean _debugable = false;

    /**
     * Defaults to null rather than "", and clear() also sets it to null, so callers of
     * get_serverlist() must handle null.
     */
    private static String _server_list = null;

    /**
     * Keeps the most recent handler given to set_lastHandler; clear() does not drop it.
     */
    private static ILoveResponseHandler _lastHandler = null;
    
    /**
     * Starts as "" and clear() restores "", but clean_friend_data() stores null here, so its
     * getter may return either.
     */
    private static String _gameFriend_data_md5 = "";

    private static String _OpenKakaoButton = "";
    private static String _OpenKakaoContent = "";
    private static String _OpenKakaoImgUrl = "";

    private static String _band_user_key = "";
    private static String _band_name = "";

    private static String _email = "";
    private static String _simpleId = "";
    private static String _simplePassword = "";
    
    /**
     * _packageItemList is not reset by clear(), whereas _recommandGameList below is.
     */
    private static String _packageItemList = "";
    private static String _recommandGameList = "";

    private static String _raygunApiKey = "";
    
    private static String _hackAppPackageList = "";

    /**
     * Boxed Booleans; clear() resets _isVisibleGameMore and _isVisibleAgreePopup to false but
     * leaves _isVisibleGameAd unchanged.
     */
    private static Boolean _isVisibleGameMore = false;
    private static Boolean _isVisibleGameAd = false;
    private static Boolean _isVisibleAgreePopup = false;
    
    /**
     * _naver_signature_key is not reset by clear().
     */
    private static String _naver_signature_key = "";

    /**
     * Holds objects of the form {"type": ..., "login": ...}; get_link_info, insert_link_info and
     * remove_sso_info find entries by their "type" value. clear() sets it to null.
     */
    private static JSONArray _link_info = null;

    private static int _userLevel = 0;

    private static Boolean _isUseGooglePlayService = false;

    /**
     * Stores the caller's List reference itself and hands the same reference back; clear() sets it
     * to null.
     */
    private static List<String> _facebookPermission = null;

    private static String _useAdbrix = "";
    private static String _adbrixCrossKey = "";
    private static String _adbrixPopupKey = "";

    private static String _useAppsFlyer = "";
    private static String _appsFlyerAppId = "";

    /**
     * _linkingmsg, _social_landing_url, _reviews, _adwords, _s3data, _webview_config,
     * _linking_info and the two menu objects are each created empty on first read by their
     * getters. Of these, clear() resets only _social_landing_url and _reviews, to null.
     */
    private static JSONObject _linkingmsg = null;

    private static JSONObject _social_landing_url = null;
    
    private static JSONObject _reviews = null;
    
    private static JSONObject _adwords = null;

    private static JSONObject _s3data = null;
    
    private static JSONObject _webview_config = null;

    /**
     * clear() empties every device-profile string from _deviceCountry through _mnc.
     */
    private static String _deviceCountry = "";
    private static String _deviceLanguage = "";
    private static String _deviceNetworkType = "";
    private static String _deviceNetworkCarrier = "";
    private static String _deviceDisplaySize = "";
    private static String _installStore = "";
    /**
     * _isEmul and _isRooting are strings, not booleans, so they hold whatever text the setter's
     * caller supplies.
     */
    private static String _isEmul = "";
    private static String _isRooting = "";
    private static String _totalRamSize = "";
    private static String _availRamSize = "";
    private static String _internalStoreageSize = "";
    private static String _externalStoreageSize = "";
    private static String _deviceType = "";
    private static String _utcOffset = "";
    private static String _mcc = "";
    private static String _mnc = "";

    /**
     * clear() leaves both Adjust fields in place. getAdjustData() has no empty fallback and
     * returns null until setAdjustData is called.
     */
    private static String _adjustAppToken = "";
    private static JSONObject _adjustData = null;

    private static JSONObject _linking_info = null;

    /**
     * _realtimeToken is the last field that clear() resets, to "".
     */
    private static String _realtimeToken = "";

    /**
     * A primitive flag that clear() leaves unchanged.
     */
    private static boolean _isUseAppguard = false;

    private static JSONObject _menusEvent = null;
    private static JSONObject _menusHelp = null;

    /**
     * Resets session and configuration fields to their declared defaults: strings mostly to "",
     * ints to 0 or 1, flags to false and JSON holders to null. It does not cover every field; for
     * example _token, the device ids, _private_key, _bind_type, _debugable, _lastHandler and the
     * lazily created objects such as _adwords keep their values, so code that needs a full reset
     * must clear those separately. The global lists, _message_invite, _social_landing_url and
     * _reviews are nulled here, so their getters hand out fresh empty instances afterwards.
     */
    public static void clear() {
        _username = "";
        _kakaoid = "";
        _user_id = "";
        _icon = 0;
        _appname = "";
        _serverid = "";
        _productId = "";
        _islogin = false;
        // Must stay equal to the initializer of _baseUrl, and likewise for _apikey below, or a
        // cleared state would differ from a fresh one.
        _baseUrl = "https://api.m.sample.example/mobile";
        _apikey = "YOUR_API_KEY";
        _sender_id = "";
        _language = "kr";

        _order_id = "";

        _app_public_key = "";
        _bind_username = "";
        _bind_password = "";
        _bind_email = "";
        _channelkey = "";
        _store_id = "";
        _giftusername = "";
        _store = 1;
        _game_id = 0;
        _group_id = 1;
        _logintype = 1;
        _messageblocked = false;
		_sdkinit = false;

        // 인앱결제 정보
        _productLists = null;
        _inappProducts = null;
        _inappkey = "";
        _appcode = "";
        _homepagesite = "";
        _ticketsite = "";
        _introsite = "";
        _introsite_count = 0;
        _eventsite = "";
        _helpsite = "";
        _rulesite = "";
        _surveysite = null;
        _privacysite = "";
        _useragree = "";
        _priceLists = null;

        _tnkad = "";
        _tnk_cross = "";
        _cashslide = "";
        _cashslide_login = "";
        _toast_appid = "";
        _toast_companyid = "";
        //kakao
        _kakao_id = "";
        _kakao_secret = "";
        _kakao_prevkey = "";
        _kakao_redirect = "";
        _kakao_executeurl = "";
        _kakao_templateid = "";
        _kakao_invite_templateid = "";
        _kakao_attack_templateid = "";
        _nickname = "";
        _sdkversion = "";

        _updatecheck = "N";
        _releaseversion = "";
        _appid = "";
        _google_analytics = "";
        _version_code = 0;
        _packagename = "";
        _profileimageurl = "";
        _hashedtoken = "";
        _moresite = "";
        _imageurlsite = "";
        _referrer = "";
        _global_friendlists = null;
        _global_invitelists = null;
        _global_ignoreinvitelists = null;
        _global_giftlists = null;
        _message_invite = null;
        _message_gift = null;
        _client_id = "";
        _secret_key = "";

        _recv_gift_count = 0;
        _send_gift_count = 0;
        _invite_count = 0;
        _namespace = "";

        _server_list = null;

	    _gameFriend_data_md5 = "";

        _OpenKakaoButton = "";
        _OpenKakaoContent = "";
        _OpenKakaoImgUrl = "";

        _band_user_key = "";
        _band_name = "";

        _email = "";
        _simpleId = "";
        _simplePassword = "";

        _recommandGameList = "";

        _raygunApiKey = "";

        _hackAppPackageList = "";

        _isVisibleGameMore = false;
        _isVisibleAgreePopup = false;
        _userLevel = 0;
        _link_info = null;

        _isUseGooglePlayService = false;

        _facebookPermission = null;

        _useAdbrix = "";
        _adbrixCrossKey = "";
        _adbrixPopupKey = "";

        _useAppsFlyer = "";
        _appsFlyerAppId = "";

        _social_landing_url = null;
        _reviews = null;

        _deviceCountry = "";
        _deviceLanguage = "";
        _deviceNetworkType = "";
        _deviceNetworkCarrier = "";
        _deviceDisplaySize = "";
        _installStore = "";
        _isEmul = "";
        _isRooting = "";
        _totalRamSize = "";
        _availRamSize  = "";
        _internalStoreageSize = "";
        _externalStoreageSize = "";
        _deviceType = "";
        _utcOffset = "";
        _mcc = "";
        _mnc = "";

        _realtimeToken = "";
    }

    public static String get_mnc() {
        return _mnc;
    }

    public static void set_mnc(String mnc) {
        _mnc = mnc;
    }

    public static String get_mcc() {
        return _mcc;
    }

    public static void set_mcc(String mcc) {
        _mcc = mcc;
    }

    public static String get_utcOffset() {
        return _utcOffset;
    }

    public static void set_utcOffset(String utcOffset) {
        _utcOffset = utcOffset;
    }

    public static String get_deviceType() {
        return _deviceType;
    }

    public static void set_deviceType(String deviceType) {
        _deviceType = deviceType;
    }

    public static String get_externalStoreageSize() {
        return _externalStoreageSize;
    }

    public static void set_externalStoreageSize(String externalStoreageSize) {
        _externalStoreageSize = externalStoreageSize;
    }

    public static String get_internalStoreageSize() {
        return _internalStoreageSize;
    }

    public static void set_internalStoreageSize(String internalStoreageSize) {
        _internalStoreageSize = internalStoreageSize;
    }

    public static String get_totalRamSize() {
        return _totalRamSize;
    }

    public static void set_totalRamSize(String totalRamSize) {
        _totalRamSize = totalRamSize;
    }

    public static String get_availableRamSize() {
        return _availRamSize;
    }

    public static void set_availableRamSize(String availRamSize) {
        _availRamSize = availRamSize;
    }

    public static String get_isRooting() {
        return _isRooting;
    }

    public static void set_isRooting(String isRooting) {
        _isRooting = isRooting;
    }

    public static String get_isEmul() {
        return _isEmul;
    }

    public static void set_isEmul(String isEmul) {
        _isEmul = isEmul;
    }

    public static String get_installStore() {
        return _installStore;
    }

    public static void set_installStore(String installStore) {
        _installStore = installStore;
    }

    public static String get_deviceDisplaySize() {
        return _deviceDisplaySize;
    }

    public static void set_deviceDisplaySize(String deviceDisplaySize) {
        _deviceDisplaySize = deviceDisplaySize;
    }

    public static String get_deviceNetworkCarrier() {
        return _deviceNetworkCarrier;
    }

    public static void set_deviceNetworkCarrier(String deviceNetworkCarrier) {
        _deviceNetworkCarrier = deviceNetworkCarrier;
    }

    public static String get_deviceNetworkType() {
        return _deviceNetworkType;
    }

    public static void set_deviceNetworkType(String deviceNetworkType) {
        _deviceNetworkType = deviceNetworkType;
    }

    public static String get_deviceCountry() {
        return _deviceCountry;
    }

    /**
     * The parameter shadows the static field, so the class-qualified name is what makes this an
     * assignment to the field rather than to the parameter; the other setters written this way
     * rely on the same rule.
     */
    public static void set_deviceCountry(String _deviceCountry) {
        Settings._deviceCountry = _deviceCountry;
    }

    public static String get_deviceLanguage() {
        return _deviceLanguage;
    }

    public static void set_deviceLanguage(String _deviceLanguage) {
        Settings._deviceLanguage = _deviceLanguage;
    }

    public static String get_email() {
        return _email;
    }

    public static void set_email(String _email) {
        Settings._email = _email;
    }

    public static String get_simpleId() {
        return _simpleId;
    }

    public static void set_simpleId(String _id) {
        Settings._simpleId = _id;
    }

    public static String get_simplePassword() {
        return _simplePassword;
    }

    public static void set_simplePassword(String _password) {
        Settings._simplePassword = _password;
    }

    public static String get_kakao_prevkey() {
        return _kakao_prevkey;
    }

    public static void set_kakao_prevkey(String _kakao_prevkey) {
        Settings._kakao_prevkey = _kakao_prevkey;
    }

    public static String get_kakao_redirect() {
        return _kakao_redirect;
    }

    public static void set_kakao_redirect(String _kakao_redirect) {
        Settings._kakao_redirect = _kakao_redirect;
    }

    public static String get_kakao_secret() {
        return _kakao_secret;
    }

    public static void set_kakao_secret(String _kakao_secret) {
        Settings._kakao_secret = _kakao_secret;
    }

	public static String get_kakao_id() {
        return _kakao_id;
    }

    public static void set_kakao_id(String _kakao_id) {
        Settings._kakao_id = _kakao_id;
    }

    public static String get_username() {
        return _username;
    }

    public static void set_username(String _username) {
        Settings._username = _username;
    }

    public static String get_kakaoid() {
        return _kakaoid;
    }

    public static void set_kakaoid(String _kakaoid) {
        Settings._kakaoid = _kakaoid;
    }

    public static int get_icon() {
        return _icon;
    }

    public static void set_icon(int _icon) {
        Settings._icon = _icon;
    }

    public static String get_appname() {
        return _appname;
    }

    public static void set_appname(String _appname) {
        Settings._appname = _appname;
    }

    public static String get_serverid() {
        return _serverid;
    }

    public static void set_serverid(String _serverid) {
        Settings._serverid = _serverid;
    }

    public static String get_productId() {
        return _productId;
    }

    public static void set_productId(String _productId) {
        Settings._productId = _productId;
    }

    public static String get_token() {
        return _token;
    }

    public static void set_token(String _token) {
        Settings._token = _token;
    }

    public static Boolean get_islogin() {
        return _islogin;
    }

    /**
     * Stores the boxed value as given, null included.
     */
    public static void set_islogin(Boolean _islogin) {
        Settings._islogin = _islogin;
    }

    public static String get_baseUrl() {
        return _baseUrl;
    }

    /**
     * The new base URL holds until the next call or until clear() restores the initializer's
     * literal.
     */
    public static void set_baseUrl(String _baseUrl) {
        Settings._baseUrl = _baseUrl;
    }

    public static String get_apikey() {
        return _apikey;
    }

    public static void set_apikey(String _apikey) {
        Settings._apikey = _apikey;
    }

    public static String get_sender_id() {
        return _sender_id;
    }

    public static void set_sender_id(String _sender_id) {
        Settings._sender_id = _sender_id;
    }

    public static String get_advertising_id() {
        return _advertising_id;
    }

    public static void set_advertising_id(String _advertising_id) {
        Settings._advertising_id = _advertising_id;
    }

    public static String get_version() {
        return _version;
    }

    public static void set_version(String _version) {
        Settings._version = _version;
    }

    public static String get_devicename() {
        return _devicename;
    }

    public static void set_devicename(String _devicename) {
        Settings._devicename = _devicename;
    }

    public static String get_deviceos() {
        return _deviceos;
    }

    public static void set_deviceos(String _deviceos) {
        Settings._deviceos = _deviceos;
    }

    public static String get_order_id() {
        return _order_id;
    }

    public static void set_order_id(String _order_id) {
        Settings._order_id = _order_id;
    }

    public static String get_private_key() {
        return _private_key;
    }

    public static void set_private_key(String _private_key) {
        Settings._private_key = _private_key;
    }

    public static String get_app_public_key() {
        return _app_public_key;
    }

    public static void set_app_public_key(String _app_public_key) {
        Settings._app_public_key = _app_public_key;
    }

    public static String get_bind_username() {
        return _bind_username;
    }

    public static void set_bind_username(String _bind_username) {
        Settings._bind_username = _bind_username;
    }

    public static String get_bind_password() {
        return _bind_password;
    }

    public static void set_bind_password(String _bind_password) {
        Settings._bind_password = _bind_password;
    }

    public static String get_bind_email() {
        return _bind_email;
    }

    public static void set_bind_email(String _bind_email) {
        Settings._bind_email = _bind_email;
    }

    /**
     * Returns "1" until set_bind_type is called, including after clear().
     */
    public static String get_bind_type() {
        return _bind_type;
    }

    public static void set_bind_type(String _bind_type) {
        Settings._bind_type = _bind_type;
    }

    public static int get_store() {
        return _store;
    }

    public static void set_store(int _store) {
        Settings._store = _store;
    }

    public static int get_game_id() {
        return _game_id;
    }

    public static void set_game_id(int _game_id) {
        Settings._game_id = _game_id;
    }

    public static int get_group_id() {
        return _group_id;
    }

    public static void set_group_id(int _group_id) {
        Settings._group_id = _group_id;
    }

    public static int get_logintype() {
        return _logintype;
    }

    public static void set_logintype(int _logintype) {
        Settings._logintype = _logintype;
    }

    public static String get_channelkey() {
        return _channelkey;
    }

    public static void set_channelkey(String _channelkey) {
        Settings._channelkey = _channelkey;
    }

	public static boolean is_sdkinit() {
		return _sdkinit;
	}

	public static void set_sdkinit(boolean _sdkinit) {
		Settings._sdkinit = _sdkinit;
	}

    /**
     * Returns the whole position-indexed array, or null until set_productLists is called and after
     * clear(); get_productLists(String) is the per-code overload.
     */
    public static JSONArray get_productLists() {
        return _productLists;
    }

    /**
     * Returns "" unless Ilovegame.m_bNewCharge is set; unlike get_productLists(String), there is
     * no position-based fallback. With the flag set, the name is the "im_name" value of the object
     * stored under _productid in the in-app product map. A null map, an empty map, an absent key
     * or a non-object value each leave the result as "".
     */
    public static String get_productName(String _productid) {
        String name = "";

        if (Ilovegame.m_bNewCharge) {
            JSONObject list = get_inappProducts();

            if(list != null && list.length() > 0 && list.has(_productid)) {
                JSONObject item = list.optJSONObject(_productid);
                if(item != null) {
                    name = item.optString("im_name");
                    // Maps both null and empty to "", so this method never returns null.
                    if(TextUtils.isEmpty(name)) name = "";
                }
            }
        }

        return name;
    }

    /**
     * Resolves a product code to a product id in one of two ways, chosen by
     * Ilovegame.m_bNewCharge. With the flag set, it reads "pd_id" from the object stored under the
     * code in the in-app product map and returns "" if any step finds nothing. Otherwise it turns
     * the code into a position with the table below and reads that position of _productLists.
     */
    public static String get_productLists(String _productid) {
        String pdid = "";

        if(Ilovegame.m_bNewCharge) {
            JSONObject list = get_inappProducts();

            if(list != null && list.length() > 0 && list.has(_productid)) {
                JSONObject item = list.optJSONObject(_productid);
                if(item != null) {
                    pdid = item.optString("pd_id");
                    // Same normalization as in get_productName: a null or empty id becomes "".
                    if(TextUtils.isEmpty(pdid)) pdid = "";
                }
            }
        } else {

            // map the product code to its position in the product list
            int index = 0;
            // Codes fall into groups that restart at 0, so codes from different groups, such as
            // IAP0101 and IAP0220, read the same array entry. For example, "IAP0134" gives 4 and
            // "IAP0203" gives 13, while the IAP0200 group runs from 10 to 29. Any code not listed
            // keeps the default 0 and reads the first entry. _productid must be non-null here,
            // because equals is called on it.
            if (_productid.equals("IAP0001")) index = 0;
            else if (_productid.equals("IAP0002")) index = 1;
            else if (_productid.equals("IAP0003")) index = 2;
            else if (_productid.equals("IAP0004")) index = 3;
            else if (_productid.equals("IAP0005")) index = 4;
            else if (_productid.equals("IAP0006")) index = 5;
            else if (_productid.equals("IAP1000")) index = 6;
            else if (_productid.equals("IAP1001")) index = 7;
            else if (_productid.equals("IAP0101")) index = 0;
            else if (_productid.equals("IAP0102")) index = 1;
            else if (_productid.equals("IAP0103")) index = 2;
            else if (_productid.equals("IAP0104")) index = 3;
            else if (_productid.equals("IAP0105")) index = 4;
            else if (_productid.equals("IAP0106")) index = 5;
            else if (_productid.equals("IAP0120")) index = 0;
            else if (_productid.equals("IAP0121")) index = 1;
            else if (_productid.equals("IAP0122")) index = 2;
            else if (_productid.equals("IAP0123")) index = 3;
            else if (_productid.equals("IAP0124")) index = 4;
            else if (_productid.equals("IAP0125")) index = 5;
            else if (_productid.equals("IAP0130")) index = 0;
            else if (_productid.equals("IAP0131")) index = 1;
            else if (_productid.equals("IAP0132")) index = 2;
            else if (_productid.equals("IAP0133")) index = 3;
            else if (_productid.equals("IAP0134")) index = 4;
            else if (_productid.equals("IAP0135")) index = 5;
            else if (_productid.equals("IAP0136")) index = 6;
            else if (_productid.equals("IAP0137")) index = 7;
            else if (_productid.equals("IAP0138")) index = 8;
            else if (_productid.equals("IAP0139")) index = 9;
            else if (_productid.equals("IAP0140")) index = 0;
            else if (_productid.equals("IAP0141")) index = 1;
            else if (_productid.equals("IAP0142")) index = 2;
            else if (_productid.equals("IAP0143")) index = 3;
            else if (_productid.equals("IAP0144")) index = 4;
            else if (_productid.equals("IAP0145")) index = 5;
            else if (_productid.equals("IAP0146")) index = 6;
            else if (_productid.equals("IAP0147")) index = 7;
            else if (_productid.equals("IAP0148")) index = 8;
            else if (_productid.equals("IAP0150")) index = 0;
            else if (_productid.equals("IAP0151")) index = 1;
            else if (_productid.equals("IAP0152")) index = 2;
            else if (_productid.equals("IAP0153")) index = 3;
            else if (_productid.equals("IAP0154")) index = 4;
            else if (_productid.equals("IAP0155")) index = 5;
            else if (_productid.equals("IAP0156")) index = 6;
            else if (_productid.equals("IAP0157")) index = 7;
            else if (_productid.equals("IAP0160")) index = 0;
            else if (_productid.equals("IAP0161")) index = 1;
            else if (_productid.equals("IAP0162")) index = 2;
            else if (_productid.equals("IAP0163")) index = 3;
            else if (_productid.equals("IAP0164")) index = 4;
            else if (_productid.equals("IAP0165")) index = 5;
            else if (_productid.equals("IAP0166")) index = 6;
            else if (_productid.equals("IAP0170")) index = 0;
            else if (_productid.equals("IAP0171")) index = 1;
            else if (_productid.equals("IAP0172")) index = 2;
            else if (_productid.equals("IAP0173")) index = 3;
            else if (_productid.equals("IAP0174")) index = 4;
            else if (_productid.equals("IAP0175")) index = 5;
            else if (_productid.equals("IAP0200")) index = 10;
            else if (_productid.equals("IAP0201")) index = 11;
            else if (_productid.equals("IAP0202")) index = 12;
            else if (_productid.equals("IAP0203")) index = 13;
            else if (_productid.equals("IAP0204")) index = 14;
            else if (_productid.equals("IAP0205")) index = 15;
            else if (_productid.equals("IAP0206")) index = 16;
            else if (_productid.equals("IAP0207")) index = 17;
            else if (_productid.equals("IAP0208")) index = 18;
            else if (_productid.equals("IAP0209")) index = 19;
            else if (_productid.equals("IAP0210")) index = 20;
            else if (_productid.equals("IAP0211")) index = 21;
            else if (_productid.equals("IAP0212")) index = 22;
            else if (_productid.equals("IAP0213")) index = 23;
            else if (_productid.equals("IAP0214")) index = 24;
            else if (_productid.equals("IAP0215")) index = 25;
            else if (_productid.equals("IAP0216")) index = 26;
            else if (_productid.equals("IAP0217")) index = 27;
            else if (_productid.equals("IAP0218")) index = 28;
            else if (_productid.equals("IAP0219")) index = 29;
            else if (_productid.equals("IAP0220")) index = 0;
            else if (_productid.equals("IAP0221")) index = 1;
            else if (_productid.equals("IAP0222")) index = 2;
            else if (_productid.equals("IAP0223")) index = 3;
            else if (_productid.equals("IAP0224")) index = 4;
            else if (_productid.equals("IAP0225")) index = 5;
            else if (_productid.equals("IAP0226")) index = 6;
            else if (_productid.equals("IAP0227")) index = 7;
            else if (_productid.equals("IAP0228")) index = 8;
            else if (_productid.equals("IAP0229")) index = 9;
            else if (_productid.equals("IAP0230")) index = 0;
            else if (_productid.equals("IAP0231")) index = 1;
            else if (_productid.equals("IAP0232")) index = 2;
            else if (_productid.equals("IAP0233")) index = 3;
            else if (_productid.equals("IAP0234")) index = 4;
            else if (_productid.equals("IAP0235")) index = 5;
            else if (_productid.equals("IAP0236")) index = 6;
            else if (_productid.equals("IAP0237")) index = 7;
            // set_productLists must have stored a non-null array before this branch runs, because
            // only JSONException is caught. A position past the end of the array is caught, its
            // stack trace printed, and pdid stays "".
            try {

                pdid = _productLists.getString(index);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return pdid;
    }

    /**
     * Stores the map reference as given; the lookups read the field on every call, so a later
     * set_inappProducts takes effect immediately.
     */
    public static void set_inappProducts(JSONObject list) {
        _inappProducts = list;
    }

    /**
     * Private, so the map is read only through the three per-code lookups in this class.
     */
    private static JSONObject get_inappProducts() {
        return _inappProducts;
    }

    /**
     * Pairs with set_productLists; clear() nulls both arrays.
     */
    public static void set_priceLists(JSONArray price) {
        _priceLists = price;
    }

    /**
     * Returns the price for a product code by the same two-branch scheme as
     * get_productLists(String), reading "im_price" from the in-app product map when
     * Ilovegame.m_bNewCharge is set, or the _priceLists entry at the code's position otherwise.
     * Either branch yields "" when nothing is found and no exception escapes.
     */
    public static String get_priceLists(String _productid) {

        String price = "";

        if(Ilovegame.m_bNewCharge) {
            JSONObject list = get_inappProducts();

            if(list != null && list.length() > 0 && list.has(_productid)) {
                JSONObject item = list.optJSONObject(_productid);
                if(item != null) {
                    price = item.optString("im_price");
                    // A null or empty price becomes "", so the map branch never returns null.
                    if(TextUtils.isEmpty(price)) price = "";
                }
            }
        } else {

            // Position table; for example "IAP0215" gives 25 and "IAP0005" gives 4, and any code
            // it does not list keeps 0 and reads the first price. _productid must be non-null, as
            // in the product table.
            int index = 0;
            if (_productid.equals("IAP0001")) index = 0;
            else if (_productid.equals("IAP0002")) index = 1;
            else if (_productid.equals("IAP0003")) index = 2;
            else if (_productid.equals("IAP0004")) index = 3;
            else if (_productid.equals("IAP0005")) index = 4;
            else if (_productid.equals("IAP0006")) index = 5;
            else if (_productid.equals("IAP1000")) index = 6;
            else if (_productid.equals("IAP1001")) index = 7;
            else if (_productid.equals("IAP0101")) index = 0;
            else if (_productid.equals("IAP0102")) index = 1;
            else if (_productid.equals("IAP0103")) index = 2;
            else if (_productid.equals("IAP0104")) index = 3;
            else if (_productid.equals("IAP0105")) index = 4;
            else if (_productid.equals("IAP0106")) index = 5;
            else if (_productid.equals("IAP0120")) index = 0;
            else if (_productid.equals("IAP0121")) index = 1;
            else if (_productid.equals("IAP0122")) index = 2;
            else if (_productid.equals("IAP0123")) index = 3;
            else if (_productid.equals("IAP0124")) index = 4;
            else if (_productid.equals("IAP0125")) index = 5;
            else if (_productid.equals("IAP0130")) index = 0;
            else if (_productid.equals("IAP0131")) index = 1;
            else if (_productid.equals("IAP0132")) index = 2;
            else if (_productid.equals("IAP0133")) index = 3;
            else if (_productid.equals("IAP0134")) index = 4;
            else if (_productid.equals("IAP0135")) index = 5;
            else if (_productid.equals("IAP0136")) index = 6;
            else if (_productid.equals("IAP0137")) index = 7;
            else if (_productid.equals("IAP0138")) index = 8;
            else if (_productid.equals("IAP0139")) index = 9;
            else if (_productid.equals("IAP0140")) index = 0;
            else if (_productid.equals("IAP0141")) index = 1;
            else if (_productid.equals("IAP0142")) index = 2;
            else if (_productid.equals("IAP0143")) index = 3;
            else if (_productid.equals("IAP0144")) index = 4;
            else if (_productid.equals("IAP0145")) index = 5;
            else if (_productid.equals("IAP0146")) index = 6;
            else if (_productid.equals("IAP0147")) index = 7;
            else if (_productid.equals("IAP0148")) index = 8;
            else if (_productid.equals("IAP0150")) index = 0;
            else if (_productid.equals("IAP0151")) index = 1;
            else if (_productid.equals("IAP0152")) index = 2;
            else if (_productid.equals("IAP0153")) index = 3;
            else if (_productid.equals("IAP0154")) index = 4;
            else if (_productid.equals("IAP0155")) index = 5;
            else if (_productid.equals("IAP0156")) index = 6;
            else if (_productid.equals("IAP0157")) index = 7;
            else if (_productid.equals("IAP0160")) index = 0;
            else if (_productid.equals("IAP0161")) index = 1;
            else if (_productid.equals("IAP0162")) index = 2;
            else if (_productid.equals("IAP0163")) index = 3;
            else if (_productid.equals("IAP0164")) index = 4;
            else if (_productid.equals("IAP0165")) index = 5;
            else if (_productid.equals("IAP0166")) index = 6;
            else if (_productid.equals("IAP0200")) index = 10;
            else if (_productid.equals("IAP0201")) index = 11;
            else if (_productid.equals("IAP0202")) index = 12;
            else if (_productid.equals("IAP0203")) index = 13;
            else if (_productid.equals("IAP0204")) index = 14;
            else if (_productid.equals("IAP0205")) index = 15;
            else if (_productid.equals("IAP0206")) index = 16;
            else if (_productid.equals("IAP0207")) index = 17;
            else if (_productid.equals("IAP0208")) index = 18;
            else if (_productid.equals("IAP0209")) index = 19;
            else if (_productid.equals("IAP0210")) index = 20;
            else if (_productid.equals("IAP0211")) index = 21;
            else if (_productid.equals("IAP0212")) index = 22;
            else if (_productid.equals("IAP0213")) index = 23;
            else if (_productid.equals("IAP0214")) index = 24;
            else if (_productid.equals("IAP0215")) index = 25;
            else if (_productid.equals("IAP0216")) index = 26;
            else if (_productid.equals("IAP0217")) index = 27;
            else if (_productid.equals("IAP0218")) index = 28;
            else if (_productid.equals("IAP0219")) index = 29;
            else if (_productid.equals("IAP0220")) index = 0;
            else if (_productid.equals("IAP0221")) index = 1;
            else if (_productid.equals("IAP0222")) index = 2;
            else if (_productid.equals("IAP0223")) index = 3;
            else if (_productid.equals("IAP0224")) index = 4;
            else if (_productid.equals("IAP0225")) index = 5;
            else if (_productid.equals("IAP0226")) index = 6;
            else if (_productid.equals("IAP0227")) index = 7;
            else if (_productid.equals("IAP0228")) index = 8;
            else if (_productid.equals("IAP0229")) index = 9;
            else if (_productid.equals("IAP0230")) index = 0;
            else if (_productid.equals("IAP0231")) index = 1;
            else if (_productid.equals("IAP0232")) index = 2;
            else if (_productid.equals("IAP0233")) index = 3;
            else if (_productid.equals("IAP0234")) index = 4;
            else if (_productid.equals("IAP0235")) index = 5;
            else if (_productid.equals("IAP0236")) index = 6;
            else if (_productid.equals("IAP0237")) index = 7;
            // As in get_productLists(String), only JSONException is caught, so _priceLists must be
            // non-null when this branch runs; a position past its end leaves price as "".
            try {

                price = _priceLists.getString(index);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return price;
    }

    /**
     * Takes the whole product-id array; get_productLists(String) indexes into it with its position
     * table.
     */
    public static void set_productLists(JSONArray productid) {
        _productLists = productid;
    }

    public static String get_inappkey() {
        return _inappkey;
    }

    public static void set_inappkey(String _inappkey) {
        Settings._inappkey = _inappkey;
    }

    public static String get_appcode() {
        return _appcode;
    }

    public static void set_appcode(String _appcode) {
        Settings._appcode = _appcode;
    }

    public static String get_homepagesite() {
        return _homepagesite;
    }

    public static void set_homepagesite(String _homepagesite) {
        Settings._homepagesite = _homepagesite;
    }

    public static String get_introsite() {
        return _introsite;
    }

    public static void set_introsite(String _introsite) {
        Settings._introsite = _introsite;
    }

    public static String get_eventsite() {
        return _eventsite;
    }

    public static void set_eventsite(String _eventsite) {
        Settings._eventsite = _eventsite;
    }

    public static String get_helpsite() {
        return _helpsite;
    }

    public static void set_helpsite(String _helpsite) {
        Settings._helpsite = _helpsite;
    }

    public static String get_rulesite() {
        return _rulesite;
    }

    public static void set_rulesite(String _rulesite) {
        Settings._rulesite = _rulesite;
    }

    public static String get_privacysite() {
        return _privacysite;
    }

    public static void set_privacysite(String _privacysite) {
        Settings._privacysite = _privacysite;
    }

    public static String get_useragree() {
        return _useragree;
    }

    public static void set_useragree(String _useragree) {
        Settings._useragree = _useragree;
    }

    public static String get_tnkad() {
        return _tnkad;
    }

    public static void set_tnkad(String _tnkad) {
        Settings._tnkad = _tnkad;
    }

    public static String get_tnk_cross() {
        return _tnk_cross;
    }

    public static void set_tnk_cross(String _tnk_cross) {
        Settings._tnk_cross = _tnk_cross;
    }

    public static String get_toast_cross() {
        return _toast_cross;
    }

    public static void set_toast_cross(String _toast_cross) {
        Settings._toast_cross = _toast_cross;
    }

    public static String get_cashslide() {
        return _cashslide;
    }

    public static void set_cashslide(String _cashslide) {
        Settings._cashslide = _cashslide;
    }


    public static String get_nickname() {
        return _nickname;
    }

    public static void set_nickname(String _nickname) {
        Settings._nickname = _nickname;
    }

    public static String get_sdkversion() {
        return _sdkversion;
    }

    public static void set_sdkversion(String _sdkversion) {
        Settings._sdkversion = _sdkversion;
    }

    public static String get_kakao_executeurl() {
        return _kakao_executeurl;
    }

    public static void set_kakao_executeurl(String _kakao_executeurl) {
        Settings._kakao_executeurl = _kakao_executeurl;
    }

    public static String get_kakao_templateid() {
        return _kakao_templateid;
    }


    public static void set_kakao_templateid(String _kakao_templateid) {
        Settings._kakao_templateid = _kakao_templateid;
    }

    public static String get_kakao_invite_templateid() {
        return _kakao_invite_templateid;
    }

    public static void set_kakao_invite_templateid(String _kakao_invite_templateid) {
        Settings._kakao_invite_templateid = _kakao_invite_templateid;
    }

    public static String get_kakao_attack_templateid() {
        return _kakao_attack_templateid;
    }

    public static void set_kakao_attack_templateid(String _kakao_attack_templateid) {
        Settings._kakao_attack_templateid = _kakao_attack_templateid;
    }

    public static String get_agreementsite() {
        return _agreementsite;
    }

    public static void set_agreementsite(String _agreementsite) {
        Settings._agreementsite = _agreementsite;
    }

    public static String get_pushsite() {
        return _pushsite;
    }

    public static void set_pushsite(String _pushsite) {
        Settings._pushsite = _pushsite;
    }

    /**
     * Returns null before the first set_surveysite call and after clear(); after any set it is
     * non-null.
     */
    public static JSONArray get_surveysite() {
        return _surveysite;
    }

    /**
     * A null argument is replaced by a new empty array, so readers after any set never see null.
     */
    public static void set_surveysite(JSONArray _surveysite) {
        Settings._surveysite = (_surveysite == null) ? new JSONArray() : _surveysite;
    }

    public static String get_user_id() {
        return _user_id;
    }

    public static void set_user_id(String _user_id) {
        Settings._user_id = _user_id;
    }

    public static int get_introsite_count() {
        return _introsite_count;
    }

    public static void set_introsite_count(int _introsite_count) {
        Settings._introsite_count = _introsite_count;
    }

    public static String get_updatecheck() {
        return _updatecheck;
    }

    public static void set_updatecheck(String _updatecheck) {
        Settings._updatecheck = _updatecheck;
    }

    public static String get_releaseversion() {
        return _releaseversion;
    }

    public static void set_releaseversion(String _releaseversion) {
        Settings._releaseversion = _releaseversion;
    }

    public static String get_appid() {

        return _appid;
    }

    public static void set_appid(String _appid) {

        Settings._appid = _appid;
    }

    public static String get_google_analytics() {

        return _google_analytics;
    }

    public static void set_google_analytics(String _google_analytics) {

        Settings._google_analytics = _google_analytics;
    }

    public static String get_store_id() {

        return _store_id;
    }

    public static void set_store_id(String _store_id) {

        Settings._store_id = _store_id;
    }

    public static int get_version_code() {

        return _version_code;
    }

    public static void set_version_code(int _version_code) {

        Settings._version_code = _version_code;
    }

    public static String get_packagename() {

        return _packagename;
    }

    public static void set_packagename(String _packagename) {

        Settings._packagename = _packagename;
    }

    public static String get_profileimageurl() {

        return _profileimageurl;
    }

    public static void set_profileimageurl(String _profileimageurl) {

        Settings._profileimageurl = _profileimageurl;
    }

    public static String get_hashedtoken() {

        return _hashedtoken;
    }

    public static void set_hashedtoken(String _hashedtoken) {

        Settings._hashedtoken = _hashedtoken;
    }

    public static String get_moresite() {

        return _moresite;
    }

    public static void set_moresite(String _moresite) {

        Settings._moresite = _moresite;
    }

    public static String get_imageurlsite() {

        return _imageurlsite;
    }

    public static void set_imageurlsite(String _imageurlsite) {

        Settings._imageurlsite = _imageurlsite;
    }

    public static String get_toast_appid() {
        return _toast_appid;
    }

    public static void set_toast_appid(String appid) {
        _toast_appid = appid;
    }

    public static String get_toast_companyid() {
        return _toast_companyid;
    }

    public static void set_toast_companyid(String companyid) {
        _toast_companyid = companyid;
    }

    /**
     * Creates and stores an empty array when the field is null, so this never returns null and
     * later calls return that same instance. Items a caller adds to the returned array therefore
     * stay in the shared state.
     */
    public static JSONArray get_global_friendlists() {

        if(_global_friendlists == null) {
            // new ArrayList() is an empty raw list, so the new array has no elements.
            _global_friendlists = new JSONArray(new ArrayList());
        }

        return _global_friendlists;
    }

    /**
     * Storing null is allowed; the next get_global_friendlists() call then builds a fresh empty
     * array, which is how clean_friend_data() and clear() empty it.
     */
    public static void set_global_friendlists(JSONArray _global_friendlists) {

        Settings._global_friendlists = _global_friendlists;
    }

    /**
     * Lazily creates the invite list in the same way as the friend list getter, so it never
     * returns null.
     */
    public static JSONArray get_global_invitelists() {

        if(_global_invitelists == null) {
            _global_invitelists = new JSONArray(new ArrayList());
        }

        return _global_invitelists;
    }

    public static void set_global_invitelists(JSONArray _global_invitelists) {

        Settings._global_invitelists = _global_invitelists;
    }

    public static String get_referrer() {

        return _referrer;
    }

    public static void set_referrer(String _referrer) {

        Settings._referrer = _referrer;
    }

    /**
     * Lazily creates the ignored-invite list; a null stored by clean_friend_data() turns into a
     * new empty array here.
     */
    public static JSONArray get_global_ignoreinvitelists() {

        if(_global_ignoreinvitelists == null) {
            _global_ignoreinvitelists = new JSONArray(new ArrayList());
        }

        return _global_ignoreinvitelists;
    }

    public static void set_global_ignoreinvitelists(JSONArray _global_ignoreinvitelists) {

        Settings._global_ignoreinvitelists = _global_ignoreinvitelists;
    }

    public static String get_band_user_key() {

        return _band_user_key;
    }

    public static void set_band_user_key(String _band_user_key) {

        Settings._band_user_key = _band_user_key;
    }

    public static String get_band_name() {

        return _band_name;
    }

    public static void set_band_name(String _band_name) {

        Settings._band_name = _band_name;
    }

    public static String get_client_id() {

        return _client_id;
    }

    public static void set_client_id(String _client_id) {

        Settings._client_id = _client_id;
    }

    public static String get_secret_key() {

        return _secret_key;
    }

    public static void set_secret_key(String _secret_key) {

        Settings._secret_key = _secret_key;
    }

    /**
     * Lazily creates the gift list; like the other global lists, it never returns null.
     */
    public static JSONArray get_global_giftlists() {

        if(_global_giftlists == null) {
            _global_giftlists = new JSONArray(new ArrayList());
        }

        return _global_giftlists;
    }

    public static void set_global_giftlists(JSONArray _global_giftlists) {

        Settings._global_giftlists = _global_giftlists;
    }

    public static int get_recv_gift_count() {
        return _recv_gift_count;
    }

    public static void set_recv_gift_count(int nRecvCount) {
        _recv_gift_count = nRecvCount;
    }

    public static int get_send_gift_count() {
        return _send_gift_count;
    }

    public static void set_send_gift_count(int nSendCount) {
        _send_gift_count = nSendCount;
    }

    public static int get_invite_count() {
        return _invite_count;
    }

    public static void set_invite_count(int nInviteCount) {
        _invite_count = nInviteCount;
    }

    public static String get_namespace() {
        return _namespace;
    }

    public static void set_namespace(String _namespace) {
        Settings._namespace = _namespace;
    }

    public static String get_giftusername() {
        return _giftusername;
    }

    public static void set_giftusername(String _giftusername) {
        Settings._giftusername = _giftusername;
    }

    public static boolean is_debugable() {
        return _debugable;
    }

    public static void set_debugable(boolean _debugable) {
        Settings._debugable = _debugable;
    }

    /**
     * Creates an empty object when the field is null, so callers can read keys without a null
     * check.
     */
    public static JSONObject get_message_invite() {

        if(_message_invite == null) {
            _message_invite = new JSONObject();
        }

        return _message_invite;
    }

    /**
     * Storing null is allowed; get_message_invite() then recreates an empty object on the next
     * read.
     */
    public static void set_message_invite(JSONObject _message_invite) {
        Settings._message_invite = _message_invite;
    }


    /**
     * Unlike get_message_invite(), this returns null when nothing has been set or after clear().
     */
    public static JSONObject get_message_gift() {
        return _message_gift;
    }

    public static void set_message_gift(JSONObject _message_gift) {
        Settings._message_gift = _message_gift;
    }

    /**
     * Drops the friend, invite, ignored-invite and gift lists and zeroes the three counts, leaving
     * login and configuration values as they are. The lists are nulled through their setters, so
     * the lazy getters hand out new empty arrays on the next read, while arrays obtained earlier
     * still hold the old items. The friend-data hash becomes null here, whereas clear() sets it to
     * "".
     */
    public static void clean_friend_data() {
        set_global_invitelists(null);
        set_global_friendlists(null);
        set_global_ignoreinvitelists(null);
        set_global_giftlists(null);

        set_invite_count(0);
        set_recv_gift_count(0);
        set_send_gift_count(0);
        set_gameFriend_data_md5(null);
    }

    public static String get_cashslide_login() {
        return _cashslide_login;
    }

    public static void set_cashslide_login(String login_key) {
        _cashslide_login = login_key;
    }

    public static String get_ticketsite() {
        return _ticketsite;
    }

    public static void set_ticketsite(String _ticketsite) {
        Settings._ticketsite = _ticketsite;
    }

    /**
     * Returns the stored handler reference, or null when none has been set.
     */
    public static ILoveResponseHandler get_lastHandler() {
        return _lastHandler;
    }

    /**
     * Holds the handler until another one is set, because clear() does not release it.
     */
    public static void set_lastHandler(ILoveResponseHandler _lastHandler) {
        Settings._lastHandler = _lastHandler;
    }

    public static boolean is_messageblocked() {
        return _messageblocked;
    }

    public static void set_messageblocked(boolean _messageblocked) {
        Settings._messageblocked = _messageblocked;
    }

    /**
     * Accepts null; null is also the field's initial value and its value after clear().
     */
    public static void set_serverlist(String a_serverlist) {
        _server_list = a_serverlist;
    }

    public static String get_serverlist() {
        return _server_list;
    }

    public static void set_pacakgeItemList(String a_packageItemList) {
        _packageItemList = a_packageItemList;
    }

    public static String get_packageItemList() {
        return _packageItemList;
    }
    
    /**
     * Accepts null, which clean_friend_data() passes in.
     */
    public static void set_gameFriend_data_md5(String _data) {
    	_gameFriend_data_md5 = _data;
    }

    public static String get_gameFriend_data_md5() {
    	return _gameFriend_data_md5;
    }

    public static void set_OpenKakaoButton(String a_kakaoBtnString) {
        _OpenKakaoButton = a_kakaoBtnString;
    }

    public static String get_OpenKakaoButton() {
        return _OpenKakaoButton;
    }

    public static void set_OpenKakaoContent(String a_kakaoContentString) {
        _OpenKakaoContent = a_kakaoContentString;
    }

    public static String get_OpenKakaoContent() {
        return _OpenKakaoContent;
    }

    public static void set_OpenKakaoImageURL(String a_kakaoImgUrlString) {
        _OpenKakaoImgUrl = a_kakaoImgUrlString;
    }

    public static String get_OpenKakaoImgURL() {
        return _OpenKakaoImgUrl;
    }

    public static String get_language() {
        return _language;
    }

    public static void set_language(String language) {
        Settings._language = language;
    }

    public static void set_recommandGameList(String a_recommandGameList) {
        _recommandGameList = a_recommandGameList;
    }
    public static String get_recommandGameList() {
        return _recommandGameList;
    }
    
    /**
     * clear() empties this key again.
     */
    public static void setRaygunApiKey(String _raygunapikey) {
    	_raygunApiKey = _raygunapikey;
    }
    public static String getRaygunApiKey(){
    	return _raygunApiKey;
    }
    
    public static void setHackAppPackageList(String _list) {
    	_hackAppPackageList = _list;
    }
    public static String getHackAppPackageList(){
    	return _hackAppPackageList;
    }

    /**
     * Boxed Boolean; false by default and after clear(), and null if null is passed here.
     */
    public static void setUseGooglePlayService(Boolean _isUseGooglePlayService) {
        Settings._isUseGooglePlayService = _isUseGooglePlayService;
    }

    public static Boolean get_isUseGooglePlayService() {
        return _isUseGooglePlayService;
    }

    public static void set_isVisibleGameMore(Boolean isVisibleGameMore) {
        Settings._isVisibleGameMore = isVisibleGameMore;
    }

    public static Boolean get_isVisibleGameMore() {
        return _isVisibleGameMore;
    }

    public static void set_isVisibleGameAd(Boolean isVisibleGameAd) {
        Settings._isVisibleGameAd = isVisibleGameAd;
    }

    public static Boolean get_isVisibleGameAd() {
        return _isVisibleGameAd;
    }

    public static void set_isVisibleAgreePopup(Boolean isVisibleAgreePopup) {
        Settings._isVisibleAgreePopup = isVisibleAgreePopup;
    }

    public static Boolean get_isVisibleAgreePopup() {
        return _isVisibleAgreePopup;
    }

    /**
     * clear() resets the level to 0.
     */
    public static void setUserLevel(int nUserLevel) {
        Settings._userLevel = nUserLevel;
    }

    public static int getUserLevel() {
        return _userLevel;
    }
    
    public static String get_naver_signature_key(){
    	return _naver_signature_key;
    }
    public static void set_naver_signature_key(String _naver_signature_key){
    	Settings._naver_signature_key = _naver_signature_key;
    }

    /**
     * Reports whether _link_info holds an entry whose "type" equals strLoginType, stopping at the
     * first match. It returns false when the array is null or empty, and an entry that is not an
     * object or has no "type" key is printed and skipped. strLoginType must be non-null once the
     * array has entries, because equals is called on it. Example: with [{"type":"a","login":""}],
     * "a" returns true and "b" returns false.
     */
    public static boolean get_link_info(String strLoginType) {
        boolean bFind = false;
        // The loop works on this local reference, so a reassignment of _link_info by set_link_info
        // or remove_sso_info does not switch arrays mid-scan.
        final JSONArray jsonArrLinkInfo = _link_info;

        if(jsonArrLinkInfo == null) {
            return bFind;
        }

        if(jsonArrLinkInfo.length() > 0) {
            for (int n = 0; n < jsonArrLinkInfo.length(); n++) {
                try {
                    final JSONObject jsonItem = jsonArrLinkInfo.getJSONObject(n);
                    final String strType = jsonItem.getString("type");
                    if (strLoginType.equals(strType)) {
                        bFind = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return bFind;
        }

        return bFind;
    }

    /**
     * Adds {"type": strType, "login": ""} to _link_info unless an entry with that type is already
     * present, creating the array on first use. The scan has no break, so it visits every entry,
     * and unreadable entries are printed and skipped as in get_link_info. Calling it twice with
     * "a" leaves a single "a" entry, and the added entry's "login" is always the empty string.
     */
    public static void insert_link_info(String strType) {
        if(_link_info == null) {
            _link_info = new JSONArray();
        }

        final JSONArray jsonArrLinkInfo = _link_info;
        boolean bExist = false;
        if(jsonArrLinkInfo.length() > 0) {
            for(int n = 0; n < jsonArrLinkInfo.length(); n++) {
                try {
                    final JSONObject jsonItem = jsonArrLinkInfo.getJSONObject(n);
                    final String strItemType = jsonItem.getString("type");
                    if(strItemType.equals(strType)) {
                        bExist = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Appends only when no existing entry had the same type, which keeps at most one entry per
        // type for entries added through this method.
        if(!bExist) {
            try {
                final JSONObject jsonItem = new JSONObject();

                jsonItem.put("type", strType);
                jsonItem.put("login", "");

                jsonArrLinkInfo.put(jsonItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every _link_info entry whose "type" equals strType by copying the others into a new
     * array and swapping it in. An entry that is not an object or has no "type" key throws before
     * it is copied, so it is dropped along with the matches. When the array is null or empty, the
     * field is left untouched. Example: [{"type":"a"},{"type":"b"},{"type":"a"}] with "a" becomes
     * [{"type":"b"}].
     */
    public static void remove_sso_info(String strType) {
        final JSONArray jsonArrSSOInfo = _link_info;
        final JSONArray jsonTempArray = new JSONArray();

        if(jsonArrSSOInfo == null) {
            return;
        }

        if(jsonArrSSOInfo.length() > 0) {
            for(int n = 0; n < jsonArrSSOInfo.length(); n++) {
                try {
                    final JSONObject jsonItem = jsonArrSSOInfo.getJSONObject(n);
                    final String strItemType = jsonItem.getString("type");
                    if(!strItemType.equals(strType)) {
                        jsonTempArray.put(jsonArrSSOInfo.get(n));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The field now points to the copy, so an array earlier passed to set_link_info still
            // holds the removed entries; only this class's reference moves.
            _link_info = jsonTempArray;
        } else {
            return;
        }
    }

    /**
     * Stores the caller's array itself, so insert_link_info adds to that same object, whereas
     * remove_sso_info replaces the field with a copy.
     */
    public static void set_link_info(JSONArray jsonArrLinkInfo) {
        _link_info = jsonArrLinkInfo;
    }

    public static void set_facebookPermission(List<String> _permission) {
        _facebookPermission = _permission;
    }

    /**
     * Returns the stored list reference itself, or null when none is set or after clear().
     */
    public static List<String> get_facebookPermission() {
        return _facebookPermission;
    }

    public static void setUseAdbrix(String _strUse) {
        _useAdbrix = _strUse;
    }

    public static String getUseAdbrix() {
        return _useAdbrix;
    }

    public static void setAdbrixCrossKey(String _crossKey) {
        _adbrixCrossKey = _crossKey;
    }

    public static String getAdbrixCrossKey() {
        return _adbrixCrossKey;
    }

    public static void setAdbrixPopupKey(String _popupKey) {
        _adbrixPopupKey = _popupKey;
    }

    public static String getAdbrixPopupKey() {
        return _adbrixPopupKey;
    }

    public static void setUseAppsFlyer(String _strUse) { _useAppsFlyer = _strUse; }

    public static String getUseAppsFlyer() {
        return _useAppsFlyer;
    }

    public static void setAppsFlyerAppID(String _strAppID) { _appsFlyerAppId = _strAppID; }

    public static String getAppsFlyerAppID() {
        return _appsFlyerAppId;
    }

    public static void setLinkingMessage(JSONObject _linkingmsg) { Settings._linkingmsg = _linkingmsg; }

    /**
     * Returns the string stored under _key, or "" when the key is absent, because optString falls
     * back to the empty string. A null field is first replaced by an empty object, so this works
     * before setLinkingMessage is ever called.
     */
    public static String getLinkingMessage(String _key) {
        if(_linkingmsg == null) {
            _linkingmsg = new JSONObject();
        }

        return _linkingmsg.optString(_key);
    }

    public static void setSocialLandingUrl(JSONObject _landingurl) { _social_landing_url = _landingurl; }

    /**
     * Same lookup as getLinkingMessage. clear() nulls this object, and the next call replaces it
     * with an empty one, so every key then reads as "".
     */
    public static String getSocialLandingUrl(String _key) {
        if(_social_landing_url == null) {
            _social_landing_url = new JSONObject();
        }

        return _social_landing_url.optString(_key);
    }

    public static void setAdwords(JSONObject _adwords) {
        Settings._adwords = _adwords;
    }

    /**
     * Creates an empty object when none is stored; clear() does not reset this object, so values
     * set earlier persist.
     */
    public static JSONObject getAdwords() {
        if(_adwords == null) {
            _adwords = new JSONObject();
        }

        return _adwords;
    }

    public static void setReviews(JSONObject _reviews) { Settings._reviews = _reviews; }

    /**
     * Lazily created like getAdwords(), but clear() nulls _reviews, so after a reset this returns
     * a new empty object.
     */
    public static JSONObject getReviews() {
        if(_reviews == null) {
            _reviews = new JSONObject();
        }

        return _reviews;
    }

    public static void setAwsS3(JSONObject _s3data) {
        Settings._s3data = _s3data;
    }

    /**
     * Lazily created; clear() leaves the stored object in place.
     */
    public static JSONObject getAwsS3() {
        if(_s3data == null) {
            _s3data = new JSONObject();
        }

        return _s3data;
    }

    public static void setWebviewConfig(JSONObject config) { _webview_config = config; }

    /**
     * Returns the stored configuration, or a new empty object that is kept for later calls.
     */
    public static JSONObject getWebviewConfig() {
        if(_webview_config == null) {
            _webview_config = new JSONObject();
        }

        return _webview_config;
    }

    /**
     * Storing null is allowed; getLinkingInfo() recreates an empty object on the next read.
     */
    public static void setLinkingInfo(JSONObject config) {
        _linking_info = config;
    }

    public static JSONObject getLinkingInfo() {
        if(_linking_info == null) {
            _linking_info = new JSONObject();
        }

        return _linking_info;
    }

    public static void setAdjustAppToken(String appToken) {
        _adjustAppToken = appToken;
    }

    public static String getAdjustAppToken() { return _adjustAppToken; }

    public static void setAdjustData(JSONObject adjustData) {
        _adjustData = adjustData;
    }

    /**
     * No empty fallback: returns null until setAdjustData is called.
     */
    public static JSONObject getAdjustData() {
        return _adjustData;
    }

    /**
     * Returns "" after clear(), unlike get_token(), which clear() leaves alone.
     */
    public static String get_realtimeToken() {
        return _realtimeToken;
    }

    public static void set_realtimeToken(String _realtimeToken) {
        Settings._realtimeToken = _realtimeToken;
    }

    public static boolean isUseAppguard() {
        return _isUseAppguard;
    }

    public static void setUseAppguard(boolean _isUseAppguard) {
        Settings._isUseAppguard = _isUseAppguard;
    }

    /**
     * Creates an empty object when the field is null; clear() does not reset the menu objects.
     */
    public static JSONObject getMenusEvent() {
        if(_menusEvent == null) {
            _menusEvent = new JSONObject();
        }

        return _menusEvent;
    }

    /**
     * Storing null is allowed; getMenusEvent() then recreates an empty object.
     */
    public static void setMenusEvent(JSONObject _menusEvent) {
        Settings._menusEvent = _menusEvent;
    }

    public static JSONObject getMenusHelp() {
        if(_menusHelp == null) {
            _menusHelp = new JSONObject();
        }

        return _menusHelp;
    }

    /**
     * Storing null is allowed; getMenusHelp() then recreates an empty object on its next call.
     */
    public static void setMenusHelp(JSONObject _menusHelp) {
        Settings._menusHelp = _menusHelp;
    }

}
