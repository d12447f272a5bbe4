package com.dm.xiche.method.wheel;

/**
 * Told whenever the centre item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
