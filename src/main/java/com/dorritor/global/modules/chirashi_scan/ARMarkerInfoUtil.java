/*
 * Maps numeric marker type ids to the markerType enum and supplies each type's picture URL and
 * label text. The five newer types (EC to SPECIAL) read both values from the result of
 * startModel_, which is obtained from ModelStore when the class is initialized. The four OLD_
 * types have no picture URL and take their label from string resources through the passed Context.
 * The static equals compares marker info items by type, title and link URL, treating two nulls as
 * equal.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.models.global.StartModel;

/**
 * 折込スキャンの定数を持ったクラスです.
 *
 */
public class ARMarkerInfoUtil {

    /** マーカータイプ */
    public enum markerType {

        /** MODULE_AR_HISTORY_CARD_TAG_MOVIE */
        OLD_MOVIE(1),

        /** MODULE_AR_HISTORY_CARD_TAG_STYLE */
        OLD_STYLE_DICTIONARY(2),

        /** MODULE_AR_HISTORY_CARD_TAG_ITEM */
        OLD_ITEM_INFORMATION(3),

        /** MODULE_AR_HISTORY_CARD_TAG_SPECIAL */
        OLD_SPECIAL(4),

        /** タイプ：EC */
        EC(5),

        /** タイプ：スタイリング */
        STYLING(6),

        /** タイプ：レビュー */
        REVIEW(7),

        /** タイプ：動画 */
        MOVIE(8),

        /** タイプ：SPECIAL */
        SPECIAL(9);

        /**
         * Numeric id compared against incoming type values by getMarkerTypeByTypeId; ids run 1 to
         * 9 in declaration order, so each constant has a distinct id.
         */
        private int id_;

        private markerType(int id) {
            id_ = id;
        }

        public int getId() {
            return id_;
        }
    }

    /** Start model holding the picture URLs and texts */
    public static StartModel startModel_ = ModelStore.get(ModelKey.START);

    /** 一覧表示するタイプ */
    public static markerType[] MARKER_TYPE_ALL = 
        { markerType.OLD_MOVIE, markerType.OLD_STYLE_DICTIONARY, markerType.OLD_ITEM_INFORMATION,
        markerType.OLD_SPECIAL, markerType.EC, markerType.STYLING, markerType.REVIEW, markerType.MOVIE,
        markerType.SPECIAL };

    /** URLが渡ってくるタイプ */
    public static markerType[] MARKER_TYPE_WITH_PIC = 
        { markerType.EC, markerType.STYLING, markerType.REVIEW, markerType.MOVIE, markerType.SPECIAL };

    /**
     * Typeの値に一致するマーカータイプを返します.
     * @param typeValue マーカータイプ
     * @return 一致したマーカータイプ
     */
    public static markerType getMarkerTypeByTypeId(int typeValue) {
        // Linear search over MARKER_TYPE_ALL, which lists all nine constants; for example 6
        // returns STYLING, while 0 or 10 match nothing and return null, so callers must handle
        // null.
        for (markerType type : MARKER_TYPE_ALL) {
            if (typeValue == type.getId()) {
                return type;
            }
        }
        return null;    // no match
    }

    /**
     * マーカータイプに一致したURLを取得します.
     * 
     * @param type マーカータイプ
     * @return マーカータイプから取得したURL
     */
    public static String getPicDrawableUrlByMarkerType(markerType type) {
        String picUrlPath = "";
        // type must not be null, since switching on a null enum throws NullPointerException.
        switch (type) {
        case EC:
            // Values are read from the start model's current result on every call, so they reflect
            // whatever that model holds at call time.
            picUrlPath = startModel_.getResult().getChirashiScanPicEc();
            break;
        case STYLING:
            picUrlPath = startModel_.getResult().getChirashiScanPicStyling();
            break;
        case REVIEW:
            picUrlPath = startModel_.getResult().getChirashiScanPicReview();
            break;
        case MOVIE:
            picUrlPath = startModel_.getResult().getChirashiScanPicMovie();
            break;
        case SPECIAL:
            picUrlPath = startModel_.getResult().getChirashiScanPicSpecial();
            break;
        // The OLD_ types land here and keep the empty string, which agrees with
        // MARKER_TYPE_WITH_PIC listing only the five newer types.
        default:
            break;
        }
        return picUrlPath;
    }

    /**
     * マーカータイプに一致したテキストを取得します.
     * 
     * @param ctx context used to read string resources
     * @param type マーカータイプ
     * @return マーカータイプから取得したテキスト
     */
    public static String getPicStringByMarkerType(Context ctx, markerType type) {
        String picString = "";
        switch (type) {
        case EC:
            picString = startModel_.getResult().getChirashiScanTextEc();
            break;
        case STYLING:
            picString = startModel_.getResult().getChirashiScanTextStyling();
            break;
        case REVIEW:
            picString = startModel_.getResult().getChirashiScanTextReview();
            break;
        case MOVIE:
            picString = startModel_.getResult().getChirashiScanTextMovie();
            break;
        case SPECIAL:
            picString = startModel_.getResult().getChirashiScanTextSpecial();
            break;
        // The older types take fixed text from the Context's string resources instead of the start
        // model, so ctx must be non-null for them.
        case OLD_MOVIE:
            picString = ctx.getString(R.string.ar_history_card_tag_movie);
            break;
        case OLD_STYLE_DICTIONARY:
            picString = ctx.getString(R.string.ar_history_card_tag_style);
            break;
        case OLD_ITEM_INFORMATION:
            picString = ctx.getString(R.string.ar_history_card_tag_item);
            break;
        case OLD_SPECIAL:
            picString = ctx.getString(R.string.ar_history_card_tag_special);
            break;
        // Every current constant has its own case, so this branch only matters if a constant is
        // added without one; it then returns the empty string.
        default:
            break;
        }
        return picString;
    }

    /**
     * A static helper with the same name as Object.equals, not an override. Two nulls are equal
     * and one null is unequal. Otherwise type, title and link URL must all match, with null titles
     * or URLs equal only to null.
     */
    public static boolean equals(ARMarkerInfoItemSchema info1, ARMarkerInfoItemSchema info2) {
        if (info1 == null) {
            return (info2 == null);
        }
        if (info2 == null) {
            return false;
        }
        return (info1.getType() == info2.getType()
                && (info1.getTitle() == null ? info2.getTitle() == null : info1.getTitle().equals(info2.getTitle()))
                && (info1.getLinkUrl() == null ? info2.getLinkUrl() == null : info1
                .getLinkUrl().equals(info2.getLinkUrl())));
    }
}
