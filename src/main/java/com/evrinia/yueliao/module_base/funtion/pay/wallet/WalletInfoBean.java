package com.evrinia.yueliao.module_base.funtion.pay.wallet;

/**
 * The wallet as the server reports it: balance, real-name state (0 not verified) with the verified
 * name, id card and card type, the bound Alipay nickname, and how the pay password was set
 * ("ALIYUN_AUTH" or "ALIPAY_AUTH").
 */
public class WalletInfoBean {

    private double balance;
    private int realNameAuthStatus;
    private String name;
    private String idCard;
    private String cardType;
    private String aliPayNickName;
    private String setPayPasswordType;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public void setRealNameAuthStatus(int realNameAuthStatus) {
        this.realNameAuthStatus = realNameAuthStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getAliPayNickName() {
        return aliPayNickName;
    }

    public void setAliPayNickName(String aliPayNickName) {
        this.aliPayNickName = aliPayNickName;
    }

    public String getSetPayPasswordType() {
        return setPayPasswordType;
    }

    public void setSetPayPasswordType(String setPayPasswordType) {
        this.setPayPasswordType = setPayPasswordType;
    }

}
