package com.selnolin.hongchengjiaoyu.views;

import com.selnolin.hongchengjiaoyu.BaseLoginActivity;

/**
 * The screen base the views extend: BaseLoginActivity with its title bar (title_bar.xml).
 */
public class BaseActivity extends BaseLoginActivity {

}
