/*
 * Holds app-wide constants: handler message codes, bundle and push payload keys, analytics screen
 * names, language tags, paging sizes, network state codes and, in PreferenceKeys, preference keys.
 * Every field is static final with a constant initializer, so the compiler inlines each value into
 * the classes that use it. Changing a value therefore takes effect only in classes that are
 * recompiled.
 */
package com.dorvovio.wisefans.sfv.common;

public class Constants {
	public static final String mUrl = "http://www.sportshop.example/de/home/fussball/team-page";
	
	/**Wisfan parameters*/
	public static final String EMBEDDED_PHOTO_EXT = ".png";
	
	/**Language define*/
	public static final String LANGUAGE_PORTUGAL = "pt";
	/**
	 * Region-qualified tags in language-REGION form, unlike the bare two-letter LANGUAGE_PORTUGAL;
	 * compare them with equals, since "pt" and "pt-PT" are different strings.
	 */
	public static final String LANGUAGE_BING_PT = "pt-PT";
	public static final String LANGUAGE_BING_EN = "en-US";
	// Get list data
	public static final int DATA_API_LIMIT = 20;
	/**
	 * The page size of media requests, the 50 LoadMediaTask pages by; not tied to DATA_API_LIMIT.
	 */
	public static final int MEDIA_LIMIT = 50;
	
	// handler message
	public static final int MSG_UPDATE_UI = 11;
	/**
	 * Together with MSG_UPDATE_UI, these codes cover 11 to 18 with no gaps or repeats, so a
	 * Handler switching on msg.what can tell each one apart. A new code must avoid these values
	 * and any other what values sent to the same Handler.
	 */
	public static final int MSG_LOAD_DB = 12;
	public static final int MSG_LOAD_SERVER = 13;
	public static final int MSG_LOAD_FAIL = 14;
	public static final int MSG_SHOW_ERROR_TOAST = 15;
	public static final int MSG_SHOW_LOADING_DIALOG = 16;
	public static final int MSG_HIDE_LOADING_DIALOG = 17;
	public static final int MSG_UPDATE_ADS = 18;
	
	// bundle key
	public static final String BUNDLE_ACTIVITY_TYPE_KEY = "activity_type_key";
	/**
	 * Sender and receiver must use the same constant; a mismatched key makes getString on the
	 * Bundle return null.
	 */
	public static final String BUNDLE_TITLE_KEY = "title_key";
	public static final String BUNDLE_DETAIL_ID_KEY = "detail_id_key";
	public static final String BUNDLE_DETAIL_URL_KEY = "detail_url_key";
	public static final String BUNDLE_PROFILE_OBJ_KEY = "profile_object_key";
	public static final String BUNDLE_NEWS_OBJ_KEY = "news_object_key";
	
	// Wisfan photo key
	public static final String WF_OBJECT_ID_KEY = "wf_object_id";
	/**
	 * WF_LIKE_COUNT and WF_LIKE_STATUS carry the "wf_" prefix like the id and class-name keys but
	 * are not suffixed with "_key"; the exact string is what matters.
	 */
	public static final String WF_CLASSNAME_KEY = "wf_class_name";
	public static final String WF_LIKE_COUNT = "wf_like_count";
	public static final String WF_LIKE_STATUS = "wf_like_status";
	
	public static final String WF_THUMB_URL = "wf_thumb_url";
	
	// notification types
	public static final String NOTIFICATION_MATCH = "match";
	/**
	 * Notification type strings are compared verbatim and are case-sensitive, so "Match" would not
	 * equal NOTIFICATION_MATCH.
	 */
	public static final String NOTIFICATION_PLAYER = "player";
	public static final String NOTIFICATION_NEWS = "news";
	public static final String NOTIFICATION_PHOTO = "photo";
	public static final String NOTIFICATION_VIDEO = "video";
	
	public static final String CATEGORY_INTRODUCTION = "introduction";
	public static final String CATEGORY_HISTORY = "history";

