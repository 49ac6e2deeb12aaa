/*
 * Mutable holder for one account's profile, its bound social account and a last-alive time in
 * milliseconds. UserStore saves each of its eight fields as JSON and rebuilds it, setting stype by
 * matching SType names.
 */
package com.zenratra.auth.m;

/**
 * 用户信息: userid 为空时为匿名用户; stype 和 saccount 为绑定的第三方账号
 */
public class YFUser {
    private String userid;
    private String userName;
    private String userIcon;
    private String countryCode;
    /**
     * Null when no social account is bound; YFAuthAgent.isRealName needs this non-null and
     * saccount non-empty.
     */
    private SType stype;
    private String saccount;
    private String bundleid;
    /**
     * Milliseconds since the epoch, as the no-argument setter records; UserStore loads 0 when no
     * time was saved.
     */
    private long lastAliveTime;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public SType getStype() {
        return stype;
    }

    public void setStype(SType stype) {
        this.stype = stype;
    }

    public String getSaccount() {
        return saccount;
    }

    public void setSaccount(String saccount) {
        this.saccount = saccount;
    }

    public String getBundleid() {
        return bundleid;
    }

    public void setBundleid(String bundleid) {
        this.bundleid = bundleid;
    }

    public long getLastAliveTime() {
        return lastAliveTime;
    }

    /**
     * Marks the user alive now (ms).
     */
    public void setLastAliveTime() {
        this.lastAliveTime = System.currentTimeMillis();
    }

    /**
     * Restores a stored time, as UserStore.loadUser does.
     */
    public void setLastAliveTime(long lastAliveTime) {
        this.lastAliveTime = lastAliveTime;
    }
}
