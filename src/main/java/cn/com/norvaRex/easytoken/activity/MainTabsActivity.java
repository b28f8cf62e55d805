/*
 * Hosts four tab screens inside one ActivityGroup. A top GridView of icons reports a position, and
 * switchTab maps that position to an activity class and hands it to ActivityNavigator.
 * dispatchKeyEvent handles Back in one place: it first lets some child screens consume the key,
 * then either steps back through ActivityHistory or, on a tab's root screen, needs a second press
 * to exit. A broadcast receiver for the password action lives from onCreate to onDestroy.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivationUtil;
import cn.com.norvaRex.easytoken.util.ActivityHistory;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;
import cn.com.norvaRex.easytoken.util.ImageSwitchAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class MainTabsActivity extends ActivityGroup {
    /**
     * Indexes line up with tabIconsSelected and with switchTab positions: 0 main, 1 market, 2
     * password, 3 settings. The array length also sets the column count and the tab width.
     */
    int[] tabIcons = {
            R.drawable.tab_icon1,
            R.drawable.tab_icon4,
            R.drawable.tab_icon2,
            R.drawable.tab_icon3};
    int[] tabIconsSelected = {
            R.drawable.tab_icon1_choose,
            R.drawable.tab_icon4_choose,
            R.drawable.tab_icon2_choose,
            R.drawable.tab_icon3_choose};
    private IntentFilter passwordFilter;
    TokenDatabase tokenStore;
    private GridView topBar;
    /**
     * These fields are public static, so they are reachable without a reference to this activity;
     * each onCreate replaces them.
     */
    public static ImageSwitchAdapter tabAdapter;
    public static LinearLayout container;
    private PasswordCheckReceiver receiver = new PasswordCheckReceiver(this);

    /**
     * Positions outside 0 to 3 do nothing. The name strings passed here match the names that
     * dispatchKeyEvent compares against history entries.
     */
    final void switchTab(int pos) {
        if (pos == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            ActivityNavigator navigator = new ActivityNavigator(intent, this, "MainActivity");
            navigator.launch();

        } else if (pos == 1) {
            Intent intent = new Intent(this, MarketActivity.class);
            ActivityNavigator navigator = new ActivityNavigator(intent, this, "MarketActivity");
            navigator.launch();
        } else if (pos == 2) {
            Intent intent = new Intent(this, TokenPassword.class);
            ActivityNavigator navigator = new ActivityNavigator(intent, this, "TokenPassword");
            navigator.launch();
        } else if (pos == 3) {
            Intent intent = new Intent(this, SettingActivity.class);
            ActivityNavigator navigator = new ActivityNavigator(intent, this, "SettingActivity");
            navigator.launch();
        }
    }


    /**
     * Set by the first Back press on a tab root and cleared through resetExitPending; while it is
     * true, the next such press finishes the group.
     */
    boolean exitPending = false; //退出悬挂

    void resetExitPending() {
        this.exitPending = false; //退出悬挂
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //使返回后退可用，向后退
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Activity curActivity = getCurrentActivity();
            String activityName = curActivity.toString();
            // The child's toString, which includes its class name, decides whether the child gets
            // first claim on Back. MarketActivity returns true only when its WebView could go
            // back, so otherwise handling continues below.
            if ((activityName.contains("AllToken") || activityName.contains("MarketActivity") || activityName.contains("WebActivity")) && (curActivity.onKeyDown(event.getKeyCode(), event))) {
                return true;
            }

            ActivityHistory.printHistory();
            // The newest history entry decides what Back does: one of the four tab roots means
            // exit, and anything else steps back. The history must not be empty here, or get(size
            // - 1) throws.
            String currentActivityName = ActivityHistory.history.get(ActivityHistory.history.size() - 1);
            boolean tabActivity = (currentActivityName.equals("MainActivity") || currentActivityName.equals("MarketActivity") || currentActivityName.equals("SettingActivity") || currentActivityName.equals("TokenPassword"));
            if (tabActivity) {
                if (!exitPending) {
                    exitPending = true; //退出悬挂
                    Toast.makeText(MainTabsActivity.this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
                    // DelayedStartTask receives this activity and runs on its own thread, so the
                    // key event returns at once.
                    new Thread(new DelayedStartTask(this)).start(); //启动退出悬挂
                } else {
                    finish();
                }
            } else {
                ActivityHistory.back(this, this);
            }
            return true; //不执行父类点击事件
        }
        return super.dispatchKeyEvent(event);//继续执行父类其他点击事件
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        tokenStore = new TokenDatabase(this);
        // The shared list is created on first use, and the contains check stops this instance from
        // being added twice.
        if (ActivationUtil.activities == null) {
            ActivationUtil.activities = new ArrayList<Activity>();
        }
        if (!ActivationUtil.activities.contains(this)) {
            ActivationUtil.activities.add(this);
        }

        topBar = (GridView) findViewById(R.id.gvTopBar);
        topBar.setNumColumns(tabIcons.length);
        topBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
        topBar.setGravity(Gravity.CENTER);
        topBar.setVerticalSpacing(0);
        // Each tab gets an equal share of the display width; for example, 480 px / 4 tabs = 120
        // px, and integer division drops any remainder.
        int width = getWindowManager().getDefaultDisplay().getWidth() / tabIcons.length;

        tabAdapter = new ImageSwitchAdapter(this, tabIcons, width, tabIconsSelected);
        topBar.setAdapter(tabAdapter);
        topBar.setOnItemClickListener(new TabItemClickListener(this));


        container = (LinearLayout) findViewById(R.id.Container);
        // Opens the first tab only after container has been assigned.
        switchTab(0);

        passwordFilter = new IntentFilter();
        passwordFilter.addAction("cn.com.norvaRex.easytoken.activity.SetPasswordActivity");
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered even while
        // the group is stopped.
        registerReceiver(receiver, passwordFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Closes the store that onCreate opened.
        tokenStore.close();
        super.onStop();
    }
}
