/*
 * Factory that native code calls back into to build result arrays and rows; the array from
 * newItemInfoArray starts with every slot null until the caller fills it.
 */
package com.dorritor.global.models.gen;

/**
 * Builds the GetItemInfo objects that the native barcode history (uniqlo-core-jp-v40) sends back
 * to BarcodeModel. The native code finds these methods on the helper instance it is given.
 */
public class JniHelper {

    public JniHelper() {
    }

    /**
     * A negative size makes array creation throw NegativeArraySizeException.
     */
    public GetItemInfo[] newItemInfoArray(int size) {
        return new GetItemInfo[size];
    }

    /**
     * A history row: result code 1 (found), no message.
     */
    public GetItemInfo newItemInfo(String itemName, String itemInfoUrl, String itemImgUrl, long getDatetime) {
        return new GetItemInfo(1, null, itemName, itemInfoUrl, itemImgUrl, getDatetime);
    }
}
