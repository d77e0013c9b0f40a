/*
 * Wraps an AccountCloudbackupResult for posting on the EventBus; AccountAdminFragment handles it
 * on the main thread to end the backup progress display.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.AccountConfig.AccountCloudbackupResult;

public class AccountCloudbackupEvent {
    private AccountCloudbackupResult mAccountCloudbackupResult;

    public AccountCloudbackupEvent(AccountCloudbackupResult result) {
        mAccountCloudbackupResult = result;
    }

    public AccountCloudbackupResult getAccountCloudbackupResult() {
        return mAccountCloudbackupResult;
    }
}
