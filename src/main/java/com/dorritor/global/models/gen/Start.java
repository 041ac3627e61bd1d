/*
 * Holds a fixed set of seventy-two text settings as one immutable object that can be passed
 * between Android components inside a Parcel. Values come in either through the long positional
 * constructor or by reading a Parcel. After that they can only be read through getters, each of
 * which returns its stored String unchanged. Serialization relies on one shared order:
 * writeToParcel writes the fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. No value is parsed, checked or given a
 * default, so null and empty strings pass through exactly as supplied.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is private and final, so an instance cannot change once either constructor has
 * returned. A Parcel round trip goes through createFromParcel, which builds a new instance rather
 * than handing back the original object.
 */
public class Start implements Parcelable {
	/**
	 * Fields are declared in the order used by the positional constructor's parameters, the Parcel
	 * constructor's reads and writeToParcel's writes. That shared order is the whole wire layout.
	 * A field added, removed or moved here must be added, removed or moved at the same position in
	 * all three places.
	 */
	private final String img_base_url_;
	private final String ec_men_url_;
	private final String ec_men_title_;
	private final String ec_women_url_;
	private final String ec_women_title_;
	private final String ec_kids_url_;
	private final String ec_kids_title_;
	private final String ec_baby_url_;
	private final String ec_baby_title_;
	private final String mst_store_url_;
	private final String tutorial_url_;
	private final String style_dictionary_url_;
	private final String style_dictionary_title_;
	private final String uniqlo_sns_list_url_;
	private final String uniqlo_sns_list_title_;
	private final String online_store_url_;
	private final String online_store_title_;
	private final String life_tools_url_;
	private final String life_tools_title_;
	private final String uniqlo_news_url_;
	private final String uniqlo_news_title_;
	private final String mystore_news_url_;
	private final String mystore_news_title_;
	/**
	 * The field and its getter share the spelling coupuon. Renaming either one alone would not
	 * affect serialization, because the Parcel layout depends only on position and never on field
	 * or method names.
	 */
	private final String coupuon_text_;
	private final String twitter_hash_tag_;
	private final String app_use_url_;
	private final String app_use_title_;
	private final String qa_url_;
	private final String qa_title_;
	private final String conditions_url_;
	private final String conditions_title_;
	private final String privacy_policy_url_;
	private final String privacy_policy_title_;
	private final String chirashi_api_domain_;
	private final String barcode_desc_url_;
	private final String uniqlo_calendar_url_;
	private final String uniqlo_calendar_title_;
	private final String uniqlock_url_;
	private final String uniqlock_title_;
	private final String localstorage_domain_;
	private final String ec_domain_;
	private final String job_information_url_;
	private final String job_information_title_;
	private final String enews_letter_title_;
	private final String mystore_popup_msg_;
	private final String mystore_popup_icon_;
	private final String mystore_popup_start_msg_;
	private final String chirashi_scan_text_ec_;
	private final String chirashi_scan_pic_ec_;
	private final String chirashi_scan_text_styling_;
	private final String chirashi_scan_pic_styling_;
	private final String chirashi_scan_text_review_;
	private final String chirashi_scan_pic_review_;
	private final String chirashi_scan_text_movie_;
	private final String chirashi_scan_pic_movie_;
	private final String chirashi_scan_text_special_;
	private final String chirashi_scan_pic_special_;
	/**
	 * Stored as a String, so this class applies no numeric ordering or parsing to it. Any
	 * comparison between two values is left to the caller.
	 */
	private final String terms_of_service_version_;
	private final String terms_of_service_popup_msg_;
	private final String app_description_url_;
	private final String app_description_title_;
	private final String chirashi_scan_desc_url_;
	private final String chirashi_gadget_img_;
	/**
	 * Held as one string. Nothing here splits it into a header name and a value, or checks that it
	 * has any particular form.
	 */
	private final String extra_http_header_;
	private final String extra_http_user_agent_;
	/**
	 * qr_scan_available_ and is_beacon_available_ are Strings rather than booleans, and this class
	 * never converts them. Callers decide which text counts as enabled, and must also handle null.
	 */
	private final String qr_scan_available_;
	private final String qr_scan_domain_;
	private final String is_beacon_available_;
	private final String cookie_domain_;
	private final String goods_search_url_;
	private final String goods_search_web_view_title_;
	/**
	 * Last field in declaration order, and also the last one written and the last one read. A new
	 * field placed after it must likewise be written after extra_app_schema_ in writeToParcel and
	 * read after it in the Parcel constructor.
	 */
	private final String extra_app_schema_;

