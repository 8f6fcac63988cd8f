/*
 * Wraps one private SharedPreferences file with typed getters and setters for app settings, user
 * and push identifiers, location tags, timestamps and cached paths. Each instance opens its file
 * once in the constructor and keeps a single Editor. Every setter puts its values and commits at
 * once, so a value is on disk before the setter returns, and a later getter sees it, even on
 * another instance of the same file. Getters never write, and they return a fixed default when a
 * key was never set.
 */
package com.telreza.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息类
 */
public class SharePreferenceUtil {
	/**
	 * These key constants are public so other code can name the same entries; the other keys are
	 * string literals inside each method.
	 */
	public static final String MESSAGE_NOTIFY_KEY = "message_notify";
	public static final String MESSAGE_SOUND_KEY = "message_sound";
	public static final String PULLREFRESH_SOUND_KEY = "pullrefresh_sound";
	public static final String SHOW_HEAD_KEY = "show_head";
	public static final String DOWNLOAD_ID_FILE = "download_id_sp";
	
	private SharedPreferences sp;
	/**
	 * One Editor is reused by all setters of this instance; since each setter commits right away,
	 * no edits pile up between calls.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String content) {
		// content is the preferences file name, so instances built with different names keep
		// separate values.
		sp = context.getSharedPreferences(content, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public SharePreferenceUtil(Context context) {
		// Without a name the file is push_msg_sp, which every instance built this way shares.
		sp = context.getSharedPreferences("push_msg_sp", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	public void setAppId(String appid) {
		editor.putString("appid", appid);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();
	}

	public String getAppId() {
		return sp.getString("appid", "");
	}

	public void setUserId(String userId) {
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getUserId() {
		return sp.getString("userId", "");
	}

	public void setChannelId(String ChannelId) {
		editor.putString("channelId", ChannelId);
		editor.commit();
	}

	public String getChannelId() {
		return sp.getString("channelId", "");
	}
	
	//用户id in our app
	public void setId(String id) {
		editor.putString("id", id);
		editor.commit();
	}
	
	public String getId(){
		return sp.getString("id", "");
	}
	
	//用户id in getui
	public void setClientId(String userId) {
		editor.putString("clientId", userId);
		editor.commit();
	}
	
	public String getClientId(){
		return sp.getString("clientId", "");
	}
	
	public void setIsForcedLogout(boolean bForcedLogout){
		editor.putBoolean("bForcedLogout", bForcedLogout);
		editor.commit();
	}
	
	public boolean getIsForcedLogout(){
		return sp.getBoolean("bForcedLogout", false);
	}
	
	public void setNick(String nick) {
		editor.putString("nick", nick);
		editor.commit();
	}

	public String getNick() {
		return sp.getString("nick", "");
	}
	
	public int getHeadIcon() {
		// 0x00, that is 0, is returned when no head icon was ever stored.
		return sp.getInt("headIcon", 0x00);
	}

	public void setHeadIcon(int icon) {
		editor.putInt("headIcon", icon);
		editor.commit();
	}
	
	public void setTag(String tag) {
		editor.putString("tag", tag);
		editor.commit();
	}

	public String getTag() {
		return sp.getString("tag", "");
	}
	
	
	
	/**
	 * 获取聊天频道消息提醒是否开启
	 */
	public boolean getMsgNotify() {
		// The notify, sound, pull-refresh sound and show-head toggles all default to true, so they
		// read as on until a setter stores false.
		return sp.getBoolean(MESSAGE_NOTIFY_KEY, true);//默认为true
	}
	
	/**
	 * 设置频道消息提醒
	 * @param isChecked 是否接收消息提醒
	 */
	public void setMsgNotify(boolean isChecked) {
		editor.putBoolean(MESSAGE_NOTIFY_KEY, isChecked);
		editor.commit();
	}
	
	/**
	 * 获取聊天频道消息声音是否开启
	 */
	public boolean getMsgSound() {
		return sp.getBoolean(MESSAGE_SOUND_KEY, true);//默认为true
	}
	
	/**
	 * 设置聊天频道消息声音提醒
	 * @param isChecked 是否接收消息声音提醒
	 */
	public void setMsgSound(boolean isChecked) {
		editor.putBoolean(MESSAGE_SOUND_KEY, isChecked);
		editor.commit();
	}
	
	/**
	 * 获取下啦刷新时的音效
	 */
	public boolean getPullRefreshSound() {
		return sp.getBoolean(PULLREFRESH_SOUND_KEY, true);//默认为true
	}
	
	/**
	 * 设置下啦刷新时的音效
	 * @param isChecked 是否开启下拉刷新音效
	 */
	public void setPullRefreshSound(boolean isChecked) {
		editor.putBoolean(PULLREFRESH_SOUND_KEY, isChecked);
		editor.commit();
	}
	
	/**
	 * 获取中介是否显示头衔
	 */
	public boolean getShowHead() {
		return sp.getBoolean(SHOW_HEAD_KEY, true);//默认为true
	}
	
