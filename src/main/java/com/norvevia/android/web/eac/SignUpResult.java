package com.norvevia.android.web.eac;

/**
 * A SignUpResult object describes the status of the user's account registered.
 *
 */
public class SignUpResult {
    private int state;	//Account's registration status

    private SignUpResult() {}

    SignUpResult(int state) {
        this.state = state;
    }

    /**
     * Gets the status of the SignUpResult.
     * @return Account's registration status(200, 400, 403, and 503)
     */
    public int getState() {
        return state;
    }

    public String getDescription() {
        String description;
        switch (state) {
            case 200:
                description = "Identity verification ok";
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