	/**
	 * The id keys are camelCase, while the two settings keys below are upper case; lookups need
	 * the exact spelling.
	 */
	public static final String PUSH_TOURNAMENT_ID = "tournamentId"; 
	public static final String PUSH_SEASON_ID = "seasonId"; 
	public static final String PUSH_NEWS_CATEGORY_ID = "categoryId";
	public static final String PUSH_NEWS_SETTINGS = "PUSH_NEWS_SETTINGS";
	public static final String PUSH_MATCHES_SETTINGS = "PUSH_MATCHES_SETTINGS";
	
	public static final String PUSH_NEWS_ID = "newsId";
	public static final String PUSH_OBJECT = "object";
	public static final String PUSH_OBJECT_ID = "objectId";
	
	public static final String TermConditionUrl = "https://www.appvendor.example/licenses/";
	
	public static final String ACCOUNT_CONNECT_NRN = "ACCOUNT_CONNECT_NRN";
	
	// analytic key
	public static final String NOTIFICATION_NAME = "Nofication Opened";
	/**
	 * Literal values, spaces and punctuation included; altering one means anything recorded under
	 * the old text no longer matches the new.
	 */
	public static final String SCREEN_NAME = "Screen Opened";
	
	public static final String SCREEN_SPLASH = "App Splash View";
	public static final String SCREEN_HOME = "Home";
	public static final String SCREEN_MORE_APPS = "More Apps";
	public static final String SCREEN_STORE = "Store";
	
	public static final String SCREEN_TEAM = "Team";
	public static final String SCREEN_PLAYER_DETAIL = "Player Detail";

	public static final String SCREEN_MATCH = "Match";
	public static final String SCREEN_WHO_DO = "Who do you look like?";
	
	public static final String SCREEN_NEWS = "News";
	public static final String SCREEN_SFA = "SFA";
	public static final String SCREEN_PHOTOS = "Photos";
	public static final String SCREEN_PHOTO_VIEWER = "Photo Viewer";
	public static final String SCREEN_PHOTO_COMMENT = "Photo Comment";
	public static final String SCREEN_VIDEOS = "Videos";
	public static final String SCREEN_VIDEO_VIEWER = "Video Viewer";
	public static final String SCREEN_VIDEO_COMMENT = "Video Comment";
	public static final String SCREEN_SOCIAL = "Social";
	public static final String SCREEN_SOCIAL_COMMENT = "Social Comment";
	
	//search
	public static final String SCREEN_SEARCH = "WISearch";
	
	public static final String SCREEN_SETTING = "Settings";
	public static final String SCREEN_SETTING_MYACCOUNTS = "Setting-MyAccounts";
	public static final String SCREEN_SETTING_LANGUAGE = "Setting-Language";
	public static final String SCREEN_SETTING_NOTIFICATION = "Setting-Notification";
	public static final String SCREEN_SETTING_WALKTHROUGH = "Setting-WalkThrough";
	public static final String SCREEN_SETTING_HELP = "Setting-Help";
	public static final String SCREEN_SETTING_ABOUT = "Setting-About";
	
	// timeline type
	public static final String TYPE_TIME_LINE_MEDIA_IMAGE = "image";
	public static final String TYPE_TIME_LINE_MEDIA_VIDEO = "video";
	public static final String TYPE_TIME_LINE_MEDIA_AUDIO = "audio";

	// network connection state
	public static final int NO_NETWORK_CONNECTED = -1;
	public static final int WIFI_NETWORK_CONNECTED = 0;
	public static final int MOBI_NETWORK_CONNECTED = 1;

	/**
	 * A String rather than an int, so compare it with equals, as in DEFAULT_VALUE.equals(value).
	 */
	public static final String DEFAULT_VALUE = "0";