	/**
	 * 设置中介是否显示头衔
	 * @param isChecked 
	 */
	public void setShowHead(boolean isChecked) {
		editor.putBoolean(SHOW_HEAD_KEY, isChecked);
		editor.commit();
	}
	
	public int getFaceEffect(){
		return sp.getInt("face_effects", 3);
	}
	
	public void setFaceEffect(int effect){
		// Values outside 0..11 are stored as 3, the same as the getter's default; for example, 12
		// and -1 both store 3, while 11 is kept.
		if(effect<0 || effect>11)
			effect = 3;
		editor.putInt("face_effects", effect);
		editor.commit();
	}
	
	
	public boolean getPushToggle(){
		// The toggle defaults to off and the window defaults to 00:00 through 24:00, the whole
		// day, until setPushTimeAndToggle stores all three values in one commit.
		return sp.getBoolean("set_time", false);
	}
	
	public String getPushStartTime(){
		return sp.getString("start_time", "00:00");
	}
	
	public String getPushEndTime(){
		return sp.getString("end_time", "24:00");
	}
	
	public void setPushTimeAndToggle(boolean bSetTime, String start_time, String end_time){
		editor.putBoolean("set_time", bSetTime);
		editor.putString("start_time", start_time);
		editor.putString("end_time", end_time);
		editor.commit();
	}
	
	public void setPictureCachePath(String PicPath){
		editor.putString("PicPath", PicPath);
		editor.commit();
	}
	
	public String getPictureCachePath(){
		return sp.getString("PicPath", "");
	}
	
	public void setGuideTag(boolean bShow){
		// Stored under the key bGuideShow2.0, and read back as false when never set.
		editor.putBoolean("bGuideShow2.0", bShow);
		editor.commit();
	}
	
	public boolean getGuideTag(){
		return sp.getBoolean("bGuideShow2.0", false);
	}
	
	//启动页轮播指针
	public void setStartPageIndex(int startPageIndex){		
		editor.putInt("startPageIndex", startPageIndex);
		editor.commit();
	}
	
	public int getStartPageIndex(){
		// The start page index defaults to 1, while the main index below defaults to 0.
		return sp.getInt("startPageIndex", 1);
	}
	
	//主页轮播指针
	public void setMainIndex(int mainIndex){		
		editor.putInt("mainStartIndex", mainIndex);
		editor.commit();
	}
	
	public int getMainIndex(){
		return sp.getInt("mainStartIndex", 0);
	}
	
	//拨打客服电话时间
	public void setTelTime(String phone, long timestamp){
		// The key is built from the phone string, so 12345 becomes 12345_tel_time and each number
		// keeps its own timestamp; SMS times follow the same pattern with _sms_time.
		editor.putLong(phone + "_tel_time", timestamp);
		editor.commit();
	}
	
	public String getTelTime(String phone){
		// A phone that was never recorded reads as 0, and that 0 is still passed to
		// TimeUtil.getTime3 for formatting.
		long timestamp = sp.getLong(phone + "_tel_time", 0);
		return TimeUtil.getTime3(timestamp);
	}
	
	
	//发送短信给客服时间
	public void setSmsTime(String phone, long timestamp){
		editor.putLong(phone + "_sms_time", timestamp);
		editor.commit();
	}
	
	public String getSmsTime(String phone){
		long timestamp = sp.getLong(phone + "_sms_time", 0);
		return TimeUtil.getTime3(timestamp);
	}
	
	/**
	 * 百度定位城市
	 */
	public void setBaiduLocTag(String baiduCity){
		// setBaiduLocTag and setBaiduCityTag write the same baidu_city key, so either setter
		// overwrites what the other stored, and both getters return the same value.
		editor.putString("baidu_city", baiduCity);
		editor.commit();
	}
	
	public String getBaiduLocTag(){
		return sp.getString("baidu_city", "");
	}
	
	
	/**
	 * 记录最后一次gps的坐标
	 */
	public void setBaiduGpsTag(double lastLat,double lastLng){
		// Latitude and longitude are joined as text with a colon, so 39.9 and 116.4 become
		// 39.9:116.4; a reader must split on the colon.
		editor.putString("baidu_gps", String.valueOf(lastLat)+":"+String.valueOf(lastLng));
		editor.commit();
	}
	
	public String getBaiduGpsTag(){
		return sp.getString("baidu_gps", "");
	}
	
	
	/**
	 * 记录当前用户手动选择的城市标签
	 */
	public void setSelectedCityTag(String selectCity){
		editor.putString("select_city", selectCity);
		editor.commit();
	}
	
	public String getSelectedCityTag(){
		return sp.getString("select_city", "");
	}
	
	/**
	 * 记录百度定位的城市
	 */
	public void setBaiduCityTag(String baiduCity){
		editor.putString("baidu_city", baiduCity);
		editor.commit();
	}
	