	/**
	 * All seventy-two parameters have the same type, so the compiler cannot catch two arguments
	 * passed in the wrong order. For example, passing an ec_men_title value in the ec_men_url
	 * position compiles, and the two getters then return each other's values. Arguments are
	 * matched to fields by position alone.
	 */
	public Start(String img_base_url ,String ec_men_url ,String ec_men_title ,String ec_women_url ,String ec_women_title ,String ec_kids_url ,String ec_kids_title ,String ec_baby_url ,String ec_baby_title ,String mst_store_url ,String tutorial_url ,String style_dictionary_url ,String style_dictionary_title ,String uniqlo_sns_list_url ,String uniqlo_sns_list_title ,String online_store_url ,String online_store_title ,String life_tools_url ,String life_tools_title ,String uniqlo_news_url ,String uniqlo_news_title ,String mystore_news_url ,String mystore_news_title ,String coupuon_text ,String twitter_hash_tag ,String app_use_url ,String app_use_title ,String qa_url ,String qa_title ,String conditions_url ,String conditions_title ,String privacy_policy_url ,String privacy_policy_title ,String chirashi_api_domain ,String barcode_desc_url ,String uniqlo_calendar_url ,String uniqlo_calendar_title ,String uniqlock_url ,String uniqlock_title ,String localstorage_domain ,String ec_domain ,String job_information_url ,String job_information_title ,String enews_letter_title ,String mystore_popup_msg ,String mystore_popup_icon ,String mystore_popup_start_msg ,String chirashi_scan_text_ec ,String chirashi_scan_pic_ec ,String chirashi_scan_text_styling ,String chirashi_scan_pic_styling ,String chirashi_scan_text_review ,String chirashi_scan_pic_review ,String chirashi_scan_text_movie ,String chirashi_scan_pic_movie ,String chirashi_scan_text_special ,String chirashi_scan_pic_special ,String terms_of_service_version ,String terms_of_service_popup_msg ,String app_description_url ,String app_description_title ,String chirashi_scan_desc_url ,String chirashi_gadget_img ,String extra_http_header ,String extra_http_user_agent ,String qr_scan_available ,String qr_scan_domain ,String is_beacon_available ,String cookie_domain ,String goods_search_url ,String goods_search_web_view_title ,String extra_app_schema) {
		// Each argument is stored exactly as given, with no null check, trimming or copying step
		// in between. A null argument stays null, and its getter later returns null.
		this.img_base_url_                   = img_base_url;
		this.ec_men_url_                     = ec_men_url;
		this.ec_men_title_                   = ec_men_title;
		this.ec_women_url_                   = ec_women_url;
		this.ec_women_title_                 = ec_women_title;
		this.ec_kids_url_                    = ec_kids_url;
		this.ec_kids_title_                  = ec_kids_title;
		this.ec_baby_url_                    = ec_baby_url;
		this.ec_baby_title_                  = ec_baby_title;
		this.mst_store_url_                  = mst_store_url;
		this.tutorial_url_                   = tutorial_url;
		this.style_dictionary_url_           = style_dictionary_url;
		this.style_dictionary_title_         = style_dictionary_title;
		this.uniqlo_sns_list_url_            = uniqlo_sns_list_url;
		this.uniqlo_sns_list_title_          = uniqlo_sns_list_title;
		this.online_store_url_               = online_store_url;
		this.online_store_title_             = online_store_title;
		this.life_tools_url_                 = life_tools_url;
		this.life_tools_title_               = life_tools_title;
		this.uniqlo_news_url_                = uniqlo_news_url;
		this.uniqlo_news_title_              = uniqlo_news_title;
		this.mystore_news_url_               = mystore_news_url;
		this.mystore_news_title_             = mystore_news_title;
		this.coupuon_text_                   = coupuon_text;
		this.twitter_hash_tag_               = twitter_hash_tag;
		this.app_use_url_                    = app_use_url;
		this.app_use_title_                  = app_use_title;
		this.qa_url_                         = qa_url;
		this.qa_title_                       = qa_title;
		this.conditions_url_                 = conditions_url;
		this.conditions_title_               = conditions_title;
		this.privacy_policy_url_             = privacy_policy_url;
		this.privacy_policy_title_           = privacy_policy_title;
		this.chirashi_api_domain_            = chirashi_api_domain;
		this.barcode_desc_url_               = barcode_desc_url;
		this.uniqlo_calendar_url_            = uniqlo_calendar_url;
		this.uniqlo_calendar_title_          = uniqlo_calendar_title;
		this.uniqlock_url_                   = uniqlock_url;
		this.uniqlock_title_                 = uniqlock_title;
		this.localstorage_domain_            = localstorage_domain;
		this.ec_domain_                      = ec_domain;
		this.job_information_url_            = job_information_url;
		this.job_information_title_          = job_information_title;
		this.enews_letter_title_             = enews_letter_title;
		this.mystore_popup_msg_              = mystore_popup_msg;
		this.mystore_popup_icon_             = mystore_popup_icon;
		this.mystore_popup_start_msg_        = mystore_popup_start_msg;
		this.chirashi_scan_text_ec_          = chirashi_scan_text_ec;
		this.chirashi_scan_pic_ec_           = chirashi_scan_pic_ec;
		this.chirashi_scan_text_styling_     = chirashi_scan_text_styling;
		this.chirashi_scan_pic_styling_      = chirashi_scan_pic_styling;
		this.chirashi_scan_text_review_      = chirashi_scan_text_review;
		this.chirashi_scan_pic_review_       = chirashi_scan_pic_review;
		this.chirashi_scan_text_movie_       = chirashi_scan_text_movie;
		this.chirashi_scan_pic_movie_        = chirashi_scan_pic_movie;
		this.chirashi_scan_text_special_     = chirashi_scan_text_special;
		this.chirashi_scan_pic_special_      = chirashi_scan_pic_special;
		this.terms_of_service_version_       = terms_of_service_version;
		this.terms_of_service_popup_msg_     = terms_of_service_popup_msg;
		this.app_description_url_            = app_description_url;
		this.app_description_title_          = app_description_title;
		this.chirashi_scan_desc_url_         = chirashi_scan_desc_url;
		this.chirashi_gadget_img_            = chirashi_gadget_img;
		this.extra_http_header_              = extra_http_header;
		this.extra_http_user_agent_          = extra_http_user_agent;
		this.qr_scan_available_              = qr_scan_available;
		this.qr_scan_domain_                 = qr_scan_domain;
		this.is_beacon_available_            = is_beacon_available;
		this.cookie_domain_                  = cookie_domain;
		this.goods_search_url_               = goods_search_url;
		this.goods_search_web_view_title_    = goods_search_web_view_title;
		// Because every field is final, each constructor must assign each field exactly once.
		// Adding a field without assigning it here, and also in the Parcel constructor, is a
		// compile error rather than a silent gap.
		this.extra_app_schema_               = extra_app_schema;
	}

