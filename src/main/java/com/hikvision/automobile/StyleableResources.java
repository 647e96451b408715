package com.hikvision.automobile;

import com.haizhen.customone.R;

/**
 * Attribute sets of the app's own views, declared in res/values/attrs.xml.
 */
public class StyleableResources {

    public static class PreferenceStyleables {
        /** title (0), summary (1), detail (2) of MyTextPreference and MySwitchPreference. */
        public static final int[] MyPrefence = R.styleable.MyPrefence;
    }
}
