/*
 * Re-exports the host app's resource ids under nested classes shaped like R, so library code such
 * as MoreAppsRequest reads AppResources.string.more_apps and never imports the app's R. Each
 * constant copies an app id, so the app must define every resource named here.
 */
package com.melsara.moreapp;

import com.melsara.voicerecord.R;

/**
 * The more-apps library's resource ids, taken from the app that ships it.
 */
public class AppResources {

    public static class id {
        public static final int iv_app = R.id.iv_app;
        public static final int tv_app_name = R.id.tv_app_name;
    }

    public static class layout {
        public static final int item_moreapp = R.layout.item_moreapp;
    }

    public static class anim {
        public static final int anim_v1 = R.anim.anim_v1;
        public static final int anim_v2 = R.anim.anim_v2;
        public static final int anim_v3 = R.anim.anim_v3;
        public static final int anim_v4 = R.anim.anim_v4;
    }

    public static class string {
        public static final int more_apps = R.string.more_apps;
        public static final int exit = R.string.exit;
        public static final int cancel = R.string.cancel;
    }
}
