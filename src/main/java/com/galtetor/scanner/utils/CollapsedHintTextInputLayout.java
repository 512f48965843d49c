/*
 * Material text input layout that turns off both the hint animation and the expanded hint state in
 * its constructor, so the hint label stays above the field even when it is empty.
 */
package com.galtetor.scanner.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A TextInputLayout whose hint always sits collapsed above the field, even while it is empty.
 */
public class CollapsedHintTextInputLayout extends TextInputLayout {

    public CollapsedHintTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHintAnimationEnabled(false);
        setExpandedHintEnabled(false);
    }
}
