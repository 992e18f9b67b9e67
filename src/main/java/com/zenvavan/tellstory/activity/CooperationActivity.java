/*
 * Reuses AboutActivity's whole flow and only swaps in the cooperation layout.
 */
package com.zenvavan.tellstory.activity;

import com.zenvavan.tellstory.R;

/**
 * 设置 - 商务合作：静态说明页面
 */
public class CooperationActivity extends AboutActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_cooperation;
    }
}
