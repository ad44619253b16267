package com.zalladex.grammarlib.config.adnet;

/**
 * Which ad network serves each ad type; read from the remote config JSON
 * ({"banner":..., "inters":..., "rewvid":...}).
 */
public class AdNetworkConf {
    private String banner;
    private String inters;
    private String rewvid;

    /**
     * Each value is stored as given under the JSON key of the same name, without any check here.
     */
    public AdNetworkConf(String banner, String inters, String rewvid) {
        this.banner = banner;
        this.inters = inters;
        this.rewvid = rewvid;
    }

    public String getBanner() {
        return banner;
    }

    public String getInters() {
        return inters;
    }

    public String getRewvid() {
        return rewvid;
    }
}
