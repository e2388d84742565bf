/*
 * Holds one listed app as a name, a link and an icon link; SplashActivity shows getName in its
 * lists and opens getLink as a view intent.
 */
package com.raltania.touchscreenrepair.SplashExit.d;

public class AppItem {
    private String name;
    private String link;
    private String iconLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
