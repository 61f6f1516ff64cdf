package fr.beldelin.wear.watch.framework.utils;

import android.widget.CompoundButton;

/**
 * Forwards only real changes to its listener: a call that repeats the known state, such as the one
 * a rebinding or a setChecked with the current value gives, is swallowed.
 */
public class OnCheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {
    private final CompoundButton.OnCheckedChangeListener mListener;
    private boolean mChecked;

    /**
     * @param initialChecked the state the button shows when the wrapper is set
     * @param listener       the listener told of real changes
     */
    public OnCheckedChangeListenerWrapper(boolean initialChecked, CompoundButton.OnCheckedChangeListener listener) {
        mChecked = initialChecked;
        mListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == mChecked) {
            return;
        }
        // Remembered before forwarding, so a listener that sets the same state again is not called twice.
        mChecked = isChecked;
        mListener.onCheckedChanged(buttonView, isChecked);
    }
}