	// data type message
	public static final int TYPE_LIST_REPLACED = 0;
	/**
	 * Same values as CoverFlowAdapter.TYPE_LIST_REPLACED and TYPE_LIST_ADDED, so the two pairs
	 * stay interchangeable only while both keep 0 and 1.
	 */
	public static final int TYPE_LIST_ADDED = 1;
	
    // push notification data content
	public static final String PUSH_NEWS_CATEGORY = "title";
    /**
     * PUSH_NEWS_MESSAGE and PUSH_MESSAGE_KEY are both "message", and PUSH_NEWS_CATEGORY and
     * PUSH_TITLE_KEY are both "title", so each pair reads and writes the same entry of a Bundle or
     * map.
     */
    public static final String PUSH_NEWS_MESSAGE = "message";
    public static final String PUSH_NEWS_LINK = "link";
    
	public static final String PUSH_TYPE_KEY = "push_type";
	public static final String PUSH_MESSAGE_KEY = "message";
	public static final String PUSH_TITLE_KEY = "title";
	public static final String PUSH_POST_TYPE_KEY = "push_post_type";
	public static final String PUSH_POST_ID_KEY = "push_post_id";
	public static final String PUSH_MEDIA_TYPE_KEY = "push_media_type";
	public static final String PUSH_MEDIA_ID_KEY = "push_media_id";
	public static final String PUSH_MEDIA_CONTENT_KEY = "push_media_content";
	public static final String PUSH_ALBUM_ID_KEY = "push_album_id";
	public static final String PUSH_PLAYER_MESSAGE_KEY = "push_player_message";
	public static final String PUSH_PLAYER_ID_KEY = "push_player_id";
	public static final String PUSH_PLAYER_NAME_KEY = "push_player_name";

	/**
	 * Each KEY_UPDATED_TIME_* string is distinct, so values stored under them are kept apart.
	 */
	public static final String KEY_IDOL_DETAIL = "idol_detail";
	public static final String KEY_UPDATED_TIME_TITLE = "updated_time_title";
	public static final String KEY_UPDATED_TIME_HISTORY = "updated_time_history";
	public static final String KEY_UPDATED_TIME_INTRODUCTION = "updated_time_introduction";
	public static final String KEY_UPDATED_TIME_MATCH = "updated_time_match";
	public static final String KEY_UPDATED_TIME_IDOLS = "updated_time_idols";
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";
	
	public static final String SHOW_PUSH_SOCIAL = "push_social";
	public static final String SHOW_DIALOG_SOCIAL = "dialog_social";
	public static final String FLAG_FROM = "FLAG_ACCOUNT_CREATION_NOTIFY";
	/**
	 * FLAG_FROM is the key and these four ints are the values stored under it. None of them is 0,
	 * so reading the extra with a default of 0 tells an absent flag from any of the four.
	 */
	public static final int FLAG_FROM_REGISTER = 1;
	public static final int FLAG_FROM_LOGIN = 2;
	public static final int FLAG_FROM_VIEW_CER_ID = 3;
	public static final int FLAG_FROM_SPLASH = 4;
	public static final String KEY_SETTINGS_FRAGMENT = "KEY_SETTINGS_FRAGMENT";
	public static final String KEY_NRN = "KEY_NRN";
	public static final String PLAYER_DATA = "player_data";
	/**
	 * A fixed English string, so it stays the same whatever the device language is.
	 */
	public static final String WEB_NOT_AVAILABLE = "Webpage not available";
	public static final String SOSIE_FIRST = "sosie_first";
	
    /**
     * Ads player item key
     */
    public static final String KEY_ADS_PLAYER_ITEM = "key_ads_player_item";
    
    /**
     * latest ads id 
     */
    public static final String LAST_USED = "last_ads";
    
