package review

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import timber.log.Timber

/**
 * Once the in-app review request has completed, shows the review flow over the activity. A
 * failed request (no Play Store, no quota) shows nothing.
 */
class ReviewFlowListener(
    private val reviewManager: ReviewManager,
    private val activity: Activity
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            reviewManager.launchReviewFlow(activity, task.result)
        } else {
            Timber.w(task.exception, "In-app review not available")
        }
    }
}
