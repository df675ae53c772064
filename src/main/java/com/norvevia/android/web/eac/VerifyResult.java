package com.norvevia.android.web.eac;

/**
 * A VerifyResult object describes the results of the user's account verified.
 *
 */
public class VerifyResult {
    private int state;	//Account's easy account verified status
    private String viewerAccount;	//Account's actived view account

    private VerifyResult() {}

    VerifyResult(int state, String viewerAccount) {
        this.state = state;
        this.viewerAccount = viewerAccount;
    }

    /**
     * Gets the status of the VerifyResult.
     * @return Account's easy account verified status(200, 400, 403, and 503)
     */
    public int getState() {
        return state;
    }

    /**
     * Gets the viewer account of the VerifyResult.
     * @return Account's actived view account
     */
    public String getViewerAccount() {
        return viewerAccount;
    }

    /**
     * Gets the status description of the VerifyResult.
     * @return Account's easy account verified status description
     */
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
