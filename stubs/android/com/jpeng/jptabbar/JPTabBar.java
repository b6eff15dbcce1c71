package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for JPTabBar (com.jpeng:JPTabBar), written for this project. It builds one tab (icon
 * over title) per entry of the hosting Activity's {@code @Titles} field, with icons from its
 * {@code @SeleIcons} / {@code @NorIcons} fields; tapping a tab switches the ViewPager given to
 * {@link #setContainer}, and a page change selects the matching tab. Left out: badges, the
 * middle button, gradient and scroll animations (the two flags are only recorded) and the XML
 * attributes (colours are the theme's colorPrimary and grey).
 */
public class JPTabBar extends LinearLayout {
    private static final int NORMAL_COLOR = 0xFF999999;

    private String[] titles;
    private int[] selectedIcons;
    private int[] normalIcons;
    private ViewPager container;
    private int selectedPosition;
    private boolean useFilter;
    private boolean useScrollAnimate;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setContainer(ViewPager pager) {
        container = pager;
        buildTabs();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }

    public void setUseScrollAnimate(boolean useScrollAnimate) {
        this.useScrollAnimate = useScrollAnimate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        buildTabs();
    }

    /** Reads the annotated fields of the hosting Activity (and its superclasses) once. */
    private void buildTabs() {
        if (titles != null) {
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Object value = null;
                if (field.isAnnotationPresent(Titles.class) || field.isAnnotationPresent(SeleIcons.class)
                        || field.isAnnotationPresent(NorIcons.class)) {
                    try {
                        field.setAccessible(true);
                        value = field.get(Modifier.isStatic(field.getModifiers()) ? null : activity);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("JPTabBar cannot read " + field, e);
                    }
                }
                if (titles == null && field.isAnnotationPresent(Titles.class)) {
                    titles = (String[]) value;
                } else if (selectedIcons == null && field.isAnnotationPresent(SeleIcons.class)) {
                    selectedIcons = (int[]) value;
                } else if (normalIcons == null && field.isAnnotationPresent(NorIcons.class)) {
                    normalIcons = (int[]) value;
                }
            }
        }
        if (titles == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
            ImageView icon = new ImageView(getContext());
            int size = (int) (24 * density);
            tab.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(container != null ? container.getCurrentItem() : selectedPosition);
    }

    /** Marks the tab at position as selected and shows that page in the container. */
    private void select(int position) {
        if (titles == null || position < 0 || position >= titles.length) {
            return;
        }
        selectedPosition = position;
        int primary = primaryColor();
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            int[] icons = selected ? selectedIcons : normalIcons;
            if (icons != null && i < icons.length) {
                ((ImageView) tab.getChildAt(0)).setImageResource(icons[i]);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? primary : NORMAL_COLOR);
            tab.setSelected(selected);
        }
        if (container != null && container.getCurrentItem() != position) {
            // Always jumps without a scroll animation. The library animates the page change when
            // setUseScrollAnimate(true) was set.
            container.setCurrentItem(position, false);
        }
    }

    private int primaryColor() {
        Context context = getContext();
        TypedValue value = new TypedValue();
        int appAttr = getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
        if ((appAttr != 0 && context.getTheme().resolveAttribute(appAttr, value, true))
                || context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
        }
        return 0xFF3F51B5;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
