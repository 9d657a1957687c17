package com.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.amap.api.maps.TextureMapView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.cybeRel.lxWiFiUtil;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxDialog;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback  {

	private lgPro mPro = lxSigPro.getLogicInstance();								//模块基蕾 中的单例
	public final lxSMRule mRule = new lxSMRule();

	private boolean isShowDefBg=false;

	private TextureMapView gdMapView;												//高德地图控件
	private FrameLayout mMapView;
	private lgXxhView mPlyView;														//播流视图
	private FrameLayout HraeView;//进度显示视图
	private TextView GpsTx;
	private int Pix;
	private Bitmap mBitmap;
	private lxGesture mGesture;
	private PlyaViedo mp4;
	private String voicepath = "";
	private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
	private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
	private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();
	private boolean isFirstlow = true;
	private final MyHandler mHandler = new MyHandler(this);

	private static boolean isFirstLoadAPP=true;

	private Handler Errhandler;

	private enum PlayMapMode {
		Play,
		Map
	}

	public boolean getDebugIsVisb(Context activity) {
		try {
			SharedPreferences HSPData= activity.getSharedPreferences("eDebugKey",0);
			return HSPData.getBoolean("isVisit", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private VoicePlayerUtil VPlayer=VoicePlayerUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_stplay);
		new Createthread().start();
		onFindView();

		mMapUtil.onCreate(getApplicationContext(), savedInstanceState, mMapView, gdMapView, minScreenSize);


		Log.d("ActStPlay", "oncreate-actstplay" );
		mPlyView.EnableTouches = true;//首次创建enable 板控
		mFlyLogRecInFo.clean();
		mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());

		onSetLayout();
		initLgLib();

		onSetGdMapType(false);
		onSetPlayMapMode(PlayMapMode.Play,true);
		cybeRel.lgShowMsg(this, getString(R.string.set_tip_KeepSafe));
		voicepath=getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/voice2.m4a";
	}

	/** 录制设置变化时同步到模块 */
	private void setRecVoice() {
		if (RecSet != cybeRel.getDataInLocal(this, "eRecKey", 1)) {
			// Re-reads the "eRecKey" setting (default 1) only when it differs from the cached
			// RecSet, so repeated onResume calls do not rewrite the module fields unless the
			// setting changed.
			int rec = RecSet = cybeRel.getDataInLocal(this, "eRecKey", 1);
			mPro.AStCapture = rec == 1 ? 1 : 0;
			// With recording on (1), capture becomes 1 and record type 2; any other stored value
			// sets both to 0.
			mPro.AStRecType = RecSet == 1 ? 2 : 0;
			if (RecSet == 1) {
				mPro.setCptEmpty(false);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMapUtil.onStart();
	}

	/**Activity切到前台*/
	@Override
	protected void onResume() {
		mMapUtil.onResume();
		VPlayer.onResume();
		InitSPData();
		initLgLib();

		if (mWifiUtil!=null) {
			mWifiUtil.onResume();
		}

		// Callbacks are attached here and cleared in onPause, so the rule and module only call
		// back while this activity is in the foreground.
		mRule.cmdCbk= mSMRuleCmk;
		mPro.Interface=this;
		mPro.DecodeType=0;
		// The progress view shows only in control mode 2 while in play mode.
		boolean showPager=CtrlSet==2&&onCheckPlayAndMapMode(PlayMapMode.Play);
		HraeView.setVisibility(showPager?View.VISIBLE:View.GONE);
		GpsTx.setVisibility((CapSet== 1?View.VISIBLE:View.GONE));

		Log.d("ActStPlay","---onResume---: "+mPro.StState()+"    "+mPro.CntState());
		// Opens the stream when the connection state is 5 or the stream state is not 2, and resets
		// the view scale so the new stream starts unzoomed.
		if(mPro.CntState()== 5||mPro.StState() != 2){
			int Stop = mPro.StPlay(-1);
			mPlyView.setDefScale();
			Log.d("ActStPlay", "onResume打开流: "+ Stop);
		}
		isShowDefBg = true;
		isFirstlow = true;
		Log.d("ActStPlay", "onResume: "+((mPro.CntState()!=5 || mPro.StState() != 2)));
		// This test differs from the one above: it posts 4098 unless the connection state is 5 and
		// the stream state is 2.
		if(mPro.CntState()!=5 || mPro.StState() != 2){
			mHandler.sendEmptyMessage(4098);
		}


		Errwarn();
		createCmdThread();
		startMThread();
		super.onResume();
	}


	/**Activity切到后台*/
	@Override
	protected void onPause() {


		Log.d("ActStPlay", "onPause:1111 ");
		mMapUtil.onPause();
		VPlayer.onPause();

		mRule.cmdCbk=null;
		if (mWifiUtil!=null) {
			mWifiUtil.onPause();
		}

		// Detaching the interface before super.onPause stops module callbacks from reaching a
		// paused activity.
		mPro.Interface=null;

		super.onPause();

	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapUtil.onLowMemory();
	}

	@Override
	protected void onStop() {
		Log.d("ActStPlay", "onPause-onStop:1111 ");

		// A recording still running is stopped before the map and the threads are shut down.
		if(mPlyView.getRecState()!=0){
			mPlyView.stopRecord();
		}

		mMapUtil.onStop();
		cybeRel.lgMsgCancel();
		// Drops every pending message, including the 4098 posted in onResume, so no handler work
		// runs after the activity stops.
		mHandler.removeCallbacksAndMessages(null);
		// Errhandler is assumed to be set by Errwarn in onResume, which always runs before onStop.
		Errhandler.removeCallbacksAndMessages(null);
		destroyCmdThread();
		stopMThread();
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		mMapUtil.onDestroy();
		VPlayer.onDestroy();
		if (mWifiUtil!=null) {
			Log.d("ActStPlay", "ONDestoy--");
			mWifiUtil.onDestroy();
		}
		if(mPro!=null)mPro.StStop();

		mPlyView.onfinish();
		// The bitmap is recycled once and the field nulled, so later code cannot use the recycled
		// bitmap.
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap=null;
		}
		if(mGesture!=null) mGesture.Destroy();
		mp4=null;
		System.gc();
		super.onDestroy();
	}

	private void getPixNewStau(){
		Pix = cybeRel.getDataInLocal(this, "eRSKey", 1440);//默认1440
	}

	/**
	 * Only RecSet is explicitly initialised; 0 makes the first setRecVoice call differ from the
	 * default 1 and push the setting to the module.
	 */
	private int CtrlSet,CapSet, RecSet = 0;//控制模式 、 GPS捕获 、 视频录制
	/**
	 * 初始化设置信息
	 */
	private void InitSPData() {

		CapSet = cybeRel.getDataInLocal(this, "eCapKey", 1);//默认GPS
		CtrlSet = cybeRel.getDataInLocal(this, "eCtrlKey", 1);//默认Mode1

		getPixNewStau();
		isFirstLoadAPP = cybeRel.getDataInLocal(this, "eISFIRSTKey",true);//默认第一次启动

		Log.d("ActStPlay", "InitSPData22: "+isFirstLoadAPP);
		Log.d("ActStPlay", "InitSPData:  CtrlSet:"+CtrlSet+"   RecSet:"+RecSet+"    CapSet:"+CapSet);
		setRecVoice();
	}

}
