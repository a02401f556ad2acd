/*
 * Cancels a running sync for one content authority on the first account of a single fixed account
 * type. It does nothing when there is no account manager, no matching account, or no active sync.
 */
package com.samsung.android.scloud.lib.storage.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import com.samsung.android.scloud.oem.lib.LOG;

public class SyncUtil {

    private static Account findSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager == null) return null;

        Account[] accountList = accountManager.getAccountsByType("com.osp.app.signin");
        if (accountList == null || accountList.length < 1) return null;

        // Only the first returned account is used, so any other accounts of this type are never
        // checked.
        return accountList[0];
    }

    /***
     * Cancel sync.
     * 
     * @param context Application context.
     * @param contentAuthority  authority whose active sync is cancelled
     */
    public static void cancelSync(Context context, String contentAuthority) {
        LOG.d("SyncUtil", "authority : " + contentAuthority);
        Account samsungAccount = findSyncAccount(context);
        if (samsungAccount != null) {
            // The active check means cancelSync is only called when a sync is actually running.
            if (ContentResolver.isSyncActive(samsungAccount, contentAuthority)) {
                ContentResolver.cancelSync(samsungAccount, contentAuthority);
            }
        }
    }
}
