package com.dorritor.global.models.global;

/**
 * Gives the base url that relative image paths of the API answers are resolved against.
 */
public interface ImageBaseUrlSupplier {
    /** @return the base url, ending with "/", or null while there is none. */
    String getImageBaseUrl();
}
