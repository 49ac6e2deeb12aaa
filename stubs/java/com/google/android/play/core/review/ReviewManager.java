// Stand-in for Play's in-app review: not the real library. A review flow is granted at once and
// launching it completes (Play shows the dialog itself and says nothing of what the user did).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    /**
     * Never fails here, unlike the real request.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        System.out.println("[PlayReview] requestReviewFlow");
        return new Task<>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        System.out.println("[PlayReview] launchReviewFlow");
        return new Task<>(true, null);
    }
}
