/*
 * The default constructor leaves banners_ null and nothing here assigns it or a Banner's fields,
 * so an instance made with new returns null from every getter.
 */
package com.dorritor.global.models.gen;

import java.util.List;

/** Answer of the getBannerInfo api: the banners of the stores pages. */
public class GetBannerInfo {

    public static class Banner {
        private String image_url_;
        private String link_url_;

        public String getImageUrl() {
            return image_url_;
        }

        public String getLinkUrl() {
            return link_url_;
        }
    }

    private List<Banner> banners_;

    public GetBannerInfo() {
    }

    public List<Banner> getBanners() {
        return banners_;
    }
}
