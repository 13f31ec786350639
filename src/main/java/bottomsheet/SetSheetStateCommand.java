/*
 * Accessibility action that sets the bottom sheet to a state fixed at construction, so an
 * accessibility service can change the sheet's state. perform always returns true, whatever
 * setState does with the requested state.
 */
package bottomsheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SetSheetStateCommand implements AccessibilityViewCommand {

    private final BottomSheetBehavior bottomSheetBehavior;
    private final int targetState;

    public SetSheetStateCommand(BottomSheetBehavior bottomSheetBehavior, int targetState) {

        this.bottomSheetBehavior = bottomSheetBehavior;
        this.targetState = targetState;
    }

    @Override
    public final boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
        bottomSheetBehavior.setState(targetState);
        return true;
    }
}
