package com.norvevia.android.web.eac;

/**
 * A LoginResult object describes the result of the user's login.
 *
 */
public class LoginResult {
    private int state;	//Account's login status
    private String loginToken;	//Token of the logged-in account

    private LoginResult() {}

    LoginResult(int state, String loginToken) {
        this.state = state;
        this.loginToken = loginToken;
    }

    /**
     * Gets the status of the LoginResult.
     * @return Account's login status(200, 400, 403, and 503)
     */
    public int getState() {
        return state;
    }

    /**
     * Gets the login token of the LoginResult.
     * @return Token of the logged-in account, "" when the login failed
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
