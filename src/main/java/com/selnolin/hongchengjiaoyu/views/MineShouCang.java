/*
 * Shows five collection tabs in a RadioGroup, each backed by one fragment held in the fragments
 * list. onCheckedChanged highlights the chosen tab in Font_Bl, greys the rest with Font_2, and
 * passes a tab index to changeFragment. changeFragment hides the last shown fragment and shows or
 * first adds the chosen one, so each fragment is created once and kept while switching. onCreate
 * must build the fragment list before checking the first tab, because checking fires the listener.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.mainfragment.FreeDataFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.MessageCenterFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.MineMusic;

import java.util.ArrayList;
import java.util.List;

public class MineShouCang extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    RadioGroup tab_menu;

    RadioButton rb_music;
    RadioButton rb_video;
    RadioButton rb_shijuan;
    RadioButton rb_zixun;
    RadioButton rb_tushu;
    FrameLayout container;
    Button btn_back;

    private List<Fragment> fragments;
    private Fragment lastFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_shoucang);
        changeTitle("我的收藏");
        init();
        initFragments();
        // Checking rb_shijuan fires onCheckedChanged, which selects index 3 and so the MineTest
        // fragment as the first visible page.
        rb_shijuan.setChecked(true);


    }

    private void init() {
        tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
        rb_video = (RadioButton) findViewById(R.id.rb_video);
        rb_shijuan = (RadioButton) findViewById(R.id.rb_shijuan);
        rb_zixun = (RadioButton) findViewById(R.id.rb_zixun);
        rb_music = (RadioButton) findViewById(R.id.rb_music);
        rb_tushu = (RadioButton) findViewById(R.id.rb_tushu);

        container = (FrameLayout) findViewById(R.id.container);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab_menu.setOnCheckedChangeListener(this);
        // This blue is only an initial colour; checking rb_shijuan in onCreate immediately resets
        // it to Font_2.
        rb_video.setTextColor(Color.BLUE);
    }

    private void initFragments() {
        // List positions are the indexes onCheckedChanged uses: 0 MineVideo, 1 MineMusic, 2
        // MineBook, 3 MineTest, 4 MineZixun.
        fragments = new ArrayList<Fragment>();
        fragments.add(FreeDataFragment.instantiate(this, MineVideo.class.getName()));
        fragments.add(MessageCenterFragment.instantiate(this, MineMusic.class.getName()));
        fragments.add(MessageCenterFragment.instantiate(this, MineBook.class.getName()));
        fragments.add(MessageCenterFragment.instantiate(this, MineTest.class.getName()));
        fragments.add(MessageCenterFragment.instantiate(this, MineZixun.class.getName()));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Every branch sets all five tab colours, so exactly one tab shows Font_Bl after any
        // change.
        switch (checkedId) {
            case R.id.rb_video:
                rb_video.setTextColor(getResources().getColor(R.color.Font_Bl));
                rb_music.setTextColor(getResources().getColor(R.color.Font_2));
                rb_tushu.setTextColor(getResources().getColor(R.color.Font_2));
                rb_shijuan.setTextColor(getResources().getColor(R.color.Font_2));
                rb_zixun.setTextColor(getResources().getColor(R.color.Font_2));
                changeFragment(0);

                break;
            case R.id.rb_music:
                rb_video.setTextColor(getResources().getColor(R.color.Font_2));
                rb_music.setTextColor(getResources().getColor(R.color.Font_Bl));
                rb_tushu.setTextColor(getResources().getColor(R.color.Font_2));
                rb_shijuan.setTextColor(getResources().getColor(R.color.Font_2));
                rb_zixun.setTextColor(getResources().getColor(R.color.Font_2));
                changeFragment(1);
                break;
            case R.id.rb_tushu:
                rb_video.setTextColor(getResources().getColor(R.color.Font_2));
                rb_music.setTextColor(getResources().getColor(R.color.Font_2));
                rb_tushu.setTextColor(getResources().getColor(R.color.Font_Bl));
                rb_shijuan.setTextColor(getResources().getColor(R.color.Font_2));
                rb_zixun.setTextColor(getResources().getColor(R.color.Font_2));
                changeFragment(2);
                break;
            case R.id.rb_shijuan:
                rb_video.setTextColor(getResources().getColor(R.color.Font_2));
                rb_music.setTextColor(getResources().getColor(R.color.Font_2));
                rb_tushu.setTextColor(getResources().getColor(R.color.Font_2));
                rb_shijuan.setTextColor(getResources().getColor(R.color.Font_Bl));
                rb_zixun.setTextColor(getResources().getColor(R.color.Font_2));
                changeFragment(3);
                break;
            case R.id.rb_zixun:
                rb_video.setTextColor(getResources().getColor(R.color.Font_2));
                rb_music.setTextColor(getResources().getColor(R.color.Font_2));
                rb_tushu.setTextColor(getResources().getColor(R.color.Font_2));
                rb_shijuan.setTextColor(getResources().getColor(R.color.Font_2));
                rb_zixun.setTextColor(getResources().getColor(R.color.Font_Bl));
                changeFragment(4);
                break;
            default:
                break;

        }
    }
    
    /**
     * Fragments are hidden and shown rather than replaced, so a tab keeps its state when the user
     * comes back to it. commit() runs asynchronously.
     */
    private void changeFragment(int index) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (lastFragment != null) {
            fragmentTransaction.hide(lastFragment);
        }

        Fragment fragment = fragments.get(index);

        // isAdded prevents adding the same fragment twice. The first visit adds it to
        // examination_container; later visits only show it.
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(R.id.examination_container, fragment);
        }
        fragmentTransaction.commit();

        // lastFragment is the one hidden on the next switch; it is null only before the first tab
        // is chosen.
        lastFragment = fragment;
    }
}
