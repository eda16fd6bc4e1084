/*
 * A serializable record of the signed-in user, built from id, name, referral code and mobile
 * number. Only the id and the balance can change afterwards. The balance is kept as text and reads
 * "0" until setBalance is called.
 */
package valbera.earn_cash_paytm.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
    private String userId;
    private String userName;
    private String referCode;
    private String mobileNumber;
    /**
     * Stored as given, with no numeric parsing here.
     */
    private String balance="0";

    public UserInfo(String userId,
                    String userName,
                    String referCode,
                    String mobileNumber)
    {
        this.userId=userId;
        this.userName=userName;
        this.referCode=referCode;
        this.mobileNumber=mobileNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getReferCode() {
        return referCode;
    }

    public String getBalance() {

        return balance;
    }
}
