package com.mingle.twine.models;

import java.io.Serializable;

/**
 * Test-mode details of a feed user (FeedUser.test_mode_info).
 */
public class TestModeInfo implements Serializable {
}