	/**
	 * Rebuilds an instance by calling readString seventy-two times in sequence. Each call consumes
	 * the next string from the Parcel's current read position, so this only works if that position
	 * is at the start of the data that writeToParcel produced. Values are matched to fields by
	 * position, not by any name or tag.
	 */
	public Start(Parcel in) {
		// First read, paired with the first write at the top of writeToParcel. As a trace,
		// img_base_url_ is written first and read here first; ec_men_url_ is written second and
		// read on the next line. The same pairing holds down the whole list.
		this.img_base_url_                   = in.readString();
		this.ec_men_url_                     = in.readString();
		this.ec_men_title_                   = in.readString();
		this.ec_women_url_                   = in.readString();
		this.ec_women_title_                 = in.readString();
		this.ec_kids_url_                    = in.readString();
		this.ec_kids_title_                  = in.readString();
		this.ec_baby_url_                    = in.readString();
		this.ec_baby_title_                  = in.readString();
		this.mst_store_url_                  = in.readString();
		this.tutorial_url_                   = in.readString();
		this.style_dictionary_url_           = in.readString();
		this.style_dictionary_title_         = in.readString();
		this.uniqlo_sns_list_url_            = in.readString();
		this.uniqlo_sns_list_title_          = in.readString();
		this.online_store_url_               = in.readString();
		this.online_store_title_             = in.readString();
		this.life_tools_url_                 = in.readString();
		this.life_tools_title_               = in.readString();
		this.uniqlo_news_url_                = in.readString();
		this.uniqlo_news_title_              = in.readString();
		this.mystore_news_url_               = in.readString();
		this.mystore_news_title_             = in.readString();
		this.coupuon_text_                   = in.readString();
		this.twitter_hash_tag_               = in.readString();
		this.app_use_url_                    = in.readString();
		this.app_use_title_                  = in.readString();
		this.qa_url_                         = in.readString();
		this.qa_title_                       = in.readString();
		this.conditions_url_                 = in.readString();
		this.conditions_title_               = in.readString();
		this.privacy_policy_url_             = in.readString();
		this.privacy_policy_title_           = in.readString();
		this.chirashi_api_domain_            = in.readString();
		this.barcode_desc_url_               = in.readString();
		this.uniqlo_calendar_url_            = in.readString();
		this.uniqlo_calendar_title_          = in.readString();
		this.uniqlock_url_                   = in.readString();
		this.uniqlock_title_                 = in.readString();
		this.localstorage_domain_            = in.readString();
		this.ec_domain_                      = in.readString();
		this.job_information_url_            = in.readString();
		this.job_information_title_          = in.readString();
		this.enews_letter_title_             = in.readString();
		this.mystore_popup_msg_              = in.readString();
		this.mystore_popup_icon_             = in.readString();
		this.mystore_popup_start_msg_        = in.readString();
		this.chirashi_scan_text_ec_          = in.readString();
		this.chirashi_scan_pic_ec_           = in.readString();
		this.chirashi_scan_text_styling_     = in.readString();
		this.chirashi_scan_pic_styling_      = in.readString();
		this.chirashi_scan_text_review_      = in.readString();
		this.chirashi_scan_pic_review_       = in.readString();
		this.chirashi_scan_text_movie_       = in.readString();
		this.chirashi_scan_pic_movie_        = in.readString();
		this.chirashi_scan_text_special_     = in.readString();
		this.chirashi_scan_pic_special_      = in.readString();
		this.terms_of_service_version_       = in.readString();
		this.terms_of_service_popup_msg_     = in.readString();
		this.app_description_url_            = in.readString();
		this.app_description_title_          = in.readString();
		this.chirashi_scan_desc_url_         = in.readString();
		this.chirashi_gadget_img_            = in.readString();
		this.extra_http_header_              = in.readString();
		this.extra_http_user_agent_          = in.readString();
		this.qr_scan_available_              = in.readString();
		this.qr_scan_domain_                 = in.readString();
		this.is_beacon_available_            = in.readString();
		this.cookie_domain_                  = in.readString();
		this.goods_search_url_               = in.readString();
		this.goods_search_web_view_title_    = in.readString();
		// The final read matches the final write in writeToParcel. Both methods touch exactly
		// seventy-two strings, so anything the caller reads from the same Parcel afterwards starts
		// at the right position. If one side gained a string the other lacked, every later value
		// would shift by one.
		this.extra_app_schema_               = in.readString();
	}

