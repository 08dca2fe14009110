/*
 * Lets one listener of the view's own interface hear both first selections and reselections of a
 * tab. The overload below wraps the given listener twice: as the view's selection listener, where
 * its boolean result is passed through, and as its reselection listener, where the result is
 * dropped because a reselection listener returns nothing.
 */
package com.brasario.mobile.widget.BottomNavigation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;

/**
 * BottomNavigationView whose listener also runs when the selected tab is tapped again, so a click
 * on the current tab shows its fragment once more.
 */
public class CustomBottomNavigation extends BottomNavigationView {

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(MenuItem item);
    }

    public CustomBottomNavigation(Context context) {
        super(context);
    }

    public CustomBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces both listeners set before with wrappers of the new one, and it overloads
     * the inherited setter by parameter type.
     */
    public void setOnNavigationItemSelectedListener(final OnMenuItemSelectedListener listener) {
        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return listener.onMenuItemSelected(item);
            }
        });
        setOnNavigationItemReselectedListener(new OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                listener.onMenuItemSelected(item);
            }
        });
    }
}
