package k3;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerRetriever;

/** Finds the Glide request manager for a context or a fragment, through Glide's {@link RequestManagerRetriever}. */
public final class n_2 {
    private final RequestManagerRetriever retriever;

    /** Waits for the first frame before hardware bitmaps are used. */
    public final FrameWaiter f = new FrameWaiter();

    public n_2(Context context) {
        retriever = Glide.get(context).getRequestManagerRetriever();
    }

    public RequestManager c(Context context) {
        return retriever.get(context);
    }

    /** The request manager that follows the fragment's lifecycle. */
    public RequestManager g(Context context, FragmentManager childFragmentManager, Fragment fragment, boolean isVisible) {
        return retriever.get(fragment);
    }

    public static final class FrameWaiter {
        /** Glide's retriever registers its frame waiter itself when it hands out a fragment's manager. */
        public void d() {
        }
    }
}