	/**
	 * Writes every field in declaration order. Null fields are written too, since
	 * Parcel.writeString accepts null and readString returns it as null on the reading side.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// First write, read back first by the Parcel constructor into img_base_url_. Moving this
		// line without moving its matching read would put this value into a different field.
		out.writeString(img_base_url_);
		out.writeString(ec_men_url_);
		out.writeString(ec_men_title_);
		out.writeString(ec_women_url_);
		out.writeString(ec_women_title_);
		out.writeString(ec_kids_url_);
		out.writeString(ec_kids_title_);
		out.writeString(ec_baby_url_);
		out.writeString(ec_baby_title_);
		out.writeString(mst_store_url_);
		out.writeString(tutorial_url_);
		out.writeString(style_dictionary_url_);
		out.writeString(style_dictionary_title_);
		out.writeString(uniqlo_sns_list_url_);
		out.writeString(uniqlo_sns_list_title_);
		out.writeString(online_store_url_);
		out.writeString(online_store_title_);
		out.writeString(life_tools_url_);
		out.writeString(life_tools_title_);
		out.writeString(uniqlo_news_url_);
		out.writeString(uniqlo_news_title_);
		out.writeString(mystore_news_url_);
		out.writeString(mystore_news_title_);
		out.writeString(coupuon_text_);
		out.writeString(twitter_hash_tag_);
		out.writeString(app_use_url_);
		out.writeString(app_use_title_);
		out.writeString(qa_url_);
		out.writeString(qa_title_);
		out.writeString(conditions_url_);
		out.writeString(conditions_title_);
		out.writeString(privacy_policy_url_);
		out.writeString(privacy_policy_title_);
		out.writeString(chirashi_api_domain_);
		out.writeString(barcode_desc_url_);
		out.writeString(uniqlo_calendar_url_);
		out.writeString(uniqlo_calendar_title_);
		out.writeString(uniqlock_url_);
		out.writeString(uniqlock_title_);
		out.writeString(localstorage_domain_);
		out.writeString(ec_domain_);
		out.writeString(job_information_url_);
		out.writeString(job_information_title_);
		out.writeString(enews_letter_title_);
		out.writeString(mystore_popup_msg_);
		out.writeString(mystore_popup_icon_);
		out.writeString(mystore_popup_start_msg_);
		out.writeString(chirashi_scan_text_ec_);
		out.writeString(chirashi_scan_pic_ec_);
		out.writeString(chirashi_scan_text_styling_);
		out.writeString(chirashi_scan_pic_styling_);
		out.writeString(chirashi_scan_text_review_);
		out.writeString(chirashi_scan_pic_review_);
		out.writeString(chirashi_scan_text_movie_);
		out.writeString(chirashi_scan_pic_movie_);
		out.writeString(chirashi_scan_text_special_);
		out.writeString(chirashi_scan_pic_special_);
		out.writeString(terms_of_service_version_);
		out.writeString(terms_of_service_popup_msg_);
		out.writeString(app_description_url_);
		out.writeString(app_description_title_);
		out.writeString(chirashi_scan_desc_url_);
		out.writeString(chirashi_gadget_img_);
		out.writeString(extra_http_header_);
		out.writeString(extra_http_user_agent_);
		out.writeString(qr_scan_available_);
		out.writeString(qr_scan_domain_);
		out.writeString(is_beacon_available_);
		out.writeString(cookie_domain_);
		out.writeString(goods_search_url_);
		out.writeString(goods_search_web_view_title_);
		// Final write, matching the final read of extra_app_schema_ in the Parcel constructor,
		// which keeps the write and read counts equal at seventy-two.
		out.writeString(extra_app_schema_);
	}

	/**
	 * Parcelable requires this method; it returns a bitmask of special contents carried by the
	 * object.
	 */
	@Override
	public int describeContents() {
		// Zero means the flattened data holds no file descriptors. That matches the fields, which
		// are all plain Strings.
		return 0;
	}

