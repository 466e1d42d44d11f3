package com.mingle.global.widgets.tooltip;

/**
 * Told when the person taps the target view inside a tooltip's hole.
 */
public interface TooltipActionListener {
    /**
     * Takes no view, so the listener must already know which tooltip it serves.
     */
    void onTargetViewClicked();
}
