package com.braviza.activity;

import android.support.v4.content.FileProvider;

/**
 * 文件关联服务
 */
public class DHFileProvider extends FileProvider {
}
