/*
 * Runs a chat screen between the user and one building's sales manager, keyed by the houseId
 * extra. initData loads the building and its detail row from local databases, then shows stored
 * messages through a MessageAdapter whose backing list is msgList. Text, hold-to-talk recordings
 * and camera or album pictures each add a timestamp row and a content row to msgList, save both to
 * the message DB and upload the content with SendMsgAsyncTask. Push messages arrive through
 * onMessage and are added on the main thread by handler. Recording state is shared by the touch
 * listener, a polling thread and two handlers.
 */
package com.evdario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.PushMessageReceiver;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.User;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.ExitApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.db.BuildingDb;
import com.telreza.db.BuildingDetailDb;
import com.telreza.db.MessageDB;
import com.telreza.fxb.BaseActivity;
import com.telreza.listadapter.BuildingDetailEntity;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.MessageAdapter;
import com.telreza.listadapter.MessageEntity;
import com.homelink.kxd.R;
import com.voice.util.RecordUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 发消息界面
 */
public class MicroMsgSendActivity extends BaseActivity implements
		PushMessageReceiver.EventHandler {
	public static final String TAG = MicroMsgSendActivity.class.getSimpleName();
	public static final String TAG_D = MicroMsgSendActivity.class.getCanonicalName();

	private EditText mContent;
	/**
	 * Backing list for the chat; getMyData fills it, and each sending path appends rows to it
	 * before building a new adapter over it.
	 */
	List<MessageEntity> msgList;
	/**
	 * Set once in initData; the push handler adds incoming rows to this adapter, while the sending
	 * paths set a fresh local adapter on the list.
	 */
	public static MessageAdapter adapter;
	public static ListView listView;
	TextView tvTitle;
	BuildingEntity mBuildingEntity;
	BuildingDetailEntity mBuildingDetailEntity;
	/**
	 * Receiver key with underscores, also the key under which rows are saved in the message DB;
	 * SendMsgAsyncTask turns it back into dashes.
	 */
	private String call_id;
	private String call_name;
	public static final int NEW_MESSAGE = 1;

	private RecordUtil mRecordUtil;
	private String mRecordPath;
	/**
	 * Holds RECORD_NO, RECORD_ING or RECORD_ED; the polling thread reads it to know when to stop.
	 */
	private int mRecord_State = 0;// 录音状态
	/**
	 * Seconds held so far, advanced by 0.2 for each 200 ms tick of the polling thread.
	 */
	private float mRecord_Time;// 录音时长
	/**
	 * Last amplitude sampled from the recorder, mapped to the volume bar height in mRecordHandler.
	 */
	private double mRecord_Volume;// 音量大小
	private Button mRecord;
	private ProgressBar mRecordProgressBar;

	// 加载动画
	private Animation mRecordLight_1_Animation;
	private Animation mRecordLight_2_Animation;
	private Animation mRecordLight_3_Animation;

	private RelativeLayout mRecordLayout;
	private TextView mRecordTime;
	private ImageView mRecordVolume, mRecordLight_1, mRecordLight_2,
			mRecordLight_3;
	/**
	 * 4.5dp in pixels, the unit step of the volume bar; mMAXVolume is the 65dp cap set in init.
	 */
	private int mMINVolume;
	private int mMAXVolume;

	private static final int RECORD_NO = 0; // 不在录音
	private static final int RECORD_ING = 1; // 正在录音
	private static final int RECORD_ED = 2; // 完成录音

	/**
	 * A release at or below this many seconds is discarded with a "too short" toast.
	 */
	private static final int MIN_TIME = 2;// 录音的最短时间（秒）
	/**
	 * At this many seconds the polling thread posts RECORD_NO, which stops the recorder.
	 */
	private static final int MAX_TIME = 60;// 录音的时长（秒）

	// 百度消息推送handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NEW_MESSAGE) {
				com.telreza.bean.Message message = (com.telreza.bean.Message) msg.obj;
				String userID = message.getUser_id();
				// Messages from any other sender are dropped without being shown or saved.
				if (userID.equals(mBuildingEntity.houseId)) {// 消息来自当前楼盘的销售经理
					message.getHead_id();
					MessageEntity entity = new MessageEntity();
					entity.id = call_id;
					entity.name = call_name;
					// Type 0 is the timestamp row that comes before each item; an incoming one is
					// marked isCome 1 and followed by the message row, as the push receivers store them.
					entity.type = 0;
					entity.time = message.getTime_samp()+"";
					entity.isCome = 1;
					adapter.upDateMsg(entity);// 添加到聊天列表
					// Saving under call_id makes the row come back from getMyData when the screen
					// is reopened.
					PushApplication.getInstance().getMessageDB().saveMsg(call_id, entity);// 保存到个人消息库
					// The content row reuses the timestamp row's time so the two stay paired.
					MessageEntity item = new MessageEntity(call_id, call_name, 1, message.getMessage(), "", entity.time, 0, 1);
					adapter.upDateMsg(item);
					PushApplication.getInstance().getMessageDB().saveMsg(call_id, item);

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micromsg_send);
		initStatusStyle(R.color.common_btn_yellow);

		// Views must be bound before setListener and initData, which both use them.
		findViewById();
		setListener();
		// initData may call finish() on a missing extra, but onCreate still goes on to init and
		// registration.
		initData();
		init();// 语音功能

		ExitApplication.getInstance().addMicroMsg(this);
	}

	/**
	 * Private no-argument helper that binds every view field; it does not override the Activity
	 * method of the same name.
	 */
	private void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tv_main_title_bar);
		listView = (ListView) findViewById(R.id.listview);
		mRecord = (Button) findViewById(R.id.voice_record_btn);
		mRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
		mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		mRecordTime = (TextView) findViewById(R.id.voice_record_time);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
		// 聊天内容
		mContent = (EditText) findViewById(R.id.et_msg_keyword);
		// 添加按钮
		ImageButton mAdd = (ImageButton) findViewById(R.id.btn_add);
		// Same action as onAddClick: opens the picture source popup.
		mAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPictureDlg(v);
			}
		});
	}

	@SuppressLint("NewApi")
	private void initData() {
		mBuildingEntity = new BuildingEntity();
		String salerId = getIntent().getStringExtra("houseId");
		// Without a houseId extra there is no one to chat with, so the screen closes at once.
		if (null == salerId || salerId.isEmpty())
		{
			T.showLong(this, "未找到楼盘销售经理");
			finish();
			return;
		}
		BuildingDb myCustomerDb = new BuildingDb(this);
		myCustomerDb.open();
		// The extra uses underscores and the building tables are queried with dashes, e.g. "a_b"
		// becomes "a-b".
		Cursor cursor = myCustomerDb.fetchDataByHouseId(salerId.replace("_", "-"));
		// With no matching row the empty entity made above is kept, so later fields read defaults.
		if(cursor != null && cursor.moveToNext())
		{
			mBuildingEntity = myCustomerDb.convertCursor2CustomerEntity(cursor);
		}
		myCustomerDb.close();
		
		mBuildingDetailEntity = new BuildingDetailEntity();
		BuildingDetailDb myCustomerDetailDb = new BuildingDetailDb(this);
		myCustomerDetailDb.open();
		Cursor cursor2 = myCustomerDetailDb.fetchDataByHouseId(salerId.replace("_", "-"));
		if(cursor2 != null && cursor2.moveToNext())
		{
			mBuildingDetailEntity = myCustomerDetailDb.convertCursor2CustomerEntity(cursor2, false);
		}
		myCustomerDetailDb.close();
		
		if(mBuildingEntity.bOnline)
		{
			tvTitle.setText("销售经理(在线)");
		}
		else
		{
			tvTitle.setText("销售经理(离线)");
		}
		if (mBuildingEntity.houseId != null)
		{
			// Back to the underscore form; call_id stays null when the building has no houseId.
			call_id = mBuildingEntity.houseId.replace("-", "_");
		}
		if (mBuildingEntity.houseName != null)
		{
			call_name = mBuildingEntity.houseName + "经理";
		}
		String premisesId = getIntent().getStringExtra("premisesId");
		// A premisesId extra overrides the receiver and always marks the manager as online.
		if(null != premisesId && !premisesId.isEmpty())
		{
			call_id = premisesId;
			tvTitle.setText("销售经理(在线)");
		}
		// getMyData runs here, after call_id is settled, because it loads messages by call_id and
		// sets msgList.
		adapter = new MessageAdapter(this,
				mBuildingDetailEntity.manager_icon, getMyData());
		listView.setAdapter(adapter);
		// Anchors the list at the bottom so the newest rows stay in view.
		listView.setStackFromBottom(true);
	}
	/**
	 * 拨打业务员电话
	 * @param view
	 */
	public void onTelClick(View view) {
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		String phonetoStr = "tel:" + mBuildingDetailEntity.managerPhone;
		Uri uri = Uri.parse(phonetoStr);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}
	
	private void setListener() {
		// 按住说话
		mRecord.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					// Repeated DOWN events while already recording are ignored.
					if (mRecord_State != RECORD_ING) {
						// 光动画
						startRecordLightAnimation();
						mRecord_State = RECORD_ING;
						// File name joins "Sounds_" with a formatted current time and the .amr
						// extension.
						mRecordPath = F.RECORD_PATH
								+ "Sounds_"
								+ TimeUtil.getTime2(System.currentTimeMillis())
								+ ".amr";
						mRecordUtil = new RecordUtil(mRecordPath);
						try {
							mRecordUtil.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Polling thread: every 200 ms it adds 0.2 s, samples the amplitude and
						// posts RECORD_ING so mRecordHandler redraws on the main thread; it ends
						// once the state leaves RECORD_ING.
						new Thread(new Runnable() {
							public void run() {
								mRecord_Time = 0;
								while (mRecord_State == RECORD_ING) {
									if (mRecord_Time >= MAX_TIME) {
										mRecordHandler
												.sendEmptyMessage(RECORD_NO);
									} else {
										try {
											Thread.sleep(200);
											mRecord_Time += 0.2;
											// Rechecked after the sleep so no amplitude is read
											// once a release has already stopped the recorder.
											if (mRecord_State == RECORD_ING) {
												mRecord_Volume = mRecordUtil
														.getAmplitude();
												mRecordHandler
														.sendEmptyMessage(RECORD_ING);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}).start();
					}
					break;
				case MotionEvent.ACTION_UP:// 松开
					if (mRecord_State == RECORD_ING) {
						// 光动画
						stopRecordLightAnimation();
						mRecord_State = RECORD_ED;
						try {
							mRecordUtil.stop();
							mRecord_Volume = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A hold of about two seconds or less, roughly ten ticks, resets the UI
						// and sends nothing.
						if (mRecord_Time <= MIN_TIME) {
							Toast.makeText(MicroMsgSendActivity.this, "录音时间过短",
									Toast.LENGTH_SHORT).show();
							// 还原初始状态
							mRecord_State = RECORD_NO;
							mRecord_Time = 0f;
							mRecordTime.setText("0″");
							mRecordProgressBar.setProgress(0);
							ViewGroup.LayoutParams params = mRecordVolume
									.getLayoutParams();
							params.height = 0;
							mRecordVolume.setLayoutParams(params);
						} else {
							// onVoiceClick sees the add button hidden in voice mode, so it
							// switches the bar back to text input.
							mRecordLayout.setVisibility(View.GONE);
							mRecord.setVisibility(View.GONE);
							onVoiceClick(mRecord);
							// 录音放到聊天列表
							long time = System.currentTimeMillis();
							MessageEntity timeEntity = new MessageEntity();
							timeEntity.id = call_id;
							timeEntity.name = call_name;
							timeEntity.type = 0;
							timeEntity.time = time+"";
							timeEntity.isCome = 0;
							msgList.add(timeEntity);
							PushApplication.getInstance().getMessageDB().saveMsg(call_id, timeEntity);
							
							MessageEntity recordEntity = new MessageEntity();
							recordEntity.id = call_id;
							recordEntity.name = call_name;
							recordEntity.type = 6;// 录音
							// Whole seconds, truncated, e.g. 7.8 s shows as "7″".
							recordEntity.value = (int) mRecord_Time+ "″";
							recordEntity.path = mRecordPath;
							recordEntity.time = time+"";
							recordEntity.isCome = 0;
							msgList.add(recordEntity);
							// The task uploads the .amr file at recordEntity.path.
							SendMsgAsyncTask task = new SendMsgAsyncTask(
									MicroMsgSendActivity.this, recordEntity);
							task.execute();
							MessageAdapter adapter = new MessageAdapter(
									MicroMsgSendActivity.this,
									mBuildingDetailEntity.manager_icon, msgList);
							listView.setAdapter(adapter);
							listView.setStackFromBottom(true);
							PushApplication.getInstance().getMessageDB().saveMsg(call_id, recordEntity);
						}
					}
					break;
				}
				// Returning false leaves the touch to the button's own handling as well.
				return false;
			}
		});
	}

	/**
	 * Message 0, 1 or 2 starts the matching light only while still recording, so delayed starts
	 * that land after a release do nothing; message 3 clears every light that was started.
	 */
	Handler mRecordLightHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_1.setVisibility(View.VISIBLE);
					mRecordLight_1_Animation = AnimationUtils.loadAnimation(
							MicroMsgSendActivity.this, R.anim.voice_anim);
					mRecordLight_1.setAnimation(mRecordLight_1_Animation);
					mRecordLight_1_Animation.startNow();
				}
				break;
			case 1:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_2.setVisibility(View.VISIBLE);
					mRecordLight_2_Animation = AnimationUtils.loadAnimation(
							MicroMsgSendActivity.this, R.anim.voice_anim);
					mRecordLight_2.setAnimation(mRecordLight_2_Animation);
					mRecordLight_2_Animation.startNow();
				}
				break;
			case 2:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_3.setVisibility(View.VISIBLE);
					mRecordLight_3_Animation = AnimationUtils.loadAnimation(
							MicroMsgSendActivity.this, R.anim.voice_anim);
					mRecordLight_3.setAnimation(mRecordLight_3_Animation);
					mRecordLight_3_Animation.startNow();
				}
				break;
			case 3:
				// A light whose delayed start never ran has no animation to cancel.
				if (mRecordLight_1_Animation != null) {
					mRecordLight_1.clearAnimation();
					mRecordLight_1_Animation.cancel();
					mRecordLight_1.setVisibility(View.GONE);
				}
				if (mRecordLight_2_Animation != null) {
					mRecordLight_2.clearAnimation();
					mRecordLight_2_Animation.cancel();
					mRecordLight_2.setVisibility(View.GONE);
				}
				if (mRecordLight_3_Animation != null) {
					mRecordLight_3.clearAnimation();
					mRecordLight_3_Animation.cancel();
					mRecordLight_3.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	// 录音中的handler
	Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECORD_NO:
				// Time-limit stop: same teardown as a release. The step that adds the recording to
				// the chat is only in the release branch of setListener.
				if (mRecord_State == RECORD_ING) {
					// 光动画
					stopRecordLightAnimation();
					mRecord_State = RECORD_ED;
					try {
						mRecordUtil.stop();
						mRecord_Volume = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					mRecordLayout.setVisibility(View.GONE);
					mRecord.setVisibility(View.GONE);
				}
				break;
			case RECORD_ING:
				// The progress bar and the seconds label both show truncated whole seconds.
				mRecordProgressBar.setProgress((int) mRecord_Time);
				mRecordTime.setText((int) mRecord_Time + "″");
				ViewGroup.LayoutParams params = mRecordVolume
						.getLayoutParams();
				// Amplitude buckets set the bar height in steps of mMINVolume, e.g. 1000 falls in
				// 800–1600 and gives 4 × mMINVolume. A value exactly on a boundary, such as 400,
				// matches no branch and keeps the previous height.
				if (mRecord_Volume > 200 && mRecord_Volume < 400) {
					params.height = mMINVolume * 2;
				} else if (mRecord_Volume > 400 && mRecord_Volume < 800) {
					params.height = mMINVolume * 3;
				} else if (mRecord_Volume > 800 && mRecord_Volume < 1600) {
					params.height = mMINVolume * 4;
				} else if (mRecord_Volume > 1600 && mRecord_Volume < 3200) {
					params.height = mMINVolume * 5;
				} else if (mRecord_Volume > 3200 && mRecord_Volume < 5000) {
					params.height = mMINVolume * 6;
				} else if (mRecord_Volume > 5000 && mRecord_Volume < 7000) {
					params.height = mMINVolume * 7;
				} else if (mRecord_Volume > 7000 && mRecord_Volume < 10000) {
					params.height = mMINVolume * 8;
				} else if (mRecord_Volume > 10000 && mRecord_Volume < 14000) {
					params.height = mMINVolume * 9;
				} else if (mRecord_Volume > 14000 && mRecord_Volume < 17000) {
					params.height = mMINVolume * 10;
				} else if (mRecord_Volume > 17000 && mRecord_Volume < 20000) {
					params.height = mMINVolume * 11;
				} else if (mRecord_Volume > 20000 && mRecord_Volume < 24000) {
					params.height = mMINVolume * 12;
				} else if (mRecord_Volume > 24000 && mRecord_Volume < 28000) {
					params.height = mMINVolume * 13;
				} else if (mRecord_Volume > 28000) {
					params.height = mMAXVolume;
				} else if (mRecord_Volume < 200) {
					params.height = mMINVolume;
				}
				mRecordVolume.setLayoutParams(params);
				break;
			}

		};
	};

	private void init() {
		// dp to pixels for the current screen, truncated by the cast, e.g. at density 2.0 this
		// gives 9 px and the cap 130 px.
		mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f,
                getResources().getDisplayMetrics());
        mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f,
                getResources().getDisplayMetrics());
	}

	/**
	 * 加号
	 * @param view
	 */
	public void onAddClick(View view) {
		showPictureDlg(view);
	}

	/**
	 * 语音
	 * @param view
	 */
	public void onVoiceClick(View view) {
		// Uses the add button's visibility as the mode flag: visible means text mode, so this
		// swaps to the voice panel, and the reverse.
		ImageButton mAdd = (ImageButton) findViewById(R.id.btn_add);
		if (mAdd.getVisibility() == View.VISIBLE) {
			mAdd.setVisibility(View.INVISIBLE);
			mContent.setVisibility(View.INVISIBLE);

			findViewById(R.id.layout_voice).setVisibility(View.VISIBLE);
			mRecord.setVisibility(View.VISIBLE);
		} else {
			mAdd.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.VISIBLE);

			findViewById(R.id.layout_voice).setVisibility(View.INVISIBLE);
			mRecord.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 发送信息
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onSendClick(View view) {
		// Empty input only shows a toast; nothing is listed, saved or sent.
		if (mContent.getText().toString().isEmpty()) {
			T.showShort(this, "输入为空");
		} else {
			// 将发送的信息放到聊天列表
			long time = System.currentTimeMillis();
			MessageEntity timeEntity = new MessageEntity();
			timeEntity.id = call_id;
			timeEntity.name = call_name;
			timeEntity.type = 0;
			// Unlike the other paths, this timestamp row also stores the time in value and "0" in
			// path.
			timeEntity.value = time + "";
			timeEntity.path = "0";
			timeEntity.time = timeEntity.value;
			msgList.add(timeEntity);
			PushApplication.getInstance().getMessageDB().saveMsg(call_id, timeEntity);
			MessageEntity msg = new MessageEntity();
			msg.id = call_id;
			msg.name = call_name;
			msg.type = 4; // 普通文本
			msg.value = mContent.getText().toString();
			msg.time = time +"";
			msg.isCome = 0;
			msgList.add(msg);
			SendMsgAsyncTask task = new SendMsgAsyncTask(this, msg);
			task.execute();
			MessageAdapter adapter = new MessageAdapter(this,
						mBuildingDetailEntity.manager_icon, msgList);
			listView.setAdapter(adapter);
			listView.setStackFromBottom(true);
			
			// The text row is saved after the task starts; the task reads msg.value, which is set
			// before this.
			PushApplication.getInstance().getMessageDB().saveMsg(call_id, msg);
			
			// Cleared last, because msg.value was already copied from the field above.
			mContent.setText("");
		}
	}

	public void onRightSettingButton(View view) {
		// Opens the tab screen and closes this one, so back does not return here.
		startActivity(new Intent(MicroMsgSendActivity.this,
				MicroMsgTabActivity.class));
		finish();
	}

	public void onLeftButton(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen; the key still goes on to the superclass.
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private List<MessageEntity> getMyData() {
		MessageDB mMsgDb = PushApplication.getInstance()
				.getMessageDB();
		// Passes call_id and 10 to getMsg; the result becomes msgList, which later sends append
		// to.
		msgList = mMsgDb.getMsg(call_id, 10);
		return msgList;
	}

	/**
	 * 选择照片弹出框
	 * 
	 * @param parent
	 */
	@SuppressWarnings("deprecation")
	public void showPictureDlg(View parent) {
		// The list background turns grey while the popup is open; each button sets it back to
		// white before dismissing.
		setBackgroundGrey();
		// 获取屏幕 宽、高用
		int height = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽
		int weight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高
		final PopupWindow pw;
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pirctrueView = layoutInflater.inflate(R.layout.pop_take_pic, null,
				false);
		// Popup is 40 px narrower than the screen, e.g. 1040 px on a 1080 px wide display, and
		// focusable.
		pw = new PopupWindow(pirctrueView, height - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		Button btnTakePic = (Button) pirctrueView.findViewById(R.id.BtnTakePic);
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CameraAndAlbum.GetCamera(MicroMsgSendActivity.this, false);
				setBackgroundWhite();
				pw.dismiss();
			}
		});

		Button btnAlbum = (Button) pirctrueView.findViewById(R.id.BtnAlbum);
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CameraAndAlbum.GetAlbum(MicroMsgSendActivity.this);
				setBackgroundWhite();
				pw.dismiss();
			}
		});
		Button btnCancel = (Button) pirctrueView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setBackgroundWhite();
				pw.dismiss();
			}
		});

		// Shown a sixth of the screen height below the top, centred horizontally.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, weight / 6);
	}

	/**
	 * 用户添加图像成功后，取得图片地址，上传服务器，并显示于聊天列表
	 * （1相机拍照 2本地相册 3二进制流裁切）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and super is not called for them.
		if (resultCode != RESULT_CANCELED) {
			String jpgPath = null;
			// 相机拍照
			if (requestCode == 1) {
				// Camera results, request code 1, read the picture path cached in the
				// "push_msg_sp" preferences.
				SharePreferenceUtil util = new SharePreferenceUtil(this, "push_msg_sp");
				jpgPath = util.getPictureCachePath();
			}

			// 本地相册
			if (requestCode == 2) {
				// Album results, request code 2, with no data return before anything is added.
				if (data == null) {
					return;
				}
				jpgPath = CameraAndAlbum.getRealPath(data.getData(), this);
			}
			// 图片放到聊天列表
			long time = System.currentTimeMillis();
			MessageEntity timeEntity = new MessageEntity();
			timeEntity.id = call_id;
			timeEntity.name = call_name;
			timeEntity.type = 0;
			timeEntity.time =  time + "";
			timeEntity.isCome = 0;
			msgList.add(timeEntity);
			PushApplication.getInstance().getMessageDB().saveMsg(call_id, timeEntity);
			
			MessageEntity msg = new MessageEntity();
			msg.id = call_id;
			msg.name = call_name;
			msg.type = 5;// 图片
			msg.value = "";
			msg.path = jpgPath;
			msg.time = time + "";
			msg.isCome = 0;
			msgList.add(msg);
			MessageAdapter adapter = new MessageAdapter(this,
					mBuildingDetailEntity.manager_icon, msgList);
			listView.setAdapter(adapter);
			listView.setStackFromBottom(true);
			// The task uploads the picture file at msg.path.
			SendMsgAsyncTask task = new SendMsgAsyncTask(this, msg);
			task.execute();
			PushApplication.getInstance().getMessageDB()
					.saveMsg(call_id, msg);
			// （3二进制流裁切）
			if (requestCode == 3) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = (Bitmap) bundle.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
					jpgPath = data.getStringExtra("JpgPath");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startRecordLightAnimation() {
		// The three lights start at 0, 1 and 2 seconds after the press.
		mRecordLightHandler.sendEmptyMessageDelayed(0, 0L);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1 * 1000L);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2 * 1000L);
	}

	private void stopRecordLightAnimation() {
		// Delayed start messages already queued still arrive, but they check the recording state
		// first.
		mRecordLightHandler.sendEmptyMessage(3);
	}

	private void setBackgroundGrey() {
		findViewById(R.id.lv).setBackgroundColor(
				getResources().getColor(R.color.grey_add2));
	}

	@SuppressLint("NewApi")
	private void setBackgroundWhite() {
		findViewById(R.id.lv).setBackgroundColor(
				getResources().getColor(R.color.white));
	}

	// 异步发送消息
	private class SendMsgAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		MessageEntity message;

		public SendMsgAsyncTask(Context context, MessageEntity msg) {
			mContext = context;
			message = msg;
			// A null message becomes an empty entity, which is sent with neither content nor file.
			if (message == null) {
				message = new MessageEntity();
			}
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("sendSalesMessage");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("sender", PushApplication.getInstance().getSpUtil().getId());
			// Without a receiver nothing is posted, and onPostExecute logs a connection failure.
			if (call_id == null) {
				return null;
			}
			// The server gets the dash form, e.g. "a_b" becomes "a-b".
			parameterMap.put("receiver", call_id.replace("_", "-"));
			if (message.type == 4)// 文本消息
			{
				parameterMap.put("content", message.value);
			}
			requestData.setParameterMap(parameterMap);
			List<File> listFiles = new ArrayList<File>();
			// Types 6 (voice) and 5 (picture) attach the file only if it exists; otherwise the
			// request goes without it.
			if (message.type == 6 || message.type == 5)// 语音、图片
			{
				try {
					File iconFile = new File(message.path);
					if (iconFile.exists()) {
						listFiles.add(iconFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ResponseData responseData = null;
			// Any exception during the post leaves responseData null.
			try {
				responseData = Send2Web
						.httpPostFile(HttpUtils.SERVER_PATH, requestData, listFiles);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		// 请求完服务器回调
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);

			// Null covers both a missing receiver and a failed post; otherwise the server's
			// success flag picks which message is logged.
			if (result == null) {
				L.e("连接服务器失败");
			} else {
				if (result.isSuccess()) {
					L.i("发送消息成功");
				} else {
					L.e(result.getFMessage());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService is told of each resume and pause so the page is tracked.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onBind(String method, int errorCode, String content) {

	}

	@Override
	public void onMessage(com.telreza.bean.Message message) {
		// The callback only forwards the message; handler filters it by sender and updates the
		// list.
		Message msg = handler.obtainMessage(NEW_MESSAGE);
		msg.obj = message;
		handler.sendMessage(msg);

	}

	@Override
	public void onNotify(String title, String content) {
	}

	@Override
	public void onNetChange(boolean enable) {
		// Only a lost connection is reported; reconnecting shows nothing.
		if (!enable) {
			T.showShort(this, "网络连接已断开");
		}
	}

	@Override
	public void onNewFriend(User u) {

	}
}
