// Stand-in for the Baidu ads SDK banner view (not served by any registry): an empty
// container that fetches and shows no ad.
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context) {
        super(context);
    }
}
