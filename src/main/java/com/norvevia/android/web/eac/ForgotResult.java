/*
 * Holds the integer state of a forgot-password reply and maps the known codes to fixed English
 * text.
 */
package com.norvevia.android.web.eac;

public class ForgotResult
{
    private int state;
    
    @SuppressWarnings("unused")
	private ForgotResult()
    {}
    
    ForgotResult(int state)
    {
        this.state = state;
    }
    
    public int getState()
    {
        return state;
    }
    
    public String getDescription()
    {
        // Any code other than 200, 400, 404 and 503 falls through to the generic text.
        switch(state)
        {
            case 200:
                return "Identify verification ok";
            case 404:
                return "No account in DB";
            case 400:
                return "Parameter format failed";
            case 503:
                return "System abnormalities";
        }
        
        return "The state is not defined";
    }
}
