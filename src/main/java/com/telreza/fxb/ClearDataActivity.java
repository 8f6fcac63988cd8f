/*
 * Shows disk usage in three groups and lets the user delete each group after a confirm dialog. The
 * first group adds up the app's cache and files directories, the second is the download folder
 * F.DOWNLOAD_PATH, and the third is their total. Sizes come from GetFileSizeUtil and are formatted
 * by FormetFileSize. Each confirmed delete calls initData again, so the labels show what is left.
 */
package com.telreza.fxb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.DataCleanManager;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.GetFileSizeUtil;
import com.homelink.kxd.R;

import java.io.File;

public class ClearDataActivity extends BaseActivity {

    /**
     * Looked up in initView; initData writes to them, so initView must run first.
     */
    TextView cacheDataTextView ;
    TextView buildingDataTextView ;
    TextView allDataTextView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleardata);
        initStatusStyle(R.color.common_btn_yellow);
        initView();
        initData();
        FontManager.changeFonts(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    void initView() {
        TextView titleTextView = (TextView)findViewById(R.id.tv_main_title_bar);
        titleTextView.setText(getResources().getString(R.string.tv_cleardata));
        ImageButton btnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
        PushApplication.setReturnIcon(this, btnLeft);

        cacheDataTextView =  (TextView)findViewById(R.id.tv_cachedata) ;
        buildingDataTextView =  (TextView)findViewById(R.id.tv_buildingdata) ;
        allDataTextView =  (TextView)findViewById(R.id.tv_alldata) ;

    }

    void initData()
    {
        try {
            long cacheSize=0;
            long fileSize=0;
            // A directory that does not exist counts as 0 bytes.
            if(getCacheDir().exists()){
                cacheSize = GetFileSizeUtil.getInstance().getFileSize(getCacheDir());
            }

            if(getFilesDir().exists()) {
                fileSize = GetFileSizeUtil.getInstance().getFileSize(getFilesDir());
            }
            // Example: a 1024-byte cache and a 2048-byte files directory are formatted as one
            // 3072-byte total; only this label swaps an empty result for "0KB".
            String innerSize = GetFileSizeUtil.getInstance().FormetFileSize(cacheSize+fileSize);
            if (innerSize.isEmpty())
            {
                innerSize = "0KB";
            }
            cacheDataTextView.setText(innerSize);

            File file= new File(F.DOWNLOAD_PATH);
            long buildingSize=0;
            if(file.exists()){
                buildingSize = GetFileSizeUtil.getInstance().getFileSize(file);
            }
            String buildingSizeStr = GetFileSizeUtil.getInstance().FormetFileSize(buildingSize);
            buildingDataTextView.setText(buildingSizeStr);

            // The raw byte counts are summed before formatting, so the total is not built from
            // rounded parts.
            String allSize = GetFileSizeUtil.getInstance().FormetFileSize(cacheSize+fileSize+buildingSize);
            allDataTextView.setText(allSize);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    void initListener()
    {


    }

    public void onLeftButton(View view)
    {
        finish();
    }

    /**
     * 清除 缓存数据
     */
    public void OnClearCacheClick(View v) {
        // Cancel only closes the dialog; Delete clears the cache and files directories and
        // refreshes the sizes.
        Dialog alertDialog = new AlertDialog.Builder(this).
            setMessage("是否要删除缓存数据？").
            setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DataCleanManager.deleteDirectory(getCacheDir());
                    DataCleanManager.deleteDirectory(getFilesDir()); //清除缓存
                    initData();
                }
            }).
            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).
            create();
        alertDialog.show();
    }
    /**
     * 清除楼盘数据
     */
    public void OnClearBuildingClick(View v)
    {
        Dialog alertDialog = new AlertDialog.Builder(this).
                setMessage("是否要删除楼盘资源包数据？").
                setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears only the downloaded building data; the cache and files
                        // directories are left alone.
                        DataCleanManager.deleteDirectory(new File(F.DOWNLOAD_PATH));
                        initData();
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                create();
        alertDialog.show();
    }

    /**
     * 清除全部数据
     */
    public void OnClearAllClick(View v)
    {
        Dialog alertDialog = new AlertDialog.Builder(this).
                setMessage("是否要删除所有数据？").
                setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears all three locations that initData measures, then recomputes every
                        // label.
                        DataCleanManager.deleteDirectory(getCacheDir());
                        DataCleanManager.deleteDirectory(getFilesDir()); //清除缓存
                        DataCleanManager.deleteDirectory(new File(F.DOWNLOAD_PATH));
                        initData();
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                create();
        alertDialog.show();
    }
}
