/*
 * Wraps an AccountSignupResult so it can be posted as one event and read back by subscribers
 * through its getter.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountSignupResult;

public class AccountSignupEvent {
    private AccountSignupResult mAccountSignupResult;

    public AccountSignupEvent(AccountSignupResult result) {
        mAccountSignupResult = result;
    }

    public AccountSignupResult getAccountSignupResult() {
        return mAccountSignupResult;
    }
}
