package com.dm.xiche.method.wheel.adapters;

/**
 * Supplies the texts a {@link com.dm.xiche.method.wheel.WheelView} draws.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
