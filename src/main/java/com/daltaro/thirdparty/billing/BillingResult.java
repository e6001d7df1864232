/*
 * Pairs a billing response code with a message for listeners; the constants are the codes this
 * package's client reports itself, while codes passed through from the store are described
 * generically by getMessage.
 */
package com.daltaro.thirdparty.billing;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class BillingResult
{
    public static final int OK = 0;
    public static final int ERROR = -1001;
    public static final int VERIFICATION_FAILED = -1003;
    public static final int BAD_RESPONSE = -1002;
    public static final int USER_CANCELLED = -1005;

    private final int response;
    private final String message;

    public BillingResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess()
    {
        // Only code 0 counts as success, so every other code, including any the store returns,
        // makes isFailure true.
        return response == OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    /**
     * The message followed by the response, e.g. "Purchase canceled (response: -1005:User cancelled)".
     */
    public String getMessage()
    {
        return message + " (response: " + response + ":" + describe(response) + ")";
    }

    private static String describe(int response)
    {
        // Codes without their own case, ERROR and store codes included, fall through to "Billing
        // error".
        switch (response)
        {
            case OK:
                return "OK";
            case USER_CANCELLED:
                return "User cancelled";
            case VERIFICATION_FAILED:
                return "Purchase signature verification failed";
            case BAD_RESPONSE:
                return "Bad response received";
            default:
                return "Billing error";
        }
    }
}
