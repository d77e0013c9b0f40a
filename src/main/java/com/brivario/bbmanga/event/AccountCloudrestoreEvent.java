/*
 * Wraps an AccountCloudrestoreResult for the EventBus; AccountAdminFragment handles it and, on
 * code 0, saves the result's manga list and refreshes each stored manga.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountCloudrestoreResult;

public class AccountCloudrestoreEvent {
    private AccountCloudrestoreResult mAccountCloudrestoreResult;

    public AccountCloudrestoreEvent(AccountCloudrestoreResult result) {
        mAccountCloudrestoreResult = result;
    }

    public AccountCloudrestoreResult getAccountCloudrestoreResult() {
        return mAccountCloudrestoreResult;
    }
}
