/*
 * Shadows TabHost and LocalActivityManager so tab switching in tests reaches real activities.
 * TabHost switches a tab by asking the Manager shadow for that tab's window. Manager keeps one
 * Robolectric ActivityController per tab id, plus the id of the tab shown last. Its getter methods
 * read that same map, which is how tests reach the live activity behind the current tab.
 */
package kr.co.rennovel.skku;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code (Robolectric's stand-ins keep the tabs out of the
 * TabWidget and start no tab activity), and starts a tab's activity as Robolectric starts any
 * activity, its window not attached, so the tab host takes its content in. Named in
 * robolectric.properties, so every test runs with it (one sandbox).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** As Android's: a tab started again with FLAG_ACTIVITY_CLEAR_TOP gets a new activity. */
    @Implements(LocalActivityManager.class)
    public static class Manager {
        /**
         * Controllers live as long as the manager. An entry is replaced only when its tab is
         * started again with FLAG_ACTIVITY_CLEAR_TOP.
         */
        private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
        /**
         * Null until the first startActivity; getCurrentActivity returns null until then.
         */
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> old = activities.get(id);
            // An existing tab activity is reused unless the intent carries CLEAR_TOP.
            if (old == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // The replaced activity is taken through pause, stop and destroy, so its lifecycle
                // ends before the new one starts.
                if (old != null) old.pause().stop().destroy();
                // An unknown class name throws ClassNotFoundException; a class that is not an
                // Activity fails in asSubclass.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The full create, start, postCreate and resume sequence leaves the tab activity
                // resumed before its window is handed back.
                activities.put(id, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume());
            }
            current = id;
            // Returns that activity's own window; TabHost uses it as the tab's content.
            return activities.get(id).get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : activities.get(current).get();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Returns null for ids that were never started, rather than failing on the missing map
            // entry.
            return activities.containsKey(id) ? activities.get(id).get() : null;
        }
    }
}
