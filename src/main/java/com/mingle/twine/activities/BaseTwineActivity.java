package com.mingle.twine.activities;

/**
 * Base of the screens that show the feed and the inbox; the actions they share live here.
 */
public class BaseTwineActivity extends BaseActivity {
}
