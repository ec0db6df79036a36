// Stand-in for the Facebook Audience Network AdChoices view: a small label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class b_2 extends TextView {
    public b_2(Context context, o ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
