/*
 * Singleton that reads test account pairs from string-array resources through HfsApp and returns
 * them as Account objects.
 */
package com.allalix.user.start.test;

import com.allalix.hfs.HfsApp;
import com.allalix.user.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The test accounts of each environment (res/values/test_accounts.xml: "account,password").
 */
public class AccountFactory {
    private static final AccountFactory INSTANCE = new AccountFactory();

    public static AccountFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new list on each call. The limit of 2 keeps later commas in the password:
     * "user1,pa,ss" gives account "user1" and password "pa,ss", and an item with no comma gets an
     * empty password.
     */
    public List<Account> createAccounts(boolean isRelease) {
        List<Account> accounts = new ArrayList<>();
        int res = isRelease ? R.array.test_accounts_release : R.array.test_accounts_test;
        for (String item : HfsApp.getInstance().getResources().getStringArray(res)) {
            String[] parts = item.split(",", 2);
            accounts.add(new Account(parts[0], parts.length > 1 ? parts[1] : ""));
        }
        return accounts;
    }

    public List<Account> getTestAccountList() {
        // Always the test-environment list, whatever the build.
        return createAccounts(false);
    }

    public static class Account implements Serializable {
        private final String account;
        private final String pwd;

        public Account(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }

        public String getAccount() {
            return account;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