	/**
	 * Android finds this public static field by the name CREATOR when it unmarshals a Start from a
	 * Parcel, so its name, its modifiers and its generic type must stay as they are.
	 */
	public static final Parcelable.Creator<Start> CREATOR = new Parcelable.Creator<Start>() {
		// Delegates to the Parcel constructor, which consumes exactly seventy-two strings from the
		// current read position and returns a fresh instance.
		public Start createFromParcel(Parcel in) {
			return new Start(in);
		}

		// Used when Parcel code needs a typed array to hold several unmarshalled Start objects.
		@Override
		public Start[] newArray(int size) {
			// Returns an array of the requested length with every element null; the caller fills
			// it in afterward. A size of zero gives an empty array.
			return new Start[size];
		}
	};


	/**
	 * Getters return the stored reference unchanged and never fall back to a default value. Each
	 * one can therefore return null when null was passed to the constructor or read back from a
	 * Parcel.
	 */
	public String getImgBaseUrl() {
		return this.img_base_url_;
	}

	public String getEcMenUrl() {
		return this.ec_men_url_;
	}

	public String getEcMenTitle() {
		return this.ec_men_title_;
	}

	public String getEcWomenUrl() {
		return this.ec_women_url_;
	}

	public String getEcWomenTitle() {
		return this.ec_women_title_;
	}

