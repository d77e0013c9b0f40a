/*
 * Wraps an AccountForgetResult so it can be posted as one event and read back by subscribers
 * through its getter.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountForgetResult;

public class AccountForgetEvent {
    private AccountForgetResult mAccountForgetResult;

    public AccountForgetEvent(AccountForgetResult result) {
        mAccountForgetResult = result;
    }

    public AccountForgetResult getAccountForgetResult() {
        return mAccountForgetResult;
    }
}
