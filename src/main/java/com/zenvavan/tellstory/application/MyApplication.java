/*
 * Runs once at process start to initialize xUtils and SPUtils, then builds the database config for
 * tellstory.db at version 1, which getDaoConfig hands out; the config stays null until onCreate
 * has run.
 */
package com.zenvavan.tellstory.application;

import android.app.Application;

import com.zenvavan.tellstory.utils.SPUtils;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、SPUtils，提供搜索历史数据库配置
 */
public class MyApplication extends Application {
    private DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SPUtils.init(this);
        daoConfig = new DbManager.DaoConfig()
                .setDbName("tellstory.db")
                .setDbVersion(1);
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
