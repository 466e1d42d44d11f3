package com.mingle.twine.models.eventbus;

/**
 * Posted when the next lucky spin is ready.
 */
public class LuckySpinReadyEvent {
}
