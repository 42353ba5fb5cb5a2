/*
 * Holds the integer error codes carried by error events, numbered 0 to 8 with no gaps, and maps
 * each code to a readable message through a switch.
 */
package com.melvaren;

public class ErrorCodes
{
    public static final int UNKNOWN_ERROR = 0;
    public static final int IO_ERROR = 1;
    public static final int JSON_MALFORMED = 2;
    public static final int APP_CREDENTIALS_NOT_SET = 3;
    public static final int ONE_REWARD_DATA_MISSING = 4;
    public static final int TR_DISABLED = 5;
    public static final int TR_ACCOUNT_ID_NOT_FOUND = 6;
    public static final int TR_DATA_ERROR = 7;
    public static final int SERVER_MAINTENANCE = 8;

    /**
     * Each constant has one case that returns fixed text, so getDescription(IO_ERROR), that is 1,
     * returns the server-problem message. The constants are compile-time ints, which is what lets
     * them act as case labels.
     */
    public static String getDescription(int errCode)
    {
        switch (errCode)
        {
            case UNKNOWN_ERROR:
                return "An unknown error has occurred.";
            case IO_ERROR:
                return "IO Error, there was a problem with the server, retry later.";
            case JSON_MALFORMED:
                return "Wrong JSON, JSON parser could not parse the response because it was malformed, retry later.";
            case APP_CREDENTIALS_NOT_SET:
                return "App credentials not set";
            case ONE_REWARD_DATA_MISSING:
                return "One Reward Data is missing, before to call retrieveTotalRewardsData() wait for oneRewardData to be retrieved.";
            case TR_DISABLED:
                return "TR is disabled, call is not going to go through.";
            case TR_ACCOUNT_ID_NOT_FOUND:
                return "TR Account ID not found, make sure to register or login to TR before to make this call.";
            case TR_DATA_ERROR:
                return "TR Data error, dispatched if the resultCode from TR is different than 0";
            case SERVER_MAINTENANCE:
                return "Server returned 503 status and it is in maintenance mode.";
        }

        // Any value outside 0 to 8, such as -1 or 9, falls through the switch and gets this
        // placeholder instead of an exception.
        return "Error description missing...";
    }
}
