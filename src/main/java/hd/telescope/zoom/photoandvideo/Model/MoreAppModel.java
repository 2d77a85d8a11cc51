/*
 * Plain holder for one app's name, link, package name and logo address, each set separately. The
 * adapter shows the name and loads the logo from the address.
 */
package hd.telescope.zoom.photoandvideo.Model;

/**
 * One app of the more-apps list.
 */
public class MoreAppModel {

    private String appName;
    private String appLink;
    private String packageName;
    private String logo;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
