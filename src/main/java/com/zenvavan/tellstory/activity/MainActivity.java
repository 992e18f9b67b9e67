/*
 * Runs the main screen: four bottom tabs that swap fragments in R.id.fragment, and a round play
 * button that opens the player. onCreate injects the views and then calls init. init reuses
 * fragments restored by tag, shows the story tab, forwards any "url" extra to WebViewActivity,
 * loads the saved cover from the "playInfo" preferences and builds the rotation animator. Each tab
 * click resets all eight selected flags, sets its own pair and runs one transaction that hides the
 * other tabs and adds or shows its own. onResume runs after init and refreshes the cover when the
 * player asks for it, then starts or ends the spin to match the shared media player.
 */
package com.zenvavan.tellstory.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.fragment.ClassFragment;
import com.zenvavan.tellstory.fragment.MyFragment;
import com.zenvavan.tellstory.fragment.RecentPlayFragment;
import com.zenvavan.tellstory.fragment.StoryFragment;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.music.activity.PlayerActivity;
import com.zenvavan.tellstory.music.service.AudioPlayService;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @类说明: 主页
 */
public class MainActivity extends BaseActivity {

    /**
     * Set to this in onCreate before init, so every toast, intent and Glide call below has a
     * non-null context.
     */
    private Context context;
    // Fragment
    private StoryFragment storyFragment;
    /**
     * Like storyFragment above, each tab field stays null until its tab is first opened or
     * restored by tag in init; null is what tells an open method to add instead of show.
     */
    private ClassFragment classFragment;
    private RecentPlayFragment recentPlayFragment;
    private MyFragment myFragment;
    /**
     * Built only at the end of init; onResume calls start or end on it and relies on onCreate
     * having run init first.
     */
    private ObjectAnimator objectAnimator;

    // 底部菜单
    @ViewInject(R.id.story_iv)
    private ImageView storyIv;

    @ViewInject(R.id.story_tv)
    private TextView storyTv;

    @ViewInject(R.id.class_iv)
    private ImageView classIv;

    @ViewInject(R.id.class_tv)
    private TextView classTv;

    @ViewInject(R.id.recent_play_iv)
    private ImageView recentPlayIv;

    @ViewInject(R.id.recent_play_tv)
    private TextView recentPlayTv;

    @ViewInject(R.id.my_iv)
    private ImageView myIv;

    @ViewInject(R.id.my_tv)
    private TextView myTv;

    @ViewInject(R.id.play_rl)
    private RelativeLayout playRl;

    @ViewInject(R.id.picture_riv)
    private ImageView pictureRiv;

