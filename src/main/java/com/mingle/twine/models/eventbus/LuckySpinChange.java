package com.mingle.twine.models.eventbus;

/**
 * Posted when the lucky-spin time or points of the signed-in user changed.
 */
public class LuckySpinChange {
}
