/*
 * Lazily created process-wide holder whose public member and branch fields screens read and write
 * directly.
 */
package com.elronor.data;

public class Session {

    private static Session instance;

    public String userId;
    public String branchCode;
    public String branchName;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }
}