	public String getEcKidsUrl() {
		return this.ec_kids_url_;
	}

	public String getEcKidsTitle() {
		return this.ec_kids_title_;
	}

	public String getEcBabyUrl() {
		return this.ec_baby_url_;
	}

	public String getEcBabyTitle() {
		return this.ec_baby_title_;
	}

	public String getMstStoreUrl() {
		return this.mst_store_url_;
	}

	public String getTutorialUrl() {
		return this.tutorial_url_;
	}

	public String getStyleDictionaryUrl() {
		return this.style_dictionary_url_;
	}

	public String getStyleDictionaryTitle() {
		return this.style_dictionary_title_;
	}

	public String getUniqloSnsListUrl() {
		return this.uniqlo_sns_list_url_;
	}

	public String getUniqloSnsListTitle() {
		return this.uniqlo_sns_list_title_;
	}

	public String getOnlineStoreUrl() {
		return this.online_store_url_;
	}

	public String getOnlineStoreTitle() {
		return this.online_store_title_;
	}

	public String getLifeToolsUrl() {
		return this.life_tools_url_;
	}

	public String getLifeToolsTitle() {
		return this.life_tools_title_;
	}

	public String getUniqloNewsUrl() {
		return this.uniqlo_news_url_;
	}

	public String getUniqloNewsTitle() {
		return this.uniqlo_news_title_;
	}

	public String getMystoreNewsUrl() {
		return this.mystore_news_url_;
	}

	public String getMystoreNewsTitle() {
		return this.mystore_news_title_;
	}

	/**
	 * The getter keeps the coupuon spelling of its field. Code that calls it must use this exact
	 * name.
	 */
	public String getCoupuonText() {
		return this.coupuon_text_;
	}

	public String getTwitterHashTag() {
		return this.twitter_hash_tag_;
	}

	public String getAppUseUrl() {
		return this.app_use_url_;
	}

	public String getAppUseTitle() {
		return this.app_use_title_;
	}

	public String getQaUrl() {
		return this.qa_url_;
	}

	public String getQaTitle() {
		return this.qa_title_;
	}

	public String getConditionsUrl() {
		return this.conditions_url_;
	}

	public String getConditionsTitle() {
		return this.conditions_title_;
	}

	public String getPrivacyPolicyUrl() {
		return this.privacy_policy_url_;
	}

	public String getPrivacyPolicyTitle() {
		return this.privacy_policy_title_;
	}

	/**
	 * Returned exactly as stored, with no scheme, slash or other normalization added. Whatever
	 * text was supplied is what the caller receives.
	 */
	public String getChirashiApiDomain() {
		return this.chirashi_api_domain_;
	}

