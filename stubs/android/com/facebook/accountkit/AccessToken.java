// Stand-in for Account Kit's access token (the discontinued service no registry serves). The app reads
// the account id both as accountId and as getAccountId(), so it is a Java class.
package com.facebook.accountkit;

public class AccessToken {
    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
