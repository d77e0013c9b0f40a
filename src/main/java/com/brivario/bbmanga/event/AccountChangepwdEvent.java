/*
 * Carries an AccountChangepwdResult on the EventBus; AccountChangepwdFragment receives it on the
 * main thread and reads the result through the getter.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountChangepwdResult;

public class AccountChangepwdEvent {
    private AccountChangepwdResult mAccountChangepwdResult;

    public AccountChangepwdEvent(AccountChangepwdResult result) {
        mAccountChangepwdResult = result;
    }

    public AccountChangepwdResult getAccountChangepwdResult() {
        return mAccountChangepwdResult;
    }
}
