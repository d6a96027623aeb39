package com.evrinia.yueliao.module_base.funtion.user.bean;

/**
 * Answer of the login-state check: role, invite code, pay password flag, whether the token still
 * exists (1) and the device serial state (2 this device, 3 another device took over).
 */
public class LoginAuto {

    private int role;
    private String myInviteCode;
    private String payPassword;
    private int tokenExists;
    private int serialStatus;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMyInviteCode() {
        return myInviteCode;
    }

    public void setMyInviteCode(String myInviteCode) {
        this.myInviteCode = myInviteCode;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public int getTokenExists() {
        return tokenExists;
    }

    public void setTokenExists(int tokenExists) {
        this.tokenExists = tokenExists;
    }

    public int getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(int serialStatus) {
        this.serialStatus = serialStatus;
    }

}
