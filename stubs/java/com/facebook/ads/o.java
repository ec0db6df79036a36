// Stand-in for the Facebook Audience Network native ad: title, body and call to action of a plain ad.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class o {
    private final String title;
    private final String body;
    private final String callToAction;

    public o(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String m() {
        return title;
    }

    public String n() {
        return body;
    }

    public boolean k() {
        return callToAction != null;
    }

    public String o() {
        return callToAction;
    }

    /** Registers the ad's view; clicks on the given views would open the advertiser. */
    public void a(View adView, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
    }
}
