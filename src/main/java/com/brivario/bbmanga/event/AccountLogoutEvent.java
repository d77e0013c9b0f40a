/*
 * Wraps an AccountLogoutResult for the EventBus; AccountAdminFragment subscribes to it and reads
 * the result code.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountLogoutResult;

public class AccountLogoutEvent {
    private AccountLogoutResult mAccountLogoutResult;

    public AccountLogoutEvent(AccountLogoutResult result) {
        mAccountLogoutResult = result;
    }

    public AccountLogoutResult getAccountLogoutResult() {
        return mAccountLogoutResult;
    }
}