    /**
     * Opened on the "playInfo" file in init; onResume and openPlayActivity read from it, so both
     * depend on init having run.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 以注解形式自动注入控件
        x.view().inject(this);

        context = this;

        // Must come after inject, because init reads the injected views, e.g. pictureRiv for the
        // cover and the rotation animator.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);

        // mMediaPlayer is a static field of the service; while it is null, the cover and the
        // animator are left exactly as init set them.
        if(AudioPlayService.mMediaPlayer != null){

            // Static flag set by the player; when true, the saved story JSON is read again so the
            // cover matches the story now playing. The flag is not cleared here.
            if(PlayerActivity.isUpdatePic){

                // 获取当前播放信息
                String storyDetailModelStr = sharedPreferences.getString("storyDetailModelStr", "");
                if(StringUtils.isNotEmpty(storyDetailModelStr)){

                    Gson gson = new Gson();
                    // Rebuilds the story from the JSON saved under "storyDetailModelStr"; only its
                    // image address is used.
                    StoryDetailModel storyDetailModel = gson.fromJson(storyDetailModelStr, StoryDetailModel.class);
                    // Glide loads with the application context, decodes a bitmap, centre-crops it
                    // into pictureRiv and shows default_play while loading and on error.
                    Glide.with(context.getApplicationContext()).load(storyDetailModel.getStore_img()).asBitmap().centerCrop()
                            .placeholder(R.mipmap.default_play)//占位图片
                            .error(R.mipmap.default_play)//错误图片
                            .into(pictureRiv);
                }
            }

            // Keeps the spin in step with playback each time the screen returns: spinning while
            // audio plays, stopped otherwise.
            if(AudioPlayService.mMediaPlayer.isPlaying()){

                objectAnimator.start();
            }else {
                objectAnimator.end();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    // 初始化
    public void init(){

        // When the activity is recreated, e.g. on screen rotation, the fragment manager has
        // restored the tabs opened before. They are found by tag, so they are hidden and shown
        // again instead of having new ones added on top.
        FragmentManager fragmentManager = getFragmentManager();
        storyFragment = (StoryFragment) fragmentManager.findFragmentByTag("story");
        classFragment = (ClassFragment) fragmentManager.findFragmentByTag("class");
        recentPlayFragment = (RecentPlayFragment) fragmentManager.findFragmentByTag("recentPlay");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");

        // Runs on every creation, so the story tab is selected first even after recreation; a
        // restored story fragment is shown, not added a second time.
        openStoryFragment();

        // 跳转网页
        if(getIntent().getExtras() != null){

            String url = getIntent().getExtras().getString("url", "");
            if(StringUtils.isNotEmpty(url)){

                // The web page opens on top, and the story tab set up just above stays underneath
                // it.
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        // With the default "" for an unsaved story, no image is loaded and pictureRiv keeps the
        // image the layout gave it.
        sharedPreferences = getSharedPreferences("playInfo", Context.MODE_PRIVATE);
        // 获取当前播放信息
        String storyDetailModelStr = sharedPreferences.getString("storyDetailModelStr", "");
        if(StringUtils.isNotEmpty(storyDetailModelStr)){

            Gson gson = new Gson();
            StoryDetailModel storyDetailModel = gson.fromJson(storyDetailModelStr, StoryDetailModel.class);
            Glide.with(context.getApplicationContext()).load(storyDetailModel.getStore_img()).asBitmap().centerCrop()
                    .placeholder(R.mipmap.default_play)//占位图片
                    .error(R.mipmap.default_play)//错误图片
                    .into(pictureRiv);
        }

        // Turns the cover from 0 to 360 degrees in 6000 ms, i.e. 60 degrees per second at steady
        // speed. RESTART jumps from 360 back to 0, the same angle, so the spin looks unbroken. It
        // is not started here; onResume decides.
        objectAnimator = ObjectAnimator.ofFloat(pictureRiv, "rotation", 0.0F, 360.0F);
        //动画周期为6s
        objectAnimator.setDuration(6000);
        //匀速
        objectAnimator.setInterpolator(new LinearInterpolator());
        // 无限循环
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // 重复方式
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * xUtils routes clicks on these five layouts here. Any other id falls through the switch with
     * no effect.
     */
    @Event({R.id.story_rl, R.id.class_rl, R.id.play_rl, R.id.recent_play_rl, R.id.my_rl})
    private void getEvent(View v){

        switch (v.getId()) {

            case R.id.story_rl:
                openStoryFragment();
                break;

            case R.id.class_rl:
                openClassFragment();
                break;

            case R.id.play_rl:
                // The play button is not a tab. It opens an activity and leaves the visible
                // fragment as it was.
                openPlayActivity();
                break;

            case R.id.recent_play_rl:
                openRecentPlayFragment();
                break;

            case R.id.my_rl:
                openMyFragment();
                break;
        }
    }

    /**
     * 打开绘本
     */
    private void openStoryFragment(){

        // Every open method sets all eight flags, so the previous tab's highlight is cleared
        // whichever tab it was.
        storyIv.setSelected(true);
        storyTv.setSelected(true);
        classIv.setSelected(false);
        classTv.setSelected(false);
        recentPlayIv.setSelected(false);
        recentPlayTv.setSelected(false);
        myIv.setSelected(false);
        myTv.setSelected(false);

        // Only fragments that are not hidden yet are hidden. The chosen one is added to
        // R.id.fragment on first use and only shown afterwards, so each is added once and keeps
        // its state.
        FragmentManager fragmentManager = getFragmentManager();
        // The hides and the add or show go into one transaction, so they take effect together when
        // it commits.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(classFragment != null && !classFragment.isHidden()){
            fragmentTransaction.hide(classFragment);
        }
        if(recentPlayFragment != null && !recentPlayFragment.isHidden()){
            fragmentTransaction.hide(recentPlayFragment);
        }
        if(myFragment != null && !myFragment.isHidden()){
            fragmentTransaction.hide(myFragment);
        }

