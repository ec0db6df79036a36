// Stand-in for the bottom-bar library's view: a row of text tabs built from the tab XML the layout names.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    /**
     * The tab colours are fixed here, while the library reads active and inactive tab colours from
     * the view's attributes, which this stub ignores.
     */
    private static final int SELECTED_COLOR = 0xFF2196F3;
    private static final int UNSELECTED_COLOR = 0xFF9E9E9E;

    private final List<TextView> tabs = new ArrayList<>();
    private int selectedIndex;
    private OnTabSelectListener listener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int tabXmlId = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                    tabXmlId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (tabXmlId != 0) {
            addTabs(tabXmlId);
        }
        updateSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void addTabs(int tabXmlId) {
        XmlResourceParser parser = getResources().getXml(tabXmlId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // Only each tab's id and title are read, so the icon that each tab names in
                    // the library's tab XML is never shown here.
                    addTab(parser.getAttributeResourceValue(null, "id", 0), readTitle(parser));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the tab XML of BottomBar", e);
        } finally {
            parser.close();
        }
    }

    private String readTitle(XmlResourceParser parser) {
        int titleId = parser.getAttributeResourceValue(null, "title", 0);
        if (titleId != 0) {
            return getResources().getString(titleId);
        }
        String title = parser.getAttributeValue(null, "title");
        return title == null ? "" : title;
    }

    private void addTab(int id, String title) {
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, padding, padding, padding);
        final int index = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = index;
                updateSelection();
                // This also fires when the already selected tab is tapped again, whereas the
                // library sends that tap to its separate reselect listener.
                notifyListener();
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void updateSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    private void notifyListener() {
        if (listener != null && selectedIndex < tabs.size()) {
            listener.onTabSelected(tabs.get(selectedIndex).getId());
        }
    }
}
