/*
 * Animator update listener that passes each animated value to setInterpolation on the behavior's
 * MaterialShapeDrawable in i. That value sets how much of the shape's corner treatment is drawn.
 * The update is skipped while i is null. The animator must produce Float values, because the value
 * is cast to float.
 */
package bottomsheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class BottomSheetInterpolationListener implements ValueAnimator.AnimatorUpdateListener {
    private final BottomSheetBehavior behavior;

    public BottomSheetInterpolationListener(BottomSheetBehavior behavior) {

        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        MaterialShapeDrawable materialShapeDrawable = behavior.i;
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setInterpolation(value);
        }
    }
}
