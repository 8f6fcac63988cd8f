/*
 * Shows two child activities as the two pages of a ViewPager, using a LocalActivityManager to
 * start each one and use its decor view as a page. Page 0 is a menu of four image buttons. Tapping
 * one highlights it, starts a matching child activity, swaps that activity's view into page 1 of
 * the shared view list, and moves to page 1. The adapter's getItemPosition checks each page's tag
 * against curUpdatePager, so only the replaced page is rebuilt. onCreate also starts a background
 * request for the partner company list and saves the result to a local database.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.db.CompanyDb;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ZcViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private static final String TAG = ZcViewPagerActivity.class.getSimpleName();
	Context context = null;
	LocalActivityManager manager = null;
	ArrayList<View> list;
	ViewPager pager = null;
	private EditText editText = null;
	private InputMethodManager imm;
	/**
	 * Position of the page last replaced by updateViewPagerItem. It is always set before
	 * notifyDataSetChanged runs, so getItemPosition sees the new value.
	 */
	private int curUpdatePager;
	private ImageView iv_ydj ;
	private ImageView iv_sh;
	private ImageView iv_qr;
	private ImageView iv_sc;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zc_viewpager);
		initStatusStyle(R.color.common_btn_yellow);
		context = this;
		// The second argument turns on single mode, so the manager keeps at most one child
		// activity resumed at a time.
		manager = new LocalActivityManager(this, true);
		
		// This must run before initPagerViewer starts any child activity, so the children are
		// created with the saved state.
		manager.dispatchCreate(savedInstanceState);
		initPagerViewer();//初始化pager
		loadCompany(); // 获取公司列表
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
	
	private void initPagerViewer(){
		pager = (ViewPager) findViewById(R.id.zc_viewpage);
		
		//为ViewPager准备数据
		list = new ArrayList<View>();
		//第一页
		Intent intent = new Intent(context,ZcMainActivity.class);
		list.add(getView("first", intent ));
		//第二页
		intent = new Intent(context,LookRegistrationActivity.class);		
		// Page 1 starts as LookRegistrationActivity, the same screen the first menu button opens
		// later under another id.
		list.add(getView("second", intent ));
		
		pager.setAdapter(new MyPagerAdapter(list)); // 为ViewPager加载适配器
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(this);//响应滑动事件
	}
	
	/**
	 * 处理子页面startActivityForResult跳转回来的事务
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 逐级向下传递
		Activity curActivity = manager.getCurrentActivity();
		// Results are passed on only when the manager's current child is one of these two types.
		// Results for any other child are dropped here.
		if (curActivity instanceof ScCommisActivity) {
			ScCommisActivity scc = (ScCommisActivity) curActivity;
			scc.handleActivityResult(requestCode, resultCode, data);
		} else if (curActivity instanceof RegistrationAuthActivity) {
			RegistrationAuthActivity rrc = (RegistrationAuthActivity) curActivity;
			rrc.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 显示输入法键盘
	 */
	private void showInputMethod() {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.selectAll();
		imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so if the keyboard is already showing, this
		// call hides it instead.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//PagerAdapter中需要显示的view
	public class MyPagerAdapter extends PagerAdapter{
		List<View> list = new ArrayList<View>();
		
		/**
		 * The adapter keeps the activity's own list reference rather than a copy, so the
		 * replacements made in updateViewPagerItem are seen here.
		 */
		public MyPagerAdapter(ArrayList<View> list2) {
			list = list2;
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View)arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the page view itself, so an identity check is enough.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = list.get(arg1);
			// Page 0 fills the four button fields used by onClickListener. Page 1 fills editText.
			// Because a replaced page 1 runs through here again, editText becomes null if the new
			// child has no search box, and onPageSelected then skips the keyboard.
			if (arg1 == 0) {
				iv_ydj = (ImageView) view.findViewById(R.id.iv_zc_ydj);
				iv_sh = (ImageView) view.findViewById(R.id.iv_zc_sh);
				iv_qr = (ImageView) view.findViewById(R.id.iv_zc_qr);
				iv_sc = (ImageView) view.findViewById(R.id.iv_zc_sc);
				
				iv_ydj.setOnClickListener(onClickListener);
				iv_sh.setOnClickListener(onClickListener);
				iv_qr.setOnClickListener(onClickListener);
				iv_sc.setOnClickListener(onClickListener);
				
			} else if (arg1 == 1) {
				editText = (EditText) view.findViewById(R.id.et_search_keyword);
				View findViewById = view.findViewById(R.id.imageBtn_left);
				if (findViewById!=null) {
					findViewById.setOnClickListener(onClickListener);
				}
			}
			// getItemPosition reads this tag and casts it to Integer, so every page must pass
			// through here before a data-set change.
			view.setTag(Integer.valueOf(arg1)); // 为view设置tag以标记位置
			((ViewPager) arg0).addView(view);
			
			return view;
		}
		// 被替换的页面返回POSITION_NONE，使其重新生成
		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// Example: after updateViewPagerItem(view, 1), curUpdatePager is 1. Page 0 (tag 0)
			// stays. The old page 1 (tag 1) returns POSITION_NONE, so the pager destroys it and
			// calls instantiateItem(1), which reads the new view from the list.
			if (curUpdatePager==(Integer)view.getTag()) {
				return POSITION_NONE;
			}
			return POSITION_UNCHANGED;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means the pager has no adapter state to restore; pages are rebuilt
			// from the list.
			return null;
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// 返回
			case R.id.imageBtn_left:
				// The back button on page 1 returns to the menu page without removing the current
				// child page.
				pager.setCurrentItem(0);
				break;
			case R.id.iv_zc_ydj:

				// Each menu case sets the pressed drawable on the tapped button and the normal
				// drawable on the other three, so only one button looks selected.
				iv_ydj.setBackground(getResources().getDrawable(R.drawable.zc_ydj_press));
				iv_sh.setBackground(getResources().getDrawable(R.drawable.zc_sh));
				iv_qr.setBackground(getResources().getDrawable(R.drawable.zc_qr));
				iv_sc.setBackground(getResources().getDrawable(R.drawable.zc_sc));

				intent = new Intent(context, LookRegistrationActivity.class);

				// The page is replaced before setCurrentItem, so the pager moves to the new
				// child's view and not the old one.
				updateViewPagerItem(getView("ydj", intent), 1);
				pager.setCurrentItem(1);
				break;
				// 审核
			case R.id.iv_zc_sh:

				iv_ydj.setBackground(getResources().getDrawable(R.drawable.zc_ydj));
				iv_sh.setBackground(getResources().getDrawable(R.drawable.zc_sh_press));
				iv_qr.setBackground(getResources().getDrawable(R.drawable.zc_qr));
				iv_sc.setBackground(getResources().getDrawable(R.drawable.zc_sc));

				intent = new Intent(context, RegistrationAuthActivity.class);

				updateViewPagerItem(getView("sh", intent), 1);
				pager.setCurrentItem(1);
				break;
			case R.id.iv_zc_qr:
				iv_ydj.setBackground(getResources().getDrawable(R.drawable.zc_ydj));
				iv_sh.setBackground(getResources().getDrawable(R.drawable.zc_sh));
				iv_qr.setBackground(getResources().getDrawable(R.drawable.zc_qr_press));
				iv_sc.setBackground(getResources().getDrawable(R.drawable.zc_sc));

				intent = new Intent(context, LookQrActivity.class);

				updateViewPagerItem(getView("qr", intent), 1);
				pager.setCurrentItem(1);
				break;
			case R.id.iv_zc_sc:
				iv_ydj.setBackground(getResources().getDrawable(R.drawable.zc_ydj));
				iv_sh.setBackground(getResources().getDrawable(R.drawable.zc_sh));
				iv_qr.setBackground(getResources().getDrawable(R.drawable.zc_qr));
				iv_sc.setBackground(getResources().getDrawable(R.drawable.zc_sc_press));

				intent = new Intent(context, ScCommisActivity.class);

				updateViewPagerItem(getView("sc", intent), 1);
				pager.setCurrentItem(1);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * update PagerItem
	 * @param view new page view
	 * @param arg1 pager position
	 */
	private void updateViewPagerItem(View view, int arg1) {
		// 先将旧页面remove掉，再放入新页面，最后通知适配器刷新
		curUpdatePager = arg1;
		// Removing and then inserting at the same index keeps the list at two entries, and page 0
		// never moves.
		list.remove(arg1);
		list.add(arg1, view);
		pager.getAdapter().notifyDataSetChanged();
	}

	private View getView(String id, Intent intent) {
		// startActivity returns the child's Window, and its decor view becomes the page content.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	//当前页显示事件
	@Override
	public void onPageSelected(int arg0) {
		// Leaving for page 0 hides the keyboard using page 0's window token. Arriving at page 1
		// opens it on the search box when one exists.
		if (arg0 == 0) {
			if (imm!=null&&imm.isActive()) {
				imm.hideSoftInputFromWindow((list.get(0)).getWindowToken(),0);
			}
		}else if (arg0 == 1) {
			if (editText!=null) {
				showInputMethod();
			}
		}
	}
	
	private void loadCompany() {
		// When there is no network, only a toast is shown. Nothing retries later.
		if (NetUtil.isNetConnected(this)) {
			GetCompanyListAsyncTask asyncTask = new GetCompanyListAsyncTask(this);
			asyncTask.execute();
		} else {
			T.showShort(this, "无可用的网络");
		}

	}

	private class GetCompanyListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;

		public GetCompanyListAsyncTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {

			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("findPartnerList");// 合作公司列表接口

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// The request is scoped to the logged-in account's id, read from the application's
			// stored preferences.
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());//登录用户的Id
			requestData.setParameterMap(parameterMap);

			ResponseData res = null;
			try {
				L.e(TimeUtil.getTime2(System.currentTimeMillis()));
				// Any exception is logged and leaves res null, which onPostExecute reports as a
				// server connection failure. The timestamps logged before and after bracket the
				// request time.
				res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				L.e(TimeUtil.getTime2(System.currentTimeMillis()));
			} catch (Exception ee) {
				L.e(TAG, ee.toString());
			}

			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// There are three outcomes: a successful response is saved, a failed response shows
			// the server's message, and a null response shows a connection error.
			if (result != null) {
				if (result.isSuccess()) {
					// 将获取的数据存到本地数据库中
					L.e(TimeUtil.getTime2(System.currentTimeMillis()));
					// The database is opened, written and closed in order on the main thread, so
					// each call opens its own CompanyDb.
					CompanyDb db = new CompanyDb(mContext);
					db.open();
					db.insertInfoData(result);
					db.close();
					L.e(TimeUtil.getTime2(System.currentTimeMillis()));
					L.e("获取合作公司列表成功");
				} else {
					T.showShort(mContext, result.getFMessage());// 提示错误信息
					L.e(result.getFMessage());
				}
			} else {
				T.showShort(mContext, "连接服务器失败");
				L.e("获取失败");
			}
		}
	}
	
}
