/*
 * Plain carriers between the account screens and the account jobs. Each request class holds the
 * inputs of one account action. Each result class extends AccountResult with the code and message,
 * and only login and restore add a field: a token or a manga list. The logout, backup and restore
 * requests share their single field through AccountTokenConfig and differ only in type, so each
 * action still has its own class. Nothing here validates or compares fields; checking that a
 * password matches its repeat is left to whoever reads them.
 */
package com.brivario.bbmanga;

import org.json.JSONObject;

/**
 * What the account screens send to the account jobs, and what the jobs answer: code 0 is success,
 * msg the server's message.
 */
public class AccountConfig {

    public static class AccountLoginConfig {
        public String email;
        public String password;

        public AccountLoginConfig(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public static class AccountSignupConfig {
        public String email;
        public String password;
        /**
         * Second entry of the password, stored as given; this class does not compare it with
         * password.
         */
        public String repassword;

        public AccountSignupConfig(String email, String password, String repassword) {
            this.email = email;
            this.password = password;
            this.repassword = repassword;
        }
    }

    public static class AccountForgetConfig {
        public String email;

        public AccountForgetConfig(String email) {
            this.email = email;
        }
    }

    public static class AccountChangepwdConfig {
        public String token;
        public String oldpassword;
        public String newpassword;
        /**
         * Repeat of newpassword, stored as given with no comparison, as with signup.
         */
        public String renewpassword;

        public AccountChangepwdConfig(String token, String oldpassword, String newpassword, String renewpassword) {
            this.token = token;
            this.oldpassword = oldpassword;
            this.newpassword = newpassword;
            this.renewpassword = renewpassword;
        }
    }

    /** Logout, backup and restore carry only the token. */
    public static class AccountTokenConfig {
        public String token;

        public AccountTokenConfig(String token) {
            this.token = token;
        }
    }

    public static class AccountLogoutConfig extends AccountTokenConfig {
        public AccountLogoutConfig(String token) {
            super(token);
        }
    }

    public static class AccountCloudbackupConfig extends AccountTokenConfig {
        public AccountCloudbackupConfig(String token) {
            super(token);
        }
    }

    public static class AccountCloudrestoreConfig extends AccountTokenConfig {
        public AccountCloudrestoreConfig(String token) {
            super(token);
        }
    }

    /**
     * Base of every result type; subclasses only add fields and never change how code and msg are
     * set.
     */
    public static class AccountResult {
        public int code;
        public String msg;

        public AccountResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    public static class AccountLoginResult extends AccountResult {
        /**
         * Left null by the two-argument constructor, so it holds a value only when the
         * three-argument form was used.
         */
        public String token;

        public AccountLoginResult(int code, String msg) {
            super(code, msg);
        }

        public AccountLoginResult(int code, String msg, String token) {
            super(code, msg);
            this.token = token;
        }
    }

    public static class AccountSignupResult extends AccountResult {
        public AccountSignupResult(int code, String msg) {
            super(code, msg);
        }
    }

    public static class AccountForgetResult extends AccountResult {
        public AccountForgetResult(int code, String msg) {
            super(code, msg);
        }
    }

    public static class AccountChangepwdResult extends AccountResult {
        public AccountChangepwdResult(int code, String msg) {
            super(code, msg);
        }
    }

    public static class AccountLogoutResult extends AccountResult {
        public AccountLogoutResult(int code, String msg) {
            super(code, msg);
        }
    }

    public static class AccountCloudbackupResult extends AccountResult {
        public AccountCloudbackupResult(int code, String msg) {
            super(code, msg);
        }
    }

    public static class AccountCloudrestoreResult extends AccountResult {
        /**
         * Likewise null unless the three-argument constructor supplied it; it holds the restored
         * list as one JSON object.
         */
        public JSONObject mangalist;

        public AccountCloudrestoreResult(int code, String msg) {
            super(code, msg);
        }

        public AccountCloudrestoreResult(int code, String msg, JSONObject mangalist) {
            super(code, msg);
            this.mangalist = mangalist;
        }
    }
}