	public String getBarcodeDescUrl() {
		return this.barcode_desc_url_;
	}

	public String getUniqloCalendarUrl() {
		return this.uniqlo_calendar_url_;
	}

	public String getUniqloCalendarTitle() {
		return this.uniqlo_calendar_title_;
	}

	public String getUniqlockUrl() {
		return this.uniqlock_url_;
	}

	public String getUniqlockTitle() {
		return this.uniqlock_title_;
	}

	public String getLocalstorageDomain() {
		return this.localstorage_domain_;
	}

	public String getEcDomain() {
		return this.ec_domain_;
	}

	public String getJobInformationUrl() {
		return this.job_information_url_;
	}

	public String getJobInformationTitle() {
		return this.job_information_title_;
	}

	public String getEnewsLetterTitle() {
		return this.enews_letter_title_;
	}

	public String getMystorePopupMsg() {
		return this.mystore_popup_msg_;
	}

	public String getMystorePopupIcon() {
		return this.mystore_popup_icon_;
	}

	public String getMystorePopupStartMsg() {
		return this.mystore_popup_start_msg_;
	}

	public String getChirashiScanTextEc() {
		return this.chirashi_scan_text_ec_;
	}

	public String getChirashiScanPicEc() {
		return this.chirashi_scan_pic_ec_;
	}

	public String getChirashiScanTextStyling() {
		return this.chirashi_scan_text_styling_;
	}

	public String getChirashiScanPicStyling() {
		return this.chirashi_scan_pic_styling_;
	}

	public String getChirashiScanTextReview() {
		return this.chirashi_scan_text_review_;
	}

	public String getChirashiScanPicReview() {
		return this.chirashi_scan_pic_review_;
	}

	public String getChirashiScanTextMovie() {
		return this.chirashi_scan_text_movie_;
	}

	public String getChirashiScanPicMovie() {
		return this.chirashi_scan_pic_movie_;
	}

	public String getChirashiScanTextSpecial() {
		return this.chirashi_scan_text_special_;
	}

	public String getChirashiScanPicSpecial() {
		return this.chirashi_scan_pic_special_;
	}

	/**
	 * Returns the raw version text. Comparing two such values as Strings gives an alphabetical
	 * comparison, not a numeric one, and this class offers no other kind.
	 */
	public String getTermsOfServiceVersion() {
		return this.terms_of_service_version_;
	}

	public String getTermsOfServicePopupMsg() {
		return this.terms_of_service_popup_msg_;
	}

	public String getAppDescriptionUrl() {
		return this.app_description_url_;
	}

	public String getAppDescriptionTitle() {
		return this.app_description_title_;
	}

	public String getChirashiScanDescUrl() {
		return this.chirashi_scan_desc_url_;
	}

	public String getChirashiGadgetImg() {
		return this.chirashi_gadget_img_;
	}

	public String getExtraHttpHeader() {
		return this.extra_http_header_;
	}

	public String getExtraHttpUserAgent() {
		return this.extra_http_user_agent_;
	}

	/**
	 * Returns raw text, not a boolean. A caller that checks a particular value must also allow for
	 * null and for other spellings, since nothing here limits what is stored.
	 */
	public String getQrScanAvailable() {
		return this.qr_scan_available_;
	}

	public String getQrScanDomain() {
		return this.qr_scan_domain_;
	}

	/**
	 * Also returns text rather than a boolean, despite the is prefix in its name. The same null
	 * and spelling cases apply as for getQrScanAvailable.
	 */
	public String getIsBeaconAvailable() {
		return this.is_beacon_available_;
	}

	public String getCookieDomain() {
		return this.cookie_domain_;
	}

	public String getGoodsSearchUrl() {
		return this.goods_search_url_;
	}

	public String getGoodsSearchWebViewTitle() {
		return this.goods_search_web_view_title_;
	}

	/**
	 * Last getter, matching the last field, which is also the last value written to and read from
	 * the Parcel.
	 */
	public String getExtraAppSchema() {
		return this.extra_app_schema_;
	}

}
