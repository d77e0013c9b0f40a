/*
 * Wraps an AccountLoginResult so it can be posted as one event and read back by subscribers
 * through its getter.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountLoginResult;

public class AccountLoginEvent {
    private AccountLoginResult mAccountLoginResult;

    public AccountLoginEvent(AccountLoginResult result) {
        mAccountLoginResult = result;
    }

    public AccountLoginResult getAccountLoginResult() {
        return mAccountLoginResult;
    }
}
