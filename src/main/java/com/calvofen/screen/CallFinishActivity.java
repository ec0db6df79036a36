/*
 * Shows a summary after a phone call: the caller's avatar, their name or number, the current time
 * and a call-type icon, along with either a native ad or a strip of remote theme previews.
 * onCreate picks the ad or the themes once, using a remote ratio. Both onCreate and onNewIntent
 * read the number from the intent action and the call type from an extra, then call bindCallInfo,
 * so a reused activity shows the latest call. The buttons redial, send a message, open the main
 * screen or apply a theme, and each logs an analytics event before closing. pickThemes cuts the
 * fetched list down to at most five themes before the adapter gets it.
 */
package com.calvofen.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.screen.adapter.ThemeAdapter;
import com.calvofen.screen.adapter.ThemeRecyclerAdapter;
import com.calvofen.screen.ads.AdManager;
import com.calvofen.screen.ads.NativeAdInflater;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.AppHelper;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.core.PrefKeys;
import com.calvofen.screen.settings.ThemeManager;
import com.calvofen.screen.startup.RemoteConfig;
import com.calvofen.screen.theme.bean.CallInfo;
import com.calvofen.screen.theme.bean.Theme;
import com.calvofen.screen.theme.data.ThemeRemoteLoader;
import com.calvofen.screen.theme.flash.call.R;
import com.calvofen.screen.view.PreviewHelper;
import com.xinmei.space.ad.core.AdLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CallFinishActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView themeRecycler;
    private ViewGroup adContainer;
    private ThemeAdapter adapter;
    private PreviewHelper previewHelper;

    private ImageView statusIcon;
    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    /**
     * The caller's number, carried in the intent's action string rather than in an extra.
     */
    private String action;
    /**
     * The contact record built in bindCallInfo; the recall and message buttons read its number, so
     * they depend on bindCallInfo having run.
     */
    private CallInfo callInfo;
    private Toolbar toolbar;

    /**
     * Call-type code that picks the status icon in bindCallInfo.
     */
    private int callType;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_finish_layout);

        Analytics.trackScreen("CallFinishActivity");

        // The adapter must exist before initViews attaches it to the recycler; the listener set
        // here handles clicks on every theme row.
        adapter = new ThemeRecyclerAdapter();
        adapter.setOnThemeClickListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onThemeClick(Theme theme) {
                // The theme is saved before MainActivity starts with the call-theme action, so
                // that screen finds the new choice already stored.
                ThemeManager.getInstance().setTheme(theme);
                Intent intent = new Intent(CallFinishActivity.this, MainActivity.class);
                intent.setAction(PrefKeys.actionCallTheme);
                startActivity(intent);
                Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK",theme.getId());
                finish();
            }
        });

        // Created before initViews, which attaches it to the recycler.
        previewHelper = new PreviewHelper();
        initViews();

        // show either a native ad or theme previews, by the remote ratio
        if (new Random().nextInt(20) < 20 * RemoteConfig.getCfaRatio()){
            // The bound is 20 times the ratio. With a ratio of 0.25 the bound is 5, so draws 0 to
            // 4 out of 20 show the ad, about one call in four. A ratio of 0 always shows the
            // themes, and a ratio of 1 or more always shows the ad.
            loadAd();
            themeRecycler.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }else {
            loadThemes();
            themeRecycler.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
        }

        action = getIntent().getAction();
        // When the extra is missing the default is 3, which selects the unanswered-call icon.
        callType = getIntent().getIntExtra(PrefKeys.callFlag,3);
        bindCallInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the caller details are bound again; the ad-or-themes choice made in onCreate stays
        // as it was.
        super.onNewIntent(intent);
        action = intent.getAction();
        callType = intent.getIntExtra(PrefKeys.callFlag, 3);
        bindCallInfo();
        ColorLog.error("new intent");
    }

    private void initViews(){
        //recycler view contaner
        themeRecycler = findViewById(R.id.theme_preview_RV);
        adContainer = findViewById(R.id.ad_contaner);
        themeRecycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // A horizontal list, so the previews scroll sideways.
        themeRecycler.setLayoutManager(manager);
        themeRecycler.setAdapter(adapter);
        previewHelper.attach(themeRecycler);
        previewHelper.setMode(2);

        statusIcon = findViewById(R.id.status_flag);
        avatarView = findViewById(R.id.user_info_icon);
        nameView = findViewById(R.id.user_name_id);
        timeView = findViewById(R.id.user_time_id);

        toolbar = findViewById(R.id.call_finish_toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_arrow);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.finish_tool_bar);
        //add back event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK","BACK");
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The finish after the switch runs for every item, including ids not listed here.
                switch (item.getItemId()){
                    case R.id.action_close:
                        Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK","MENUE_CLOSE");
                        finish();
                        break;
                    case R.id.action_turn_off:
                        Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK","MENUE_TURN_OFF");
                        // Turns the call reminder off through ThemeManager, using this activity as
                        // the context.
                        ThemeManager.getInstance().setCallRemindEnabled(CallFinishActivity.this,false);
                        break;
                }
                finish();
                return true;
            }
        });

        findViewById(R.id.recall_tv_id).setOnClickListener(this);
        findViewById(R.id.message_tv).setOnClickListener(this);
        findViewById(R.id.more_theme_tv).setOnClickListener(this);
    }

    private void openMain(){
        startActivity(new Intent(this,MainActivity.class));
    }

    private void bindCallInfo(){
        // The lookup starts from a placeholder that holds the number and the unknown-number label;
        // the record returned by loadContact is used from here on.
        CallInfo info = new CallInfo();
        info.setNumber(action);
        info.setName(getString(R.string.call_flash_unknown_number));
        callInfo = AppHelper.loadContact(info);

        // Without an icon, the default avatar is shown, so a rebind drops the previous caller's.
        if (callInfo.getIcon() != null) {
            avatarView.setImageBitmap(AppHelper.toRoundBitmap(callInfo.getIcon(),
                    callInfo.getIcon().getWidth()));
        } else {
            avatarView.setImageResource(R.mipmap.ic_launcher);
        }

        // The name is shown only if the lookup set a real one. If it is empty or still the
        // unknown-number label, the number is shown instead.
        if (!TextUtils.isEmpty(callInfo.getName()) && !getString(R.string.call_flash_unknown_number).equals(callInfo.getName())) {
            nameView.setText(callInfo.getName());
        } else {
            nameView.setText(callInfo.getNumber());
        }
        Date date = new Date(System.currentTimeMillis());
        // Uses the default locale's date-time format and the time of binding, not the time the
        // call ended.
        timeView.setText(SimpleDateFormat.getInstance().format(date));

        // A call type other than 1, 2 or 3 leaves the previous icon in place.
        if (callType == 2){
            statusIcon.setImageResource(R.mipmap.call_in);
        }else if (callType == 1){
            statusIcon.setImageResource(R.mipmap.call_out);
        }else if (callType == 3){
            statusIcon.setImageResource(R.mipmap.call_no_accept);
        }

    }

    private void loadThemes(){
        //load remote themes
        ThemeRemoteLoader.fetchThemes(new ThemeRemoteLoader.ThemeLoadCallback() {
            @Override
            public void onSuccess(List<Theme> themeList) {
                ColorLog.error("load success");
                ColorLog.error("update");
                // The fetched list goes through pickThemes first. An error changes nothing, so the
                // recycler keeps whatever it already held.
                adapter.setThemes(pickThemes(themeList));
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void loadAd(){
        // showNativeAd takes the ad back using this same placement key, so the two strings must
        // match. A failed load does nothing, and the theme strip stays hidden.
        AdManager.getInstance().loadNativeAd("ADMOB_CALL_FINISH_NATIVE_OID",new AdLoader.LoadListener() {
            @Override
            public void onAdLoaded(String placementId, int adSource, Object ad) {
                showNativeAd();
            }

            @Override
            public void onAdOpened(String placementId, int adSource) {

            }

            @Override
            public void onAdFailed(String placementId, int adSource, String errorMsg) {

            }

            @Override
            public void onAdClicked(String placementId, int adSource) {

            }
        });
    }

    private void showNativeAd(){
        Object nativeAd = AdManager.getInstance().takeLoadedAd("ADMOB_CALL_FINISH_NATIVE_OID");
        // The inflater is not kept; its constructor is handed the ad and the container to fill.
        new NativeAdInflater(this,nativeAd,adContainer);
    }

    /**
     * Draws at random without replacement until five themes pass the checks or the list runs out.
     * The result holds at most five themes with distinct ids.
     */
    private List<Theme> pickThemes(List<Theme> source){
        List<Theme> result = new ArrayList<>();
        List<Theme> pool = new ArrayList<>(source);
        Random r = new Random();
        // Each pass removes one random theme from the copy, so no theme is drawn twice. For
        // example, a list of 8 stops after five themes are accepted or after 8 draws, whichever
        // comes first.
        while (result.size() < 5 && !pool.isEmpty()){
            Theme selectedTheme = pool.remove(r.nextInt(pool.size()));
            boolean found = false;
            for (Theme t : result){
                // Ids are compared with equals, so every theme id must be non-null.
                if (t.getId().equals(selectedTheme.getId())){
                    found = true;
                    break;
                }

            }
            if (found){
                continue;
            }
            //the theme be fetched is already applied.
            if (!TextUtils.isEmpty(ThemeManager.getInstance().getAppliedTheme())
                    && ThemeManager.getInstance().getAppliedTheme().equals(selectedTheme.getId())){
                // A skipped theme has already left the pool, so it is never drawn again.
                continue;
            }

            //the theme be fetched is not default locked.
            if ("Melt".equals(selectedTheme.getId())
                    || ThemeManager.getInstance().defaultLockedThemes.contains(selectedTheme.getId())){
                // Ids equal to Melt or listed in defaultLockedThemes are dropped even when the
                // pool runs short of five.
                continue;
            }
            result.add(selectedTheme);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Each button logs its event, acts on the number held in callInfo, and then closes the
        // screen.
        switch (v.getId()){
            case R.id.recall_tv_id:
                Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK","RECALL");
                AppHelper.dial(this, callInfo.getNumber());
                finish();
                break;
            case R.id.more_theme_tv:
                Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK","MORE_THEME");
                openMain();
                finish();
                break;
            case R.id.message_tv:
                Analytics.trackEvent("CATEGORY_CALL_FINISH","ACTION_CLICK","MESSAGE");
                AppHelper.sendMessage(this, callInfo.getNumber());
                finish();
                break;
        }
    }
}
