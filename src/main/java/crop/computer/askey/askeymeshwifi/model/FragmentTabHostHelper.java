/*
 * Wraps a FragmentTabHost tied to an activity's support fragment manager. It adds tabs that each
 * show a fragment class under either a text label or a custom indicator view, and it finds the
 * fragment behind a tab. The constructor must run before any tab is added, because it calls setup
 * on the host. Tabs are added singly or from TabConfig arrays. Each tab's label also serves as its
 * tag, and that tag is the key the fragment lookups search the fragment manager with.
 */
package crop.computer.askey.askeymeshwifi.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

public class FragmentTabHostHelper {
    FragmentTabHost tabHost;
    AppCompatActivity context;


    public FragmentTabHostHelper(AppCompatActivity context, FragmentTabHost tabHost, int tabContentId) {
        this.context = context;
        this.tabHost = tabHost;
        tabHost.setup(context, context.getSupportFragmentManager(), tabContentId);
    }

    /**
     * The label is used as both the tab spec's tag and its visible text indicator; no arguments
     * bundle is passed to the fragment.
     */
    public void addTab(String label, Class fragmentClass) {
        TabHost.TabSpec spec = tabHost.newTabSpec(label).setIndicator(label);
        tabHost.addTab(spec, fragmentClass, null);
    }

    /**
     * The label still becomes the tag, so getFragmentByTabTag needs the label, not anything from
     * the custom view.
     */
    public void addCustomizedTab(String label, Class fragmentClass, View view) {
        TabHost.TabSpec spec = tabHost.newTabSpec(label).setIndicator(view);
        tabHost.addTab(spec, fragmentClass, null);
    }

    public void addTabs(TabConfig[] tabConfigs) {
        for (TabConfig tc : tabConfigs) {
            addTab(tc.tabName, tc.fragmentClass);
        }
    }

    /**
     * Each config should come from the three-argument TabConfig constructor so that its indicator
     * view is set; the two-argument form leaves it null.
     */
    public void addCustomizedTabs(TabConfig[] tabConfigs) {
        for (TabConfig tc : tabConfigs) {
            addCustomizedTab(tc.tabName, tc.fragmentClass, tc.view);
        }
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    public String getCurrentTabTag() {
        return tabHost.getCurrentTabTag();
    }

    public Fragment getFragmentByTabTag(String fragmentTag) {
        return context.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Looks up the fragment by the current tab's tag; the fragment manager returns null when no
     * fragment with that tag is attached.
     */
    public Fragment getCurrentTabFragment() {
        return getFragmentByTabTag(getCurrentTabTag());
    }

    public void setCustomizedTabView(int tabIndex, View view) {
        LinearLayout layout = (LinearLayout) tabHost.getTabWidget().getChildAt(tabIndex);
    }

    /**
     * Inflates the layout with no parent, so the view can be handed to addCustomizedTab or a
     * TabConfig as a tab indicator.
     */
    public static View createCustomizedTab(FragmentActivity context,int layoutId){
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutId, null);
    }
    /**
     * Pairs a tab label with its fragment class and, for customized tabs, an indicator view;
     * addTabs ignores the view field.
     */
    public static class TabConfig {
        String tabName;
        Class fragmentClass;
        View view;

        public TabConfig(String tabName, Class fragmentClass) {
            this.tabName = tabName;
            this.fragmentClass = fragmentClass;
            this.view = null;
        }

        public TabConfig(String tabName, Class fragmentClass, View view) {
            this.tabName = tabName;
            this.fragmentClass = fragmentClass;
            this.view = view;
        }
    }
}
