package com.ralsadex.multiscreen.upgrade;

/**
 * What the upgrade XML tells: the newest version, the URL of its APK and the tips shown for it.
 */
public class UpdataInfo {
    /**
     * Kept as the text the XML gives; this class neither parses nor compares it.
     */
    private String version;
    private String url;
    private String description;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