        // The field is assigned before commit, which only schedules the transaction. A second
        // quick click therefore sees a non-null field and shows the fragment instead of adding a
        // duplicate.
        if(storyFragment == null){
            // 如果StoryFragment为空，则创建一个并添加到界面上
            storyFragment = new StoryFragment();
            // "story" is the tag init searches for after recreation, so the two strings must
            // match.
            fragmentTransaction.add(R.id.fragment, storyFragment, "story");
        } else{
            // 如果StoryFragment不为空，则直接将它显示出来
            fragmentTransaction.show(storyFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * 分类
     */
    public void openClassFragment(){

        storyIv.setSelected(false);
        storyTv.setSelected(false);
        classIv.setSelected(true);
        classTv.setSelected(true);
        recentPlayIv.setSelected(false);
        recentPlayTv.setSelected(false);
        myIv.setSelected(false);
        myTv.setSelected(false);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(storyFragment != null && !storyFragment.isHidden()){
            fragmentTransaction.hide(storyFragment);
        }
        if(recentPlayFragment != null && !recentPlayFragment.isHidden()){
            fragmentTransaction.hide(recentPlayFragment);
        }
        if(myFragment != null && !myFragment.isHidden()){
            fragmentTransaction.hide(myFragment);
        }

        if(classFragment == null){
            // 如果ClassFragment为空，则创建一个并添加到界面上
            classFragment = new ClassFragment();
            // "class" must match the tag init looks up.
            fragmentTransaction.add(R.id.fragment, classFragment, "class");
        } else{
            // 如果ClassFragment不为空，则直接将它显示出来
            fragmentTransaction.show(classFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * 播放界面
     */
    private void openPlayActivity(){

        // All eight flags are cleared, so no tab looks selected while the player is opened, even
        // though the previous fragment stays visible.
        storyIv.setSelected(false);
        storyTv.setSelected(false);
        classIv.setSelected(false);
        classTv.setSelected(false);
        recentPlayIv.setSelected(false);
        recentPlayTv.setSelected(false);
        myIv.setSelected(false);
        myTv.setSelected(false);

        Intent intent = new Intent(context, PlayerActivity.class);
        Bundle bundle = new Bundle();
        // A non-empty "episodeModelsStr" means a playlist was saved. Only then is PlayerActivity
        // started, with int extra "tag" set to 1; otherwise a toast says nothing has been added
        // for playing.
        String episodeModelsStr = sharedPreferences.getString("episodeModelsStr", "");
        if(StringUtils.isNotEmpty(episodeModelsStr)){
            bundle.putInt("tag", 1);
            intent.putExtras(bundle);
            startActivity(intent);
            // activity_open animates the player coming in; 0 gives this activity no exit
            // animation.
            overridePendingTransition(R.anim.activity_open, 0);
        } else {
            ToastUtils.toast(context, "还没有加入播放信息");
        }
    }

    /**
     * 最近播放
     */
    private void openRecentPlayFragment(){

        storyIv.setSelected(false);
        storyTv.setSelected(false);
        classIv.setSelected(false);
        classTv.setSelected(false);
        recentPlayIv.setSelected(true);
        recentPlayTv.setSelected(true);
        myIv.setSelected(false);
        myTv.setSelected(false);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(storyFragment != null && !storyFragment.isHidden()){
            fragmentTransaction.hide(storyFragment);
        }
        if(classFragment != null && !classFragment.isHidden()){
            fragmentTransaction.hide(classFragment);
        }
        if(myFragment != null && !myFragment.isHidden()){
            fragmentTransaction.hide(myFragment);
        }

        if(recentPlayFragment == null){
            // 如果RecentPlayFragment为空，则创建一个并添加到界面上
            recentPlayFragment = new RecentPlayFragment();
            // "recentPlay" must match the tag init looks up.
            fragmentTransaction.add(R.id.fragment, recentPlayFragment, "recentPlay");
        } else{
            // 如果RecentPlayFragment不为空，则直接将它显示出来
            fragmentTransaction.show(recentPlayFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * 我的
     */
    private void openMyFragment(){

        storyIv.setSelected(false);
        storyTv.setSelected(false);
        classIv.setSelected(false);
        classTv.setSelected(false);
        recentPlayIv.setSelected(false);
        recentPlayTv.setSelected(false);
        myIv.setSelected(true);
        myTv.setSelected(true);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(storyFragment != null && !storyFragment.isHidden()){
            fragmentTransaction.hide(storyFragment);
        }
        if(classFragment != null && !classFragment.isHidden()){
            fragmentTransaction.hide(classFragment);
        }
        if(recentPlayFragment != null && !recentPlayFragment.isHidden()){
            fragmentTransaction.hide(recentPlayFragment);
        }

        if(myFragment == null){
            // 如果MyFragment为空，则创建一个并添加到界面上
            myFragment = new MyFragment();
            // "my" must match the tag init looks up.
            fragmentTransaction.add(R.id.fragment, myFragment, "my");
        } else{
            // 如果MyFragment不为空，则直接将它显示出来
            fragmentTransaction.show(myFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint, because the current time minus 0 is far above 2000.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Example: a press at t=10000 shows the hint and stores 10000. A press at 11500
            // differs by 1500, not above 2000, so the app exits. A press at 12500 instead differs
            // by 2500, so the hint shows again and the time is reset.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {

                ToastUtils.toast(context, getString(R.string.common_exit_hint));
                mExitTime = System.currentTimeMillis();

            } else {
                // Terminates the whole process with status 0 rather than only finishing this
                // activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling never finishes
            // the activity.
            return true;

        }

        // All keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
