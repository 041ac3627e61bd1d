/*
 * Enum constants act as map keys by identity, and name() returns each constant exactly as written,
 * mixed case included, e.g. "ArCamera". Renaming a constant changes its name().
 */
package com.dorritor.global.models;

/**
 * The keys models are registered under in the ModelManager.
 */
public enum ModelKey implements ModelIdentifier {
    APP_START,
    AR_CAMERA_POPUP,
    ArCamera,
    ArCameraApi,
    BANNER_INFO,
    BARCODE,
    CHIRASHI,
    EC_INFO,
    GET_ICON_INFO,
    GET_LAYOUT_INFO,
    GET_PRODUCT_INFO,
    GET_SESSION_ID,
    GPS_REQUIRED,
    GetENewsLetter,
    IMAGE_MANAGER,
    INIT_APP,
    LOCAL_STORAGE_MY_STORE,
    LOGIN,
    MY_STORE,
    MY_STORE_NEWS_REQUEST_TYPE_HOME,
    MY_STORE_NEWS_REQUEST_TYPE_INFO,
    MY_STORE_REGISTRATION_CAMPAIGN,
    NEWS,
    PREFECTURES,
    START,
    STORE_LOCATOR,
    STORE_LOCATOR_DETAIL_SEARCH,
    UNIQLO_CALENDAR,
    UPDATE_DEVICE_INFO,
    USER_INFO,
    USER_REGISTRATION
}
