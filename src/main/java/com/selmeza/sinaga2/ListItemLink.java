/*
 * Holds one link entry's id, display name, URL, icon path and SSO flag, all as strings set once in
 * the constructor.
 */
package com.selmeza.sinaga2;

public class ListItemLink {

    private String id;
    private String name;
    private String url;
    private String icons;
    /**
     * RVLink treats only the exact string "1" as enabling the token URL.
     */
    private String sso_enable;

    public ListItemLink(String id, String name, String url, String icons, String sso_enable) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.icons = icons;
        this.sso_enable = sso_enable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcons() {
        return icons;
    }

    public String getSso_enable() {
        return sso_enable;
    }
}
