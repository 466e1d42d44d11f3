package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the fragments that show a user's content: the subclass makes the view in
 * onCreateContentView.
 */
public abstract class BaseConversationFragment extends BaseFragment {

    /**
     * Called from onCreateView with the same arguments. It is the place where subclasses build
     * their view.
     */
    protected abstract View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                                @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }
}
