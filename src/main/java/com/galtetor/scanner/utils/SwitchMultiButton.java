/*
 * Segmented control built entirely in code. setTabTexts creates the TextView tabs, a click runs
 * selectTab, and updateTabs repaints every tab from selectedTab. The selected tab is filled with
 * colorPrimary and has white text. The others are transparent with colorPrimary text, all inside a
 * 1 dp border of the same colour. Only a tap that changes the selection reaches the listener.
 */
package com.galtetor.scanner.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galtetor.scanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs of equal width with one selected, the first by default. Tapping another tab
 * selects it and reports its position and text to the switch listener.
 */
public class SwitchMultiButton extends LinearLayout {

    private final List<TextView> tabs = new ArrayList<>();
    private final int accentColor;
    /**
     * Index into tabs. setTabTexts resets it to 0 even for an empty list, in which case updateTabs
     * has nothing to paint.
     */
    private int selectedTab;
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        accentColor = ContextCompat.getColor(context, R.color.colorPrimary);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(dp(1), accentColor);
        setBackground(border);
    }

    /**
     * Replaces the tabs with one per text, in order, and selects the first without reporting it.
     */
    public void setTabTexts(String... texts) {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < texts.length; i++) {
            // Copy of i captured by the click lambda, which needs an effectively final value.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(8), dp(8), dp(8), dp(8));
            tab.setOnClickListener(v -> selectTab(position));
            // Zero width with weight 1 gives every tab an equal share of the row. For example,
            // three tabs in 300 px get 100 px each.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
        }
        selectedTab = 0;
        updateTabs();
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    private void selectTab(int position) {
        // Tapping the already selected tab neither repaints nor notifies.
        if (position == selectedTab)
            return;
        selectedTab = position;
        updateTabs();
        if (onSwitchListener != null)
            onSwitchListener.onSwitch(position, tabs.get(position).getText().toString());
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == selectedTab;
            tabs.get(i).setSelected(selected);
            tabs.get(i).setBackgroundColor(selected ? accentColor : Color.TRANSPARENT);
            tabs.get(i).setTextColor(selected ? Color.WHITE : accentColor);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. For example, 8 dp at density 2.625 gives 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
