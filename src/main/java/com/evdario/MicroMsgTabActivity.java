/*
 * Shows two embedded activity screens as swipeable ViewPager pages, with two tab buttons that
 * highlight whichever page is current. onCreate reads the screen density once, sets the layout,
 * then InitLayout has AddView build the pages and set viewNum before the buttons are looked up. A
 * tab click maps the button id to its index and moves the pager. The page-change listener then
 * moves the highlight from the old button to the new one, tracking the old one in fromId.
 */
package com.evdario;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telreza.adapter.ViewPagerAdapter;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class MicroMsgTabActivity extends ActivityGroup implements View.OnClickListener {
    private ViewPager viewPager;
    ViewPagerAdapter viewpager_Adapter;
    private int viewNum = 0;
    private RelativeLayout[] linear_btn = new RelativeLayout[2];
    private int linear_id[] = {R.id.l_msg,R.id.l_contact};
    private ImageView moveBackground;
    private int toId = 0;
    private int fromId = 0;
    /**
     * Static, so all instances share it; 0 means the density has not been read yet.
     */
    static float screenDensity = 0;
    private int btnWidth = 96;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();   
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);//屏幕尺寸        。
			screenDensity = dm.density;   
		}
        setContentView(R.layout.activity_tab_weixin);
        InitLayout();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	}
			@Override
			public void onPageSelected(int arg0) {
				// fromId starts at 0, matching the highlight InitLayout puts on button 0.
				linear_btn[fromId].setBackgroundDrawable(null);
				linear_btn[arg0].setBackgroundResource(R.drawable.btm_selectitem);
				fromId = arg0;
			}
		});
        
        viewPager.setCurrentItem(0);
    }
    
    public void InitLayout(){
    	viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        ArrayList<View> views = new ArrayList<View>(); 
        AddView(views);
        viewpager_Adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewpager_Adapter);
    	// viewNum is 2 only after AddView has run; called earlier, this loop would do nothing and
    	// linear_btn[0] would stay null.
    	for(int i = 0 ; i < viewNum ; i ++) {
    		linear_btn[i] = (RelativeLayout)this.findViewById(linear_id[i]);
        	linear_btn[i].setOnClickListener(this);  
        }
    	linear_btn[0].setBackgroundResource(R.drawable.btm_selectitem);
    	// measure(0, 0) passes an UNSPECIFIED spec, so the width is known before layout.
    	linear_btn[0].measure(0, 0);//必须调用measure 这个方法
    	btnWidth = linear_btn[0].getMeasuredWidth();//获取宽度
    	moveBackground = new ImageView(this);
    	// Height is 46 dp in pixels, e.g. density 2.0 gives 92 px.
    	addContentView(moveBackground, new ViewGroup.LayoutParams(btnWidth , (int)(46 * screenDensity)));
    	moveBackground.setBackgroundResource(R.drawable.btm_selectitem_move);
    	// Alpha 0 keeps the overlay invisible.
    	moveBackground.getBackground().setAlpha(0);
    }

	@Override
	public void onClick(View v) {
		// If no id matches, toId keeps its previous value.
		for(int i = 0 ; i < viewNum ; i++)
		{
			if(v.getId() == linear_id[i]) {
				toId = i; 
			}
		}
		viewPager.setCurrentItem(toId); 
	}
	private void AddView(ArrayList<View> views){
		Intent HomeIntent = new Intent(this,MicroMsgHistoryActivity.class);
		Intent DetailIntent = new Intent(this,MicroMsgHistoryActivity.class);
		// getDecorView gives the started activity's root view, which becomes the page.
		views.add(getLocalActivityManager().startActivity("Home",HomeIntent).getDecorView());
		views.add(getLocalActivityManager().startActivity("Detail",DetailIntent).getDecorView());
		viewNum = 2; 
	}
}
