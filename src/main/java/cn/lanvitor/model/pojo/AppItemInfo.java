package cn.lanvitor.model.pojo;

import android.graphics.drawable.Drawable;

/**
 * Holder for one app entry. All fields are public, so the accessors below are optional. title,
 * name, icon and packageName have setters but no getters.
 */
public class AppItemInfo {
    public String name;
    public Drawable icon;
    public String packageName;
    public String title;
    /**
     * size is a long, so values past the int range fit; setSize and getSize pass it through
     * unchanged.
     */
    public long size;
    public String path;
    public String url;
    public int versionCode;
    public int progress;
    public boolean installed;
    /**
     * tag and note start as empty strings, while every other reference field starts as null.
     */
    public String tag = "";
    public String note = "";

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the installed
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * @param installed
     *            the installed to set
     */
    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @param progress
     *            the progress to set
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the versionCode
     */
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * @param versionCode
     *            the versionCode to set
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

}
