package com.ei.cadrol.bo.ide;

import java.io.Serializable;

/**
 * The logged-in user, as the identification answer carries it ("user": {"userId": ..., "bank": "CM"|"CIC"}).
 */
public class User implements Serializable {

    /**
     * The user's bank, which picks the menu header.
     */
    public enum BankType {
        CM, CIC
    }

    private String userId;
    private BankType bank;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public BankType getBank() {
        return bank;
    }
}
