// Stand-in for com.etebarian:meow-bottom-navigation (not served): a plain bar of icon items.
package com.etebarian.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import bottomnav.BottomNavItem;

/**
 * A horizontal row of ImageViews, one per added item. The shown item is tinted with the theme's
 * accent colour and slightly enlarged; the others use the secondary text colour.
 */
public class MeowBottomNavigation extends LinearLayout {

    public interface ShowListener {
        void onShow(BottomNavItem item);
    }

    private final List<BottomNavItem> items = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final int selectedColor;
    private final int normalColor;
    private ShowListener showListener;

    public MeowBottomNavigation(Context context) {
        this(context, null);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(
                new int[]{android.R.attr.colorAccent, android.R.attr.textColorSecondary});
        selectedColor = a.getColor(0, 0xFF1E88E5);
        normalColor = a.getColor(1, 0xFF757575);
        a.recycle();
    }

    public void add(BottomNavItem item) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getIconRes());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setColorFilter(normalColor);
        icon.setOnClickListener(v -> show(item.getPosition(), true));
        addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        items.add(item);
        icons.add(icon);
    }

    /** Highlights the item with this id and reports it to the show listener, if one is set. */
    public void show(int id, boolean animate) {
        BottomNavItem shown = null;
        for (int i = 0; i < items.size(); i++) {
            ImageView icon = icons.get(i);
            boolean selected = items.get(i).getPosition() == id;
            icon.setColorFilter(selected ? selectedColor : normalColor);
            icon.setSelected(selected);
            float scale = selected ? 1.2f : 1f;
            if (animate) {
                icon.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
            } else {
                icon.setScaleX(scale);
                icon.setScaleY(scale);
            }
            if (selected) {
                shown = items.get(i);
            }
        }
        if (shown != null && showListener != null) {
            showListener.onShow(shown);
        }
    }

    public void setOnShowListener(ShowListener listener) {
        showListener = listener;
    }
}
