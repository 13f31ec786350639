/*
 * Applies window insets to a bottom sheet view for its BottomSheetBehavior. It always writes the
 * top system-bar inset to w. Depending on flags o, p and q, it rebuilds bottom, left and right
 * padding from the relative padding passed in plus the insets. Depending on s, t and u, it sets
 * margins to the system-bar insets. Padding is rebuilt from that passed-in padding rather than the
 * current padding, so repeated calls do not stack insets. The insets are returned unchanged, so
 * children still receive them.
 */
package bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

public final class BottomSheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {

    private final BottomSheetBehavior bottomSheetBehavior;
    private final boolean handleGestureInsets;

    public BottomSheetInsetsListener(BottomSheetBehavior bottomSheetBehavior, boolean handleGestureInsets) {

        this.bottomSheetBehavior = bottomSheetBehavior;
        this.handleGestureInsets = handleGestureInsets;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, ViewUtils.RelativePadding padding) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets gestureInsets = windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());

        bottomSheetBehavior.w = systemBars.top;

        boolean isLayoutRtl = ViewUtils.isLayoutRtl(view);
        int bottomPadding = view.getPaddingBottom();
        int leftPadding = view.getPaddingLeft();
        int rightPadding = view.getPaddingRight();

        if (bottomSheetBehavior.o) {
            bottomSheetBehavior.v = windowInsets.getSystemWindowInsetBottom();
            // Bottom padding is the window bottom inset plus the base bottom padding. For example,
            // a 48 px inset and 16 px base padding give 64 px.
            bottomPadding = (bottomSheetBehavior.v + padding.bottom);
        }
        if (bottomSheetBehavior.p) {
            // In right-to-left layout the left side uses the end padding. For example, in
            // left-to-right layout with start padding 8 and a left inset of 0, left padding is 8.
            leftPadding = ((isLayoutRtl ? padding.end : padding.start) + systemBars.left);
        }
        if (bottomSheetBehavior.q) {
            rightPadding = ((isLayoutRtl ? padding.start : padding.end) + systemBars.right);
        }

        boolean layoutUpdated = false;
        // The layout params must be MarginLayoutParams, because they are cast without a check.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (bottomSheetBehavior.s && layoutParams.leftMargin != systemBars.left) {
            layoutParams.leftMargin = systemBars.left;
            layoutUpdated = true;
        }
        if (bottomSheetBehavior.t
                && (layoutParams.rightMargin != systemBars.right)) {
            layoutParams.rightMargin = systemBars.right;
            layoutUpdated = true;
        }
        if (bottomSheetBehavior.u
                && (layoutParams.topMargin != systemBars.top)) {
            layoutParams.topMargin = systemBars.top;
            layoutUpdated = true;
        }
        // setLayoutParams is called only when a margin actually changed, which avoids an extra
        // layout request.
        if (layoutUpdated) {
            view.setLayoutParams(layoutParams);
        }

        // Top padding is kept as it is. Only left, right and bottom padding come from the insets.
        view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, bottomPadding);
        if (handleGestureInsets) {
            bottomSheetBehavior.m = gestureInsets.bottom;
        }

        // n(false) is called whenever o is set or gesture insets are handled.
        if (bottomSheetBehavior.o || handleGestureInsets) {
            bottomSheetBehavior.n(false);
        }

        return windowInsets;
    }
}