	public String getBaiduCityTag(){
		return sp.getString("baidu_city", "");
	}
	
	/**
	 * 设置用户电话
	 * @param userPhone
	 */
	public void setUserPhone(String userPhone){
		editor.putString("user_phone", userPhone);
		editor.commit();
	}
	
	public String getUserPhone(){
		return sp.getString("user_phone", "");		
	}
	
	public void setUserPwd(String userpwd){
		editor.putString("user_pwd", userpwd);
		editor.commit();
	}
	
	public String getUserPwd(){
		return sp.getString("user_pwd", "");		
	}
	
	/**
	 * 设置百度push消息已更新
	 * @param isUpdated
	 */
	public void setIsBaiduUpdatad(boolean isUpdated){
		editor.putBoolean("IsBaiduUpdated", isUpdated);
		editor.commit();
	}
	
	public boolean getIsBaiduUpdatad(){
		return sp.getBoolean("IsBaiduUpdated", false);
	}
	
	/**
	 * 设置个推push消息已更新
	 * @param isUpdated
	 */
	public void setIsGetuiUpdatad(boolean isUpdated){
		editor.putBoolean("IsGetuiUpdated", isUpdated);
		editor.commit();
	}
	
	
	public boolean getIsGetuiUpdatad(){
		return sp.getBoolean("IsGetuiUpdated", false);
	}
	
	
	/**
	 * 获取并设置楼盘更新时间
	 * @param timeStamp
	 */
	public void setBuildingUpdateTime(long timeStamp){
		editor.putLong("buildingUpdateTime", timeStamp);
		editor.commit();
	}
	
	public String getBuildingUpdateTime(){
		// With no stored value the current time is the default, so the getter formats the present
		// moment rather than a fixed placeholder.
		long timeStamp = sp.getLong("buildingUpdateTime", System.currentTimeMillis());
		return TimeUtil.getTime4(timeStamp);
	}
	
	/**
	 * 设置或返回楼盘列表更新压缩文件的id
	 * @param downloadId
	 */
	public void addBuildingListZipId(long downloadId, String zipPath){
		// Each download id gets its own key, so id 42 maps to downloadId_42 holding the zip path;
		// an unknown id reads as an empty string.
		editor.putString("downloadId_" + downloadId, zipPath);
		editor.commit();
	}
	
	public String getBuildingListZipId(long downloadId){
		return sp.getString("downloadId_" + downloadId, "");
	}
	
	/**
	 * 设置屏幕宽高
	 * @param screenWidth
	 * @param screenHeight
	 */
	public void setScreenWidthHeight(float screenWidth, float screenHeight){
		// Both dimensions are committed together; the getters default to 480 wide and 800 high
		// when nothing was set.
		editor.putFloat("screen_width", screenWidth);
		editor.putFloat("screen_height", screenHeight);
		editor.commit();
	}
	
	public float getScreenWidth(){		
		return sp.getFloat("screen_width", 480);
	}
	
	public float getScreenHeight(){		
		return sp.getFloat("screen_height", 800);
	}
	
	/**
	 * update prompt 
	 * @param bPrompt
	 */
	public void setUpdatePrompt(boolean bPrompt){
		editor.putBoolean("update_prompt", bPrompt);
		editor.commit();
	}
	
	public boolean getUpdatePrompt(){
		return sp.getBoolean("update_prompt", false);		
	}

	/**
	 * 意见反馈
	 */	
	public void setFeedbackText(String feedbackText){
		editor.putString("feedback_text", feedbackText);
		editor.commit();
	}
	
	public String getFeedbackText(){
		return sp.getString("feedback_text", "");		
	}
	
	public void setFeedbackVoicePath(String voicePath){
		editor.putString("feedback_voice_path", voicePath);
		editor.commit();
	}
	
	public String getFeedbackVoicePath(){
		return sp.getString("feedback_voice_path", "");		
	}
	
	public void setFeedbackPicturePath(String picturePath){
		editor.putString("feedback_picture_path", picturePath);
		editor.commit();
	}
	
	public String getFeedbackPicturePath(){
		return sp.getString("feedback_picture_path", "");		
	}
	
	public void SetDeletedGetuiLibs(boolean bDeleteGetuiLibs){
		editor.putBoolean("delete_getui_lib", bDeleteGetuiLibs);
		editor.commit();
	}
	
	/**
	 * 获取个推lib删除标志位
	 */
	public boolean GetDeletedGetuiLibs(){
		return sp.getBoolean("delete_getui_lib", false);		
	}
	
	public void setIsShowDmMakeGuide(boolean isShow){
		editor.putBoolean("isShowDmMakeGuide", isShow);
		editor.commit();
	}
	
	// 是否显示dm制作引导页面
	public boolean getIsShowDmMakeGuide(){		
		// This flag defaults to true, so it reads as on until set to false.
		return sp.getBoolean("isShowDmMakeGuide", true);
	}
}