	/**
	 * A non-static inner class, yet its fields are compile-time constants, so
	 * Constants.PreferenceKeys.IS_FIRST_TIME can be read without any instance.
	 */
	public class PreferenceKeys {
		/**
		 * Changing a key string after values have been saved under it means those values are no
		 * longer read back.
		 */
		public static final String IS_FIRST_TIME = "is_first_time";
		public static final String CHECKBOX_PREFERENCE_MESSAGE_FETCH = "checkbox_preference_message_fetch";
		public static final String CHECKBOX_PREFERENCE_NOTIFY_MATCHES = "checkbox_preference_notify_matches";
		public static final String SLIDER_PREFERENCE_NUM_MSGS = "slider_preference_num_msgs";
		public static final String SLIDER_PREFERENCE_BACKGROUND_FETCH_PERIOD = "slider_preference_background_fetch_period";
		public static final String LIST_PREFERENCE_SOUND = "list_preference_sound";
		public static final String LIST_PREFERENCE_FONT_SIZE = "list_preference_font_size";
		public static final String CHECKBOX_PREFERENCE_ALERT = "checkbox_preference_alert";
		public static final String CHECKBOX_PREFERENCE_INAPP_SOUND = "checkbox_preference_inapp_sound";
		public static final String CHECKBOX_PREFERENCE_INAPP_VIBRATE = "checkbox_preference_inapp_vibrate";
		public static final String CHECKBOX_PREFERENCE_POST_TIMESTAMP = "checkbox_preference_post_timestamp";

		public static final String URBAN_AIRSHIP_DEVICE_TOKEN = "urban_airship_device_token";
		public static final String DIGITAL_ID = "digital_id";
		/**
		 * CID_USER_FULLNAME and CID_FULLNAME are different strings, so they address separate
		 * entries.
		 */
		public static final String CID_USER_FULLNAME = "cid_user_fullname";
		public static final String CID_USER_ID = "cid_user_id";
		public static final String CID_USER_EMAIL = "cid_user_email";
		public static final String CID_SESSION_TOKEN = "cid_session_token";
		public static final String CID_USER_VERIFIED = "cid_user_verified";
		public static final String CID_FULLNAME = "cid_fullname";
		public static final String CID_AVATAR = "cid_avatar";
		
		public static final String IS_NEED_CHECK_VERIFIED = "is_need_check_verified";
		
		/**
		 * NRN_* keys are upper case, unlike the lower-case keys above; lookups are case-sensitive,
		 * so the spelling must match exactly.
		 */
		public static final String NRN_NAME = "NRN_NAME";
		public static final String NRN_ADDRESS = "NRN_ADDRESS";
		public static final String NRN_CREATE_DATE = "NRN_CREATE_DATE";
		public static final String NRN_EXPIRED_DATE = "NRN_EXPIRED_DATE";
		public static final String NRN_CARD_TYPE = "NRN_CARD_TYPE";
		public static final String NRN_ID = "NRN_ID";
		public static final String NRN_CPF = "NRN_CPF";
		public static final String NRN_EMAIL = "NRN_EMAIL";
		public static final String NRN_DOB = "NRN_DOB";
		
		// application 
		public static final String CURRENT_APP_VERSION = "current_app_version";
		/**
		 * Separate keys, so the two version values are stored independently of each other.
		 */
		public static final String CURRENT_DB_VERSION = "current_db_version";
		
	    /**
	     * IS_REGISTERED_DEVICE_TOKEN is spelled in upper case; only the exact spelling finds the
	     * same entry.
	     */
	    public static final String IS_REGISTERED_DEVICE_TOKEN = "IS_REGISTERED_DEVICE_TOKEN";
	    
	    public static final String SHOW_TERM_CONDITION = "show_term_condition";

	    public static final String FIRST_TIME_STARTUP = "first_time_startup";
	    
	    public static final String APP_BACKGROUND_IMAGE_PATH = "app_background_image_path"; 
	    
	    /**
	     * A bare key; the KEY_UPDATED_TIME_* strings in the outer class are different, so values
	     * stored under them do not overwrite this one.
	     */
	    public static final String UPDATED_TIME = "updated_time"; 
	}
	
}
