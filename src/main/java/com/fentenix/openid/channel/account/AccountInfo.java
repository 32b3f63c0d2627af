/*
 * Holds one account's profile and login preferences as plain fields that are read and written
 * through getters and setters. There is no validation and no logic beyond the defaults set at
 * construction, so values pass through unchanged and callers own any checks on phone, email or ID
 * formats.
 */
package com.fentenix.openid.channel.account;

import android.graphics.drawable.Drawable;

public class AccountInfo {
    private String userName;
    private Drawable avatar;
    private boolean autoLogin;
    private boolean rememberMe;
    private String lastLoginName;
    private boolean verified;
    private String nickName;
    private boolean locked;
    private String phoneNumber;
    private String email;
    private String realName;
    private String idCard;
    private int loginType;

    /**
     * Defaults suit a returning user: auto login and remember-me start on, and the account starts
     * unverified and unlocked. The two name fields start as empty strings rather than null, so
     * callers can compare them without a null check. userName, phoneNumber, email, realName and
     * idCard still start as null.
     */
    public AccountInfo() {
        super();
        autoLogin = true;
        rememberMe = true;
        lastLoginName = "";
        verified = false;
        nickName = "";
        locked = false;
        // Login type starts at 1 until setLoginType replaces it.
        loginType = 1;
    }

    public void setAutoLogin(boolean bool) {
        autoLogin = bool;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLastLoginName() {
        return lastLoginName;
    }

    public void setLastLoginName(String lastLoginName) {
        this.lastLoginName = lastLoginName;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getNickName() {
        return nickName;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public Drawable getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

}
