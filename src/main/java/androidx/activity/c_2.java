package androidx.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A small posted task: 7 refreshes a list adapter, 8 collapses a bottom sheet.
 */
public final class c_2 implements Runnable {
    private final Object target;
    private final int action;

    public c_2(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 7:
                ((RecyclerView.Adapter<?>) target).notifyDataSetChanged();
                break;
            case 8:
                ((BottomSheetBehavior<?>) target).setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            default:
                throw new IllegalStateException("No action " + action);
        }
    }
}
