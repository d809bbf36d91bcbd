/*
 * Describes one downloadable app, filled from XML by the Simple framework and also kept in a
 * compact string form. Every mapped element is optional, so an absent one leaves the Java default,
 * except published, which stays true. The icon and apkurl getters resolve relative values against
 * a fixed base. toSave and newAppInfo round-trip only name, pkg, icon, apkurl, subtitle and size,
 * joined by a fixed separator.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class AppInfo implements Serializable {

    @Element(required = false)
    private String name;
    @Element(required = false)
    private String subtitle;
    @Element(required = false)
    private String author;
    @Element(required = false)
    private String pkg;
    @Element(required = false)
    private String versionname;
    @Element(required = false)
    private int versioncode;
    @Element(required = false)
    private String icon;
    @Element(required = false)
    private String apkurl;
    @Element(required = false)
    private String publishTime;
    @Element(required = false)
    private long size;
    @Element(required = false)
    private boolean published = true;

    public Integer process;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * A value that is not an http or https URL is treated as relative and appended to the fixed
     * base; a missing one stays empty, so that Apps.filterApps drops the item.
     */
    public String getIcon() {
        return TextUtils.isEmpty(icon)||URLUtil.isNetworkUrl(icon)?icon:"http://app-upgrade.example/"+icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Resolves the same way as getIcon: an empty, null or http/https value is returned as it is,
     * and a value such as files/a.apk becomes the fixed base followed by files/a.apk.
     */
    public String getApkurl() {
        return TextUtils.isEmpty(apkurl)||URLUtil.isNetworkUrl(apkurl)?apkurl:"http://app-upgrade.example/"+apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getPublishtime() {
        return publishTime;
    }

    public void setPublishtime(String publishtime) {
        this.publishTime = publishtime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    @Override
    public String toString() {
        return "AppInfo : name = "+name+", subtitle = "+subtitle+", author = "+author+", pkg = "+pkg+", versionname = "
                +versionname+", versioncode = "+versioncode+", icon = "+icon+", apkurl = "+apkurl+", publishtime = "+publishTime
                +", size = "+size;
    }

    /**
     * newAppInfo splits on this text, and it holds no regex metacharacters, so it matches
     * literally; a stored value containing it would shift every later part.
     */
    private static final String spGap = "#gap#";
    /**
     * Writes the raw icon and apkurl fields, not the resolved getter values; a null field becomes
     * the text null and newAppInfo reads it back as that text.
     */
    public String toSave(){
        return name+spGap+pkg+spGap+icon+spGap+apkurl+spGap+subtitle+spGap+size;
    }

    /**
     * Returns null for an empty string or fewer than six parts, and ignores parts past the sixth;
     * name#gap#pkg#gap#i.png#gap#a.apk#gap#sub#gap#2048 gives size 2048, while a non-numeric last
     * part prints the exception and leaves size 0.
     */
    public static AppInfo newAppInfo(String appStr){
        AppInfo appinfo = null;
        if(!TextUtils.isEmpty(appStr)){
            String[] parts = appStr.split(spGap);
            if(parts.length>=6){
                appinfo = new AppInfo();
                appinfo.name = parts[0];
                appinfo.pkg = parts[1];
                appinfo.icon = parts[2];
                appinfo.apkurl = parts[3];
                appinfo.subtitle = parts[4];
                try {
                    appinfo.size = Long.valueOf(parts[5]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return appinfo;
    }
}
