/*
 * Stand-in for the Appboy SDK, which no registry here serves: only the type that the managed-runtime peers use.
 */
package com.appboy.ui;

public class AppboyFeedbackFragment {

    public static class FeedbackResult {
    }

    public interface IFeedbackFinishedListener {
        String beforeFeedbackSubmitted(String feedback);

        void onFeedbackFinished(FeedbackResult result);
    }
}
