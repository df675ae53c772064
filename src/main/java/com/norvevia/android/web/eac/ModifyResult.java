package com.norvevia.android.web.eac;

/**
 * A ModifyResult object describes the result of the change of the user's password or profile.
 *
 */
public class ModifyResult {
    private int state;	//Account's modification status
    private String loginToken;	//Token of the logged-in account

    private ModifyResult() {}

    ModifyResult(int state, String loginToken) {
        this.state = state;
        this.loginToken = loginToken;
    }

    /**
     * Gets the status of the ModifyResult.
     * @return Account's modification status(200, 400, 403, and 503)
     */
    public int getState() {
        return state;
    }

    /**
     * Gets the login token of the ModifyResult.
     * @return Token of the account after the change, "" when it failed
     */
    public String getLoginToken() {
        return loginToken;
    }

    public String getDescription() {
        String description;
        switch (state) {
            case 200:
                description = "Identify verification ok";
                break;
            case 400:
                description = "Parameter format failed";
                break;
            case 403:
                description = "Identify verification failed";
                break;
            case 503:
                description = "System abnormalities";
                break;
            default:
                description = "The state is not defined";
        }
        return description;
    }
}
