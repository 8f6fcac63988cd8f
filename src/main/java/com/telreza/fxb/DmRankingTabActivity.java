package com.telreza.fxb;

import android.app.Activity;

/**
 * 标签页的空白内容：各统计界面的标签只用来切换，数据显示在标签外的列表中
 */
public class DmRankingTabActivity extends Activity {
}
