/*
 * Binds ForecastEntity rows to list views and fetches a status history for a row on demand.
 * getView fills only rows whose layoutID is list_item_forecast. For those it inflates once, caches
 * child views in a ViewHolder through initView, then runs setInfo, setImageStatus and
 * setDateStatus on every bind. mnSelectIndex, fixed at construction, picks between two
 * presentations: the value 4 hides the last two stages and uses extra views that initView looks up
 * only in that mode. Tapping a row's status area toggles a detail panel, and each expansion starts
 * GetStatusDetailAsyncTask, which posts a request and writes the reversed history into that
 * holder.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ForecastAdapter implements ListAdapter {

	TextView tView;
	private Context ctx;
	private ArrayList<ForecastEntity> coll;
	/**
	 * Loaded once in the constructor and applied to every newly inflated row in initView.
	 * Typeface.createFromAsset throws if the asset is missing, so construction fails in that case.
	 */
	private Typeface tf;
	/**
	 * Attached to the rengou image only outside mode 4 and only when dateRengou is non-empty; the
	 * image's tag carries the row position so the listener can find the entity.
	 */
	private View.OnClickListener mOnShowOffClickListener;
	/**
	 * The value 4 selects the reduced presentation. Both initView and setImageStatus branch on it,
	 * so holders built in one mode carry exactly the views the other method needs in that mode.
	 */
	int mnSelectIndex;

	public ForecastAdapter(Context context, ArrayList<ForecastEntity> coll,
			View.OnClickListener onClickListener, int nSelectIndex) {
		this.ctx = context;
		this.coll = coll;
		this.mOnShowOffClickListener = onClickListener;
		this.mnSelectIndex = nSelectIndex;

		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/STXIHEI.TTF");
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int arg0) {
		return true;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position itself; hasStableIds reports false, so ids are not relied on
		// across data changes.
		return arg0;
	}

	@Override
	public int getItemViewType(int arg0) {
		// Each position is reported as its own view type, so a recycled view only comes back for
		// the same position. This stays valid because getViewTypeCount returns the list size,
		// which is above every position.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ForecastEntity entity = coll.get(position);
		int type = entity.layoutID;
		// Rows with any other layoutID return convertView unchanged, which is null on a first
		// bind.
		if (type == R.layout.list_item_forecast) {
			ViewHolder holder;

			if (convertView == null) {
				// Because inflate is called with attachToRoot true, it returns this wrapping
				// LinearLayout rather than the item root. findViewById and setTag therefore work
				// on the wrapper, which still finds the inflated children.
				LinearLayout parent = new LinearLayout(ctx);
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(entity.layoutID, parent, true);

				holder = new ViewHolder();
				initView(entity, convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// These three run on every bind, new or recycled, so each must set every view it
			// touches, not only the ones that differ from defaults.
			setInfo(entity, holder);
			setImageStatus(entity, holder, position);
			setDateStatus(entity, holder);

			{
				// The listener is replaced on each bind and captures the holder and entity for
				// this position, so a tap acts on the row currently shown.
				final ViewHolder finalHolder = holder;
				finalHolder.statusRelativeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The detail text's visibility is the toggle state. Collapsing shows the
						// summary and hides the detail and divider; expanding does the reverse and
						// shows the status image.
						if (finalHolder.statusDetailTextView.getVisibility() == View.VISIBLE) {
							finalHolder.statusDetailTextView
									.setVisibility(View.GONE);
							finalHolder.lineView.setVisibility(View.GONE);
							finalHolder.statusTextView
									.setVisibility(View.VISIBLE);
							finalHolder.statusImageView
									.setVisibility(View.INVISIBLE);
						} else {

							finalHolder.statusDetailTextView
									.setVisibility(View.VISIBLE);
							finalHolder.lineView.setVisibility(View.VISIBLE);
							finalHolder.statusTextView
									.setVisibility(View.INVISIBLE);
							finalHolder.statusImageView
									.setVisibility(View.VISIBLE);

							// A new request runs on every expansion. The detail text keeps its
							// previous content until onPostExecute replaces it.
							GetStatusDetailAsyncTask getStatusDetailAsyncTask = new GetStatusDetailAsyncTask(
									ctx, entity.distribId,v,finalHolder);
							getStatusDetailAsyncTask.execute();
						}

					}
				});

			}



		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return coll.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {

	}

	/**
	 * Caches child lookups per inflated row. The line, layout and stage-label fields are filled
	 * only when mnSelectIndex is 4 and stay null otherwise.
	 */
	class ViewHolder {
		TextView nameTextView;
		TextView phoneTextView;
		TextView houseTextView;
		TextView deadlinesTextView;

		ImageView daikanImageView;
		ImageView bankaImageView;
		ImageView rengouImageView;
		ImageView qianyueImageView;
		ImageView jieyongImageView;

		TextView daikanDateView;
		TextView bankaDateView;
		TextView rengouDateView;
		TextView qianyueDateView;
		TextView jieyongDateView;

		TextView statusTextView;
		RelativeLayout statusRelativeLayout;
		ImageView statusImageView;
		TextView statusDetailTextView;
		View lineView;

		ImageView line1ImageView;
		ImageView line2ImageView;
		ImageView line3ImageView;
		ImageView line4ImageView;

		LinearLayout daikanLayout;
		LinearLayout bankaLayout;
		LinearLayout rengouLayout;
		LinearLayout qianyueLayout;
		LinearLayout jieyongLayout;

		TextView daikanTextView;
		TextView bankaTextView;
		TextView rengouTextView;

	}

	private void initView(ForecastEntity entity, View convertView,
			ViewHolder holder) {
		// Runs only when a row is first inflated, so each view tree gets the font exactly once.
		FontManager.changeFonts(convertView, ctx, tf);
		holder.nameTextView = (TextView) convertView
				.findViewById(R.id.tv_listName);
		holder.phoneTextView = (TextView) convertView
				.findViewById(R.id.tv_listPhone);
		holder.houseTextView = (TextView) convertView
				.findViewById(R.id.tv_listHouse);
		holder.deadlinesTextView = (TextView) convertView
				.findViewById(R.id.tv_deadlines);

		holder.daikanImageView = (ImageView) convertView
				.findViewById(R.id.imageView_daikan);
		holder.bankaImageView = (ImageView) convertView
				.findViewById(R.id.imageView_banka);
		holder.rengouImageView = (ImageView) convertView
				.findViewById(R.id.imageView_rengou);
		holder.qianyueImageView = (ImageView) convertView
				.findViewById(R.id.imageView_qianyue);
		holder.jieyongImageView = (ImageView) convertView
				.findViewById(R.id.imageView_jieyong);

		holder.daikanDateView = (TextView) convertView.findViewById(R.id.tv_daikan_date);
		holder.bankaDateView = (TextView) convertView.findViewById(R.id.tv_banka_date);
		holder.rengouDateView = (TextView) convertView.findViewById(R.id.tv_rengou_date);
		holder.qianyueDateView = (TextView) convertView.findViewById(R.id.tv_qianyue_date);
		holder.jieyongDateView = (TextView) convertView.findViewById(R.id.tv_jieyong_date);
		
		holder.statusTextView = (TextView) convertView
				.findViewById(R.id.tv_status);
		holder.statusRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.fl_status);
		holder.statusImageView = (ImageView) convertView
				.findViewById(R.id.img_status);
		holder.statusDetailTextView = (TextView) convertView
				.findViewById(R.id.tv_statu_detail);
		holder.lineView = (View) convertView.findViewById(R.id.v_detail_line);

		// These views are used only by the mode 4 branch of setImageStatus.
		if (mnSelectIndex == 4) {

			holder.line1ImageView = (ImageView) convertView
					.findViewById(R.id.iv_line_1);
			holder.line2ImageView = (ImageView) convertView
					.findViewById(R.id.iv_line_2);
			holder.line3ImageView = (ImageView) convertView
					.findViewById(R.id.iv_line_3);
			holder.line4ImageView = (ImageView) convertView
					.findViewById(R.id.iv_line_4);

			holder.daikanLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_daikan);
			holder.bankaLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_banka);
			holder.rengouLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_rengou);
			holder.qianyueLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_qianyue);
			holder.jieyongLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_jieyong);

			holder.daikanTextView = (TextView) convertView
					.findViewById(R.id.tv_daikan);
			holder.bankaTextView = (TextView) convertView
					.findViewById(R.id.tv_banka);
			holder.rengouTextView = (TextView) convertView
					.findViewById(R.id.tv_rengou);
		}
	}

	/**
	 * Names longer than three characters are cut to three plus an ellipsis: "ABCDE" shows as
	 * "ABC...". Names the verifier treats as empty are set as they are.
	 */
	private void setInfo(ForecastEntity entity, ViewHolder holder) {
		if (!VerificationUtil.verificationIsEmptyStr(entity.name)) {
			if (entity.name.length() > 3)
				holder.nameTextView
						.setText(entity.name.substring(0, 3) + "...");
			else
				holder.nameTextView.setText(entity.name);
		} else {
			holder.nameTextView.setText(entity.name);
		}

		holder.houseTextView.setText(entity.houseName);

		// A null deadline becomes empty text, so the label still shows with nothing after it.
		String sDeadline = "";
		if (entity.deadlines != null) {
			sDeadline = entity.deadlines;
		}

		try {
			// Keeps only the text before the first space: "day time" becomes "day". A space at
			// index 0 fails the spacePos > 0 test, so such a string is kept whole.
			int spacePos = sDeadline.indexOf(" ");
			if(spacePos > 0)
				sDeadline  = sDeadline.substring(0,spacePos);
			holder.deadlinesTextView.setText("保护截止日期:" + sDeadline);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * In mode 4 the qianyue and jieyong stages are hidden, the labels and connector lines are
	 * greyed, and only stages up to the furthest one reached stay visible, using the _fail
	 * drawables. Otherwise each of the five stages independently shows its active or _no drawable,
	 * depending on whether its date is non-empty.
	 */
	private void setImageStatus(ForecastEntity entity, ViewHolder holder,
			int position) {

		if (mnSelectIndex == 4) {

			holder.qianyueImageView.setVisibility(View.GONE);
			holder.jieyongImageView.setVisibility(View.GONE);
			holder.line3ImageView.setVisibility(View.GONE);
			holder.line4ImageView.setVisibility(View.GONE);
			holder.qianyueDateView.setVisibility(View.GONE);
			holder.jieyongDateView.setVisibility(View.GONE);
			
			holder.daikanTextView.setTextColor(ctx.getResources().getColor(
					R.color.grey_add2));
			holder.bankaTextView.setTextColor(ctx.getResources().getColor(
					R.color.grey_add2));
			holder.rengouTextView.setTextColor(ctx.getResources().getColor(
					R.color.grey_add2));

			holder.line1ImageView.setImageDrawable(ctx.getResources()
					.getDrawable(R.drawable.forecast_line_grey));
			holder.line2ImageView.setImageDrawable(ctx.getResources()
					.getDrawable(R.drawable.forecast_line_grey));

			holder.qianyueLayout.setVisibility(View.GONE);
			holder.jieyongLayout.setVisibility(View.GONE);


			// The later stages are checked first. For example, an empty dateRengou with a
			// non-empty dateBanka hides the rengou layout, its date and line2, then marks daikan
			// and banka with _fail drawables.
			if (entity.dateRengou != null && !entity.dateRengou.isEmpty()) {
				holder.daikanImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_daikan_fail));
				holder.bankaImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_banka_fail));
				holder.rengouImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_rengou_fail));
			} else {

				holder.rengouLayout.setVisibility(View.GONE);
				holder.rengouDateView.setVisibility(View.GONE);
				holder.line2ImageView.setVisibility(View.GONE);

				if (entity.dateBanka != null && !entity.dateBanka.isEmpty()) {
					holder.daikanImageView.setImageDrawable(ctx.getResources()
							.getDrawable(R.drawable.forecast_daikan_fail));
					holder.bankaImageView.setImageDrawable(ctx.getResources()
							.getDrawable(R.drawable.forecast_banka_fail));
				} else {
					holder.bankaLayout.setVisibility(View.GONE);
					holder.bankaDateView.setVisibility(View.GONE);
					holder.line1ImageView.setVisibility(View.GONE);

					// This is reached only when neither rengou nor banka is set, so both line
					// images are already hidden here.
					if (entity.dateDaikan != null && !entity.dateDaikan.isEmpty()) {

						holder.daikanImageView
								.setImageDrawable(ctx.getResources()
										.getDrawable(R.drawable.forecast_daikan_fail));
					} else {
						holder.daikanLayout.setVisibility(View.GONE);
						holder.daikanDateView.setVisibility(View.GONE);
					}
				}

			}
		} else {

			if (entity.dateDaikan != null && !entity.dateDaikan.isEmpty()) {
				holder.daikanImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_daikan));
			} else {
				holder.daikanImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_daikan_no));
			}

			if (entity.dateBanka != null && !entity.dateBanka.isEmpty()) {
				holder.bankaImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_banka));
			} else {
				holder.bankaImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_banka_no));
			}

			// A reached rengou stage makes the image clickable. The position tag tells
			// mOnShowOffClickListener which entity was tapped.
			if (entity.dateRengou != null && !entity.dateRengou.isEmpty()) {
				holder.rengouImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_xuanyao));
				holder.rengouImageView.setTag(position);
				holder.rengouImageView.setOnClickListener(mOnShowOffClickListener);
			} else {
				holder.rengouImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_rengou_no));
				// The listener is cleared so a reused holder does not keep a click target from a
				// row where rengou was set.
				holder.rengouImageView.setOnClickListener(null);
			}

			if (entity.dateQianyue != null && !entity.dateQianyue.isEmpty()) {
				holder.qianyueImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_qianyue));
			} else {
				holder.qianyueImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_qianyue_no));
			}

			if (entity.dateJieyong != null && !entity.dateJieyong.isEmpty()) {
				holder.jieyongImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_jieyong));
			} else {
				holder.jieyongImageView.setImageDrawable(ctx.getResources()
						.getDrawable(R.drawable.forecast_jieyong_no));
			}
		}

	}
	
	
	/**
	 * Each date string is parsed as a number with Long.valueOf and formatted by TimeUtil.getTime3.
	 * Every field has its own try, so a null field (from isEmpty) or non-numeric text only skips
	 * that date and logs. The date view then keeps whatever text it had before.
	 */
	private void setDateStatus(ForecastEntity entity, ViewHolder holder) {

			try
			{
				if(!entity.dateDaikan.isEmpty())
					holder.daikanDateView.setText(TimeUtil.getTime3(Long.valueOf(entity.dateDaikan).longValue()));
			}
			catch (Exception e) {
				L.i("报备时间转换失败");
			}
			
			try
			{
				if(!entity.dateBanka.isEmpty())
					holder.bankaDateView.setText(TimeUtil.getTime3(Long.valueOf(entity.dateBanka).longValue()));
			}
			catch (Exception e) {
				L.i("报备时间转换失败");
			}
			
			try
			{
				if(!entity.dateRengou.isEmpty())
					holder.rengouDateView.setText(TimeUtil.getTime3(Long.valueOf(entity.dateRengou).longValue()));
			}
			catch (Exception e) {
				L.i("报备时间转换失败");
			}
			
			try
			{
				if(!entity.dateQianyue.isEmpty())
					holder.qianyueDateView.setText(TimeUtil.getTime3(Long.valueOf(entity.dateQianyue).longValue()));
			}
			catch (Exception e) {
				L.i("报备时间转换失败");
			}
			
			try
			{
				if(!entity.dateJieyong.isEmpty())
					holder.jieyongDateView.setText(TimeUtil.getTime3(Long.valueOf(entity.dateJieyong).longValue()));
			}
			catch (Exception e) {
				L.i("报备时间转换失败");
			}
			
	}

	/**
	 * Shows the given lines in a focusable popup as wide as the display. ctx must be an Activity,
	 * or the casts throw ClassCastException.
	 */
	public void showNameInputDlg(View clickView, List<String> arrayList) {

		int dlgWidth = ((Activity) ctx).getWindowManager()
				.getDefaultDisplay().getWidth();
		int dlgHeight = ((Activity) ctx).getWindowManager()
				.getDefaultDisplay().getHeight();

		LayoutInflater inflater = (LayoutInflater) ((Activity) ctx)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vw = inflater.inflate(R.layout.pop_forecast_status_detail, null,
				false);

		final PopupWindow pw = new PopupWindow(vw, dlgWidth,
				LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		// A non-null background lets the popup be dismissed by outside touches on older Android
		// versions.
		pw.setBackgroundDrawable(new BitmapDrawable());

		TextView tvDetail = (TextView) vw
				.findViewById(R.id.tv_statu_detail);
		String strText = "";

		// Each line is followed by two newlines: ["a","b"] becomes "a\n\nb\n\n".
		for (String string : arrayList) {
			strText += string + "\n\n";
		}
		tvDetail.setText(strText);

		Button btnCancel = (Button) vw.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		// The popup sits at top-centre, lowered by a fifth of the display height: a 1000 px
		// display gives a 200 px offset.
		pw.showAtLocation(clickView,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, dlgHeight / 5);

	}

	/**
	 * Runs the detail request off the UI thread. The progress dialog is shown in onPreExecute and
	 * dismissed in onPostExecute, both on the UI thread, and the result is written into the holder
	 * captured at click time.
	 */
	private class GetStatusDetailAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		String distribRecordId;
		ProgressDialog mDlg;
		View v;
		ViewHolder viewHolder;

		public GetStatusDetailAsyncTask(Context context, String distribId,View view,ViewHolder holder) {
			super();
			this.mContext = context;
			this.distribRecordId = distribId;
			this.v = view;
			viewHolder = holder;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在获取状态详情...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData re = new RequestData();
			re.setModule("distriRecord");
			re.setMethodName("queryStatusDetail");
			// A LinkedHashMap keeps the parameters in insertion order, with acc_id first.
			LinkedHashMap<String, Object> paramerMap = new LinkedHashMap<String, Object>();
			paramerMap.put("acc_id",
					PushApplication.getInstance().getSpUtil().getId());
			paramerMap.put("distribRecord_id", distribRecordId);
			re.setParameterMap(paramerMap);

			ResponseData data = null;
			try {
				// Any exception leaves data null, which onPostExecute reports as a connection
				// failure.
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, re);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);

			mDlg.dismiss();

			// A null result means the request threw; a non-null result still needs isSuccess to be
			// true before its rows are used.
			if (result == null) {
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else {
				if (result.isSuccess()) {
					L.v("获取状态详情成功");

					List<ContentValues> listValues = CWebData
							.convertResponseData2ContentValues(result);

					List<String> arrayList = new ArrayList<String>();
					// Each returned row becomes "time : text", built from the row's time and text
					// values.
					for (ContentValues contentValues : listValues) {
						arrayList.add(contentValues.getAsString("time")
								+ " : "
								+ contentValues.getAsString("text"));
					}
					// The rows are shown in the reverse of the received order: [A, B, C] displays
					// as C, B, A.
					Collections.reverse(arrayList);

					String strText = "";
					for (String string : arrayList) {
						strText += string + "\n\n";
					}
					
					viewHolder.statusDetailTextView.setText(strText);

				} else {
					T.showLong(mContext, result.getFMessage());
					L.e(result.getFMessage());
				}
			}
		}
	}
}
