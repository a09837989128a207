/*
 * Drives a bound equalizer and playback service from one screen: four swipeable media pages with
 * transport and volume buttons, and a second layout with five band sliders, bass and virtualizer
 * dials, a room reverb picker and saved presets. Setup runs in two stages: onCreate wires views
 * and pages, then a pooled background task registers the broadcast receiver, reads preferences,
 * loads presets from the database and binds the service. When onServiceConnected fires, the
 * controls are filled from the service's state and the first layout is picked from the launch
 * action. User input goes straight to mService through the listeners, while mIntentReceiver
 * applies play state and EQ on/off changes. The fields isUser and choose are shared by the slider
 * listener and the preset popup to keep the preset label in step with the band levels.
 */
package com.evbeto.mainpro.equalizer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.build.gate.Regex;
import com.evbeto.mainpro.equalizer.adapter.CmFragmentAdapter;
import com.evbeto.mainpro.equalizer.adapter.presetListAdapter;
import com.evbeto.mainpro.equalizer.db.DBManager;
import com.evbeto.mainpro.equalizer.entity.PresetEqualizer;
import com.evbeto.mainpro.equalizer.util.EqualizerUtils;
import com.evbeto.mainpro.equalizer.util.PrefKeys;
import com.evbeto.mainpro.equalizer.util.RotateAnimation;
import com.evbeto.mainpro.equalizer.util.SystemUtil;
import com.evbeto.mainpro.equalizer.util.ThreadExecutorUtil;
import com.evbeto.mainpro.equalizer.view.ArcProgressView;
import com.evbeto.mainpro.equalizer.view.RotatView;

import java.util.ArrayList;
import java.util.List;

import net.ipod.player.music.iosmusic.R;

@SuppressLint("NewApi")
public class EQActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    private ImageView eq_off_on_btn;
    private RotatView bassRotatView, virtualizerRotatView;
    ArcProgressView bassView, virtualizerView, bassView_bg, virtualizerView_bg;
    /**
     * Set to the activity in onCreate and set back to null in onDestroy.
     */
    public static EQActivity instance = null;
    private EqualizerUtils.ServiceToken mToken;
    /**
     * Last step index of each dial, in twelfths of the level scale: onServiceConnected seeds them
     * from the service level, and the change listeners buzz only when a freshly computed index
     * differs. For example, a bass level of 500 gives 500 / 1000 * 12 = 6.
     */
    int oldBass, oldVirtualizer;
    private SeekBar bar1, bar2, bar3, bar4, bar5;
    private TextView tv1, tv2, tv3, tv4, tv5;
    private TextView volumeTxt, preset_tv, room_tv;
    private TextView titleTxt;
    private ImageView upVolume;
    private ImageView downVolume;
    private ImageView playBtn;
    private View equalizer_layout, audio_layout, main_layout;
    private IEqualizerService mService = null;//声明服务
    Vibrator vb = null;
    private ListView preset_list;
    private ImageButton floatModeBtn;
    private DBManager DbMgr;
    presetListAdapter adapter;
    private PopupWindow roomPopupWindow, presetPopupWindow;
    private boolean mIsVibration = true;
    private String[] presetLevels;
    private List<PresetEqualizer> presetEqualizers;//存放数据库中存储的预置均衡器对象
    private boolean mIsStartEqualizerFromNotificaton = false;
    private boolean mIsStartEqualizerFirst = false;
    /**
     * Public static so it can be read without an instance; initRunnable and
     * onSharedPreferenceChanged keep it in step with the boot-start preference.
     */
    public static boolean mIsAutostart = false;

    private static final int TIME = 1000;//延迟隐藏音量文字动画的时间
    private static final int EQ_LAYOUT_HIDE_TIME = 3000;//延迟隐藏均衡控制布局的时间

    /**
     * Message codes for myHandler: one fades the volume number, the other hides the EQ layout.
     */
    private static final int HIDE_CONTROLER = 1;
    private static final int HIDE_EQ_LAYOUT = 2;

    private ViewPager mViewPager;
    private List<Fragment> fs;
    ImageView[] points;
    TextView[] tvs;
    private MediaFragment mediaFragment;

    /**
     * Starts at -1, meaning no track has been picked yet; play() and the title click treat a
     * negative value as 0. Being static, it outlives the activity, so onServiceConnected
     * bounds-checks it against EQService.mediaLists before using it.
     */
    public static int lastPosition = -1;//正在播放的媒体下标

    /**
     * Created on the UI thread while the activity is constructed, so its messages run on the main
     * looper and may touch views. Callers remove a pending message before posting a new one, so
     * only the latest timer fires.
     */
    @SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE_CONTROLER://隐藏音量文字动画.
                // Runs TIME (1000 ms) after the last volume tap, because each tap removes this
                // message and posts it again.
                Animation a = AnimationUtils.loadAnimation(EQActivity.this, R.anim.volume_tv_dismis);
                volumeTxt.startAnimation(a);
                volumeTxt.setVisibility(View.GONE);
                break;
            case HIDE_EQ_LAYOUT://隐藏EQ控制布局.
            	hideEqLayout();
                break;
            default:
                break;
            }
		};

	};

	/**
	 * Assigned in initRunnable before the change listener is registered, so
	 * onSharedPreferenceChanged always finds it set.
	 */
	SharedPreferences settings;

	/**
	 * Runs on the ThreadExecutorUtil pool so the database query does not hold up onCreate. It
	 * touches only system services, preferences, the database and the service binding.
	 */
	Runnable initRunnable = new Runnable() {
		public void run() {
			// 初始化Vibrator震动效果
			vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//实例化Vibrator
			IntentFilter commandFilter = new IntentFilter(); //实例化IntentFilter
			commandFilter.addAction(SystemUtil.Exit_ACTION);//退出
			commandFilter.addAction(SystemUtil.SOUND_STATE_CHANGE_ACTION);//音效改变
			commandFilter.addAction(SystemUtil.UPDATE_UI_ACTION);//更新UI
			commandFilter.addAction(SystemUtil.MEDIA_COMPLETION);//播放完毕
			commandFilter.addAction(SystemUtil.MEDIA_PLAY);//播放
			commandFilter.addAction(SystemUtil.MEDIA_PAUSE);//暂停
			commandFilter.addAction(SystemUtil.MEDIA_STOP);//停止
			commandFilter.addAction(SystemUtil.INIT_DATA);//初始化数据
			// Registered here and unregistered in onDestroy; all eight actions above are delivered
			// to mIntentReceiver.
			registerReceiver(mIntentReceiver, commandFilter);//注册广播接收

			settings = PreferenceManager.getDefaultSharedPreferences(EQActivity.this);
			settings.registerOnSharedPreferenceChangeListener(EQActivity.this);

			// The cached flags are read once here; later edits arrive through
			// onSharedPreferenceChanged.
			mIsVibration = settings.getBoolean(PrefKeys.ENABLE_VIBRATION, true);//更新震动设置信息
			mIsStartEqualizerFirst = settings.getBoolean(PrefKeys.START_EQUALIZER_FIRST, false);
			mIsStartEqualizerFromNotificaton = settings.getBoolean(PrefKeys.START_EQUALIZER_FROM_NOTIFICATION, false);
            mIsAutostart = settings.getBoolean(PrefKeys.AUTO_START_ON_BOOT, false);

			DbMgr = new DBManager(EQActivity.this);//初始化数据库
	        // Presets must be loaded before binding, because onServiceConnected loops over
	        // presetEqualizers to name the current band setting.
	        presetEqualizers = DbMgr.query();

			// A null token means binding failed, and the screen closes because the controls depend
			// on mService.
			mToken = EqualizerUtils.bindToService(EQActivity.this, osc);//绑定到服务，并且启动
			if (mToken == null) {
		       finish();
			}
		}
	};

	/**
	 * Order matters here. The service is started explicitly so it keeps running after this
	 * activity unbinds. Views are looked up before initData copies tv1..tv5 into tvs.
	 * ThreadExecutorUtil.init() must come before initData, which submits initRunnable through
	 * ThreadExecutorUtil.getInstance().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtil.initSystemBar(this);
		setContentView(R.layout.main_layout);
		Regex.x(this);
		instance = this;

        startService(new Intent(this, EQService.class));//启动服务
        initView();//初始化视图
        ThreadExecutorUtil.init();
        initData();//初始化数据
        if (0 != 0) {
            findViewById(R.id.promotion_icon).setVisibility(View.GONE);
        }
 	}

	/**
	 * Looks up the controls and attaches listeners. Most clicks go to onClick through this
	 * activity, while the dials and sliders get their own listener objects.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initView() {
	    main_layout = findViewById(R.id.main_layout);
		// 音频视图
		audio_layout = findViewById(R.id.audio_layout);
		// 均衡音效视图
		equalizer_layout = findViewById(R.id.equalizer_layout);
        //viewpager
        mViewPager = (ViewPager)findViewById(R.id.contentView);

		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setOnClickListener(this);

		floatModeBtn = (ImageButton) findViewById(R.id.floatModeBtn);
		floatModeBtn.setOnClickListener(this);

		findViewById(R.id.eq_btn).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnLongClickListener(new MyOnLongClickListener());
		findViewById(R.id.back_btn).setOnClickListener(this);

		findViewById(R.id.settings_btn).setOnClickListener(this);

		upVolume = (ImageView) findViewById(R.id.upVolume);
		downVolume = (ImageView) findViewById(R.id.downVolume);
		upVolume.setOnClickListener(this);
		downVolume.setOnClickListener(this);
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

		playBtn = (ImageView) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);

		volumeTxt = (TextView) findViewById(R.id.volumeTxt);

		preset_tv = (TextView) findViewById(R.id.preset_tv);
		preset_tv.setOnClickListener(this);

		room_tv = (TextView) findViewById(R.id.room_tv);
		room_tv.setOnClickListener(this);

		eq_off_on_btn = (ImageView) findViewById(R.id.eq_off_on_btn);
		eq_off_on_btn.setOnClickListener(this);

		bassRotatView = (RotatView)findViewById(R.id.bassRotatView);
		virtualizerRotatView = (RotatView) findViewById(R.id.virtualizerRotatView);

		bassView = (ArcProgressView) findViewById(R.id.bassboot_level);
        bassView_bg = (ArcProgressView) findViewById(R.id.bassboot_level_bg);
		bassView_bg.setImageResource(R.drawable.progress_bar_bg);
        virtualizerView = (ArcProgressView) findViewById(R.id.virtualizer_level);
        virtualizerView_bg = (ArcProgressView) findViewById(R.id.virtualizer_level_bg);
		virtualizerView_bg.setImageResource(R.drawable.progress_bar_bg);

		// Page indicator dots. The array length must equal the page count built in initData,
		// because onPageSelected indexes points with each page index. Dot 0 starts selected to
		// match setCurrentItem(0).
		points = new ImageView[4];
		points[0] = (ImageView) findViewById(R.id.point1);
		points[1] = (ImageView) findViewById(R.id.point2);
		points[2] = (ImageView) findViewById(R.id.point3);
		points[3] = (ImageView) findViewById(R.id.point4);
		points[0].setSelected(true);

		bar1 = (SeekBar) findViewById(R.id.eq_bar1);
		bar2 = (SeekBar) findViewById(R.id.eq_bar2);
		bar3 = (SeekBar) findViewById(R.id.eq_bar3);
		bar4 = (SeekBar) findViewById(R.id.eq_bar4);
		bar5 = (SeekBar) findViewById(R.id.eq_bar5);

		tv1 = (TextView) findViewById(R.id.bar1_bottom_tv);
		tv2 = (TextView) findViewById(R.id.bar2_bottom_tv);
		tv3 = (TextView) findViewById(R.id.bar3_bottom_tv);
		tv4 = (TextView) findViewById(R.id.bar4_bottom_tv);
		tv5 = (TextView) findViewById(R.id.bar5_bottom_tv);

		bassRotatView.setOnChangeListener(new BassRotatChangeListener());
		virtualizerRotatView.setOnChangeListener(new VirtualChangeListener());
		//监听Rotat事件
		bassRotatView.setOnTouchListener(new BassRotatOnTouchListener());//设置触屏事件
		virtualizerRotatView.setOnTouchListener(new VirtualOnTouchListener());

		// Array order fixes the band number, from bar1 as band 0 to bar5 as band 4.
		// MyOnSeekBarChangeListener sends that index to the service and uses it to pick its label
		// in tvs.
		SeekBar[] eq_bars = {bar1, bar2, bar3, bar4, bar5};
		for(int i = 0; i < eq_bars.length; i++) {
			eq_bars[i].setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(i));
			//设置拖动监听
			eq_bars[i].setOnTouchListener(new EqBarOnTouchListener(i));
		}
        findViewById(R.id.promotion_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
	}

	/**
	 * Submits the background setup and then builds the pages. The background task may still be
	 * running when this returns, so nothing here may read presetEqualizers or mService.
	 */
	private void initData() {
		presetLevels = getResources().getStringArray(R.array.preset_level);
        ThreadExecutorUtil.getInstance().execute(initRunnable);//利用线程池实现操作数据库资源，防止阻塞

        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Four pages, in the same order as the dots in points. Every entry must implement
        // IFragment, because MyOnPageChangeListener casts each one.
        fs = new ArrayList<>(4);
        mediaFragment = MediaFragment.getInstance();
        fs.add(mediaFragment);
        fs.add(MediaPlayFragment.getInstance());
        fs.add(MediaLyricFragment.getInstance());
        fs.add(VisualizerFragment.getInstance());
        CmFragmentAdapter pagerAdapter = new CmFragmentAdapter(getSupportFragmentManager(), fs);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);

        // Label order matches the bar order in initView, so tvs[n] shows band n.
        tvs = new TextView[]{tv1,tv2,tv3,tv4,tv5};
    }

	/**
	 * Built lazily on the first tap of preset_tv. By then preset_tv has been laid out, so
	 * getWidth() gives the popup a real width. The adapter is given the presetEqualizers list
	 * object itself, and the edits below change that same list.
	 */
	private void initPresetPopupWindow() {
		View presetWindowView = getLayoutInflater().inflate(R.layout.preset_list_layout, null);
		preset_list = (ListView) presetWindowView.findViewById(R.id.preset_list);
    	adapter = new presetListAdapter(this, presetEqualizers);
    	preset_list.setAdapter(adapter);
    	preset_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Row 0 is the save action only while the adapter shows it, which onClick turns on
                // when isUser is true.
                if (arg2 == 0 && adapter.getShowSave()) {
                    //选中的是【保存预置】
                    savePreset();
                    return;
                }
				// Rows after the save row map one to one to presets, so row 3 is preset 2. An
				// index below 0 or past the end falls back to preset 0, which is where a tap on
				// row 0 lands while the save action is hidden.
				int i = arg2 - 1;
				if(presetEqualizers != null) {
					if(i < 0) {
						i = 0;
					} else if(i >= presetEqualizers.size()) {
						i = 0;
					}
					// choose stays true while the five setProgress calls below trigger
					// onProgressChanged, so that listener does not rematch the label this click
					// has just set.
					choose = true;
					preset_tv.setText(presetEqualizers.get(i).getName());
					isUser = false;
					if(presetPopupWindow.isShowing()) {
						presetPopupWindow.dismiss();
					}
					//设置保存的EQ参数
					try {
						SeekBar[] bar = {bar1, bar2, bar3, bar4, bar5};//声明seekbar数组
						// Each band is sent to the service, then its slider moves to level + 15
						// and its label shows the raw level. A stored level of -3 puts the slider
						// at 12 and the label at -3.
						mService.setBandLevel(0, presetEqualizers.get(i).getArg1());//同步seekbar数值
						bar[0].setProgress(presetEqualizers.get(i).getArg1() + 15);
						tvs[0].setText("" + presetEqualizers.get(i).getArg1());
						mService.setBandLevel(1, presetEqualizers.get(i).getArg2());
						bar[1].setProgress(presetEqualizers.get(i).getArg2() + 15);
						tvs[1].setText("" + presetEqualizers.get(i).getArg2());
						mService.setBandLevel(2, presetEqualizers.get(i).getArg3());
						bar[2].setProgress(presetEqualizers.get(i).getArg3() + 15);
						tvs[2].setText("" + presetEqualizers.get(i).getArg3());
						mService.setBandLevel(3, presetEqualizers.get(i).getArg4());
						bar[3].setProgress(presetEqualizers.get(i).getArg4() + 15);
						tvs[3].setText("" + presetEqualizers.get(i).getArg4());
						mService.setBandLevel(4, presetEqualizers.get(i).getArg5());
						bar[4].setProgress(presetEqualizers.get(i).getArg5() + 15);
						tvs[4].setText("" + presetEqualizers.get(i).getArg5());
						choose = false;
					} catch(RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
		preset_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Row 0 is the save row, shown or hidden, and has no preset behind it, so a long
				// press on it does nothing.
				if (position == 0)
				    return false;
				if(mIsVibration) {
					// The pattern waits 0 ms, then vibrates for 30 ms; -1 means it plays once
					// without repeating.
					vb.vibrate(new long[]{0, 30}, -1);
				}
				if(presetPopupWindow.isShowing()) {
					presetPopupWindow.dismiss();
				}
				// position is at least 1 here, so i is a valid preset index as long as the adapter
				// rows mirror presetEqualizers.
				final int i = position - 1;
				final Dialog dlg = new Dialog(EQActivity.this);
				dlg.show();
				dlg.setCanceledOnTouchOutside(false);
				Window window = dlg.getWindow();
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View v = LayoutInflater.from(EQActivity.this).inflate(R.layout.edit_preset, null);
				window.setContentView(v);
				final EditText etv = (EditText) v.findViewById(R.id.rename_etv);
				etv.setText(presetEqualizers.get(i).getName());
				etv.requestFocus();
				InputMethodManager imm = (InputMethodManager) EQActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is forced open so the name can be edited at once; each button below
				// hides it again before dismissing the dialog.
				imm.showSoftInput(etv, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The label is compared with the preset's name before the entry is
						// removed. If the label shows the deleted preset, it falls back to the
						// user text and sets isUser, which makes the save row appear next time.
						DbMgr.delete(presetEqualizers.get(i));
						if(preset_tv.getText().equals(presetEqualizers.get(i).getName())) {
							preset_tv.setText(R.string.user);
							isUser = true;
						}
						presetEqualizers.remove(i);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm.isActive()) {
							imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
						}
						dlg.dismiss();
						Toast.makeText(EQActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
					}
				});
				v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(!etv.getText().toString().equals("")) {
							try {
								// The database is updated first, and the label comparison runs
								// before setName: once setName runs the old name is gone, and a
								// label still showing it would never match. An exception from
								// update skips everything after it and leaves the dialog open.
								DbMgr.update(presetEqualizers.get(i), etv.getText().toString());
								if(preset_tv.getText().equals(presetEqualizers.get(i).getName())) {
									preset_tv.setText(etv.getText().toString());
									isUser = false;
								}
								presetEqualizers.get(i).setName(etv.getText().toString());
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if(imm.isActive()) {
									imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
								}
								dlg.dismiss();
								Toast.makeText(EQActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
							} catch(Exception e) {
							}
						} else {
							Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
						}
					}
				});
				v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm.isActive()) {
							imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
						}
						dlg.dismiss();
					}
				});
				return false;
			}
		});
		// Width follows preset_tv, and height is a fixed 280 dp converted with SCREEN_DENSITY (for
		// example, 840 px at density 3.0). onClick uses that height to place the popup just above
		// the label.
		presetPopupWindow = new PopupWindow(presetWindowView, preset_tv.getWidth(),
                (int)(280* SystemUtil.SCREEN_DENSITY));
		presetPopupWindow.setOutsideTouchable(true);
		// A background drawable combined with setOutsideTouchable lets a tap outside dismiss the
		// popup, and setFocusable lets it receive key events such as back.
		presetPopupWindow.setBackgroundDrawable(new ColorDrawable());
		presetPopupWindow.setFocusable(true);
		presetPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	/**
	 * Saves the current band levels under a name typed into a dialog. It is reached from row 0 of
	 * the preset list, so it first closes that popup.
	 */
	public void savePreset() {
		if(presetPopupWindow.isShowing()) {
			presetPopupWindow.dismiss();
		}
		final Dialog dlg = new Dialog(EQActivity.this);
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v1 = LayoutInflater.from(EQActivity.this).inflate(R.layout.save_preset, null);
		window.setContentView(v1);
		final EditText etv = (EditText) v1.findViewById(R.id.rename_etv);
		etv.requestFocus();
		InputMethodManager imm = (InputMethodManager)EQActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etv, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		v1.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!etv.getText().toString().equals("")) {
					PresetEqualizer p = new PresetEqualizer();
					p.setName(etv.getText().toString());
					// Levels are read back from the slider labels, which onProgressChanged fills
					// with plain integers such as -3, so parseInt gets plain numbers.
					p.setArg1(Integer.parseInt(tv1.getText().toString()));
					p.setArg2(Integer.parseInt(tv2.getText().toString()));
					p.setArg3(Integer.parseInt(tv3.getText().toString()));
					p.setArg4(Integer.parseInt(tv4.getText().toString()));
					p.setArg5(Integer.parseInt(tv5.getText().toString()));
					try {
						// The database add comes first. If it throws, the preset is not added to
						// the list or shown in the label, and only the failure toast appears.
						DbMgr.add(p);
						presetEqualizers.add(p);
						preset_tv.setText(etv.getText().toString());
						isUser = false;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm.isActive()) {
							imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
						}
						dlg.dismiss();
						Toast.makeText(EQActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
					} catch(Exception e) {
						Toast.makeText(EQActivity.this, "edit fail", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
				}
			}
		});
		v1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()) {
					imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
				}
				dlg.dismiss();
			}
		});
	}

	/**
	 * Each of the seven room rows sends its click to onClick, which maps them in layout order to
	 * reverb levels 0 to 6. Inflating with main_layout as the parent, without attaching, lets the
	 * row's layout params resolve.
	 */
	public void initRoomPopupWindow() {
		View v = getLayoutInflater().inflate(R.layout.room_list_layout, (RelativeLayout) main_layout, false);
		v.findViewById(R.id.none).setOnClickListener(this);
		v.findViewById(R.id.smallRoom).setOnClickListener(this);
		v.findViewById(R.id.mediumRoom).setOnClickListener(this);
		v.findViewById(R.id.largeRoom).setOnClickListener(this);
		v.findViewById(R.id.mediumHall).setOnClickListener(this);
		v.findViewById(R.id.largeHall).setOnClickListener(this);
		v.findViewById(R.id.plate).setOnClickListener(this);
		// Height is a fixed 200 dp, while width wraps the content.
		roomPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)(200* SystemUtil.SCREEN_DENSITY));
		roomPopupWindow.setOutsideTouchable(true);
		roomPopupWindow.setBackgroundDrawable(new ColorDrawable());
	    roomPopupWindow.setFocusable(true);
		roomPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 开始、取消延迟隐藏 */
	public void cancelDelayHide() {
		// Dropping the pending message keeps the volume number on screen until something posts the
		// message again.
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * Cancels a hide that hideEqLayoutDelay has posted.
	 */
	public void cancelDelayHideEqLayout() {
		myHandler.removeMessages(HIDE_EQ_LAYOUT);
	}

    /**
	 *隐藏EQ控制布局
	 * */
    private void hideEqLayout() {

	}

	public void hideEqLayoutDelay() {
		// Sends HIDE_EQ_LAYOUT after EQ_LAYOUT_HIDE_TIME (3000 ms).
		myHandler.sendEmptyMessageDelayed(HIDE_EQ_LAYOUT, EQ_LAYOUT_HIDE_TIME);//设置3秒后隐藏EQ控制布局
	}

	//开关eq
	private void switchEQ() {
		// Flips the EQ state based on the service's current value. The sliders, dials and toggle
		// image are refreshed only when an UPDATE_UI_ACTION broadcast reaches mIntentReceiver. Any
		// exception is only logged.
		try {
			mService.setEqualizer(!mService.getIsEqOn());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**查询是否在播放*/
	public boolean isPlaying() {
        // A RemoteException is swallowed and reported as not playing.
        boolean isPlaying = false;
		try {
			isPlaying = mService.isPlaying();
		} catch (RemoteException e) {
        }
        return isPlaying;
	}

	/**
	 * 增大音量
	 * */
	private void upVolume() {
		try {
			// Raises the volume one step from the service's current value. With current 14 and max
			// 15, the new value is 15, which reaches max and greys out the up button.
			int current = mService.getCurrentVolume() + 1;//通过调用IEqualizerService的方法，获得当前音量
			int maxVolume = mService.getMaxVolume();
			mService.setVolume(current);//设置音量
			if(mIsVibration) {
				vb.vibrate(new long[]{0, 15}, -1);
			}
			if(current >= maxVolume) {
				upVolume.setEnabled(false);
			}
			// Any step up leaves room to go down, so the down button is enabled again.
			if(!downVolume.isEnabled()) {
				downVolume.setEnabled(true);
			}
			volumeTxt.setVisibility(View.VISIBLE);//设置音量文字可见
			volumeTxt.setText(String.valueOf(current));//设置音量文字
			// Removing the message before posting it restarts the 1 s timer, so quick repeated
			// taps keep the number visible until 1 s after the last one.
			myHandler.removeMessages(HIDE_CONTROLER);//移除隐藏控制器消息
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);//触发1秒后，隐藏音量文字动画
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 减小音量
	 * */
	private void downVolume() {

		try {
			// Lowers the volume one step; going from 1 to 0 sends 0 and disables the down button.
			int current = mService.getCurrentVolume() - 1;//得到当前音量值
			mService.setVolume(current);//设置当前音量
			if(mIsVibration) {
				vb.vibrate(new long[]{0, 15}, -1);
			}
			if(current <= 0) {
				downVolume.setEnabled(false);
			}
			if(!upVolume.isEnabled()) {
				upVolume.setEnabled(true);
			}
			volumeTxt.setVisibility(View.VISIBLE);//设置音量文字可见
			volumeTxt.setText(String.valueOf(current));//设置音量文字
			myHandler.removeMessages(HIDE_CONTROLER);//移除消息
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);//触发1秒后，隐藏音量动画
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** 切换均衡音效的布局 */
	private void switchLayout(int viewId) {
		// Both branches flip main_layout around its centre, in opposite directions set by the
		// boolean. The two layouts swap once more than half the animation has run, so the change
		// happens mid-turn. Any other id is ignored.
		if(viewId == R.id.eq_btn) {
			RotateAnimation rotateAnim = new RotateAnimation(main_layout.getWidth() / 2.0f,
                    main_layout.getHeight() / 2.0f, true);
			rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
				@Override
				public void interpolatedTime(float interpolatedTime) {
					if(interpolatedTime > 0.5f) {
						audio_layout.setVisibility(View.GONE);
						equalizer_layout.setVisibility(View.VISIBLE);
					}
				}
			});
			// fillAfter keeps the final transform applied after the animation ends.
			rotateAnim.setFillAfter(true);
			main_layout.startAnimation(rotateAnim);
		} else if(viewId == R.id.back_btn) {
			RotateAnimation rotateAnim = new RotateAnimation(main_layout.getWidth() / 2.0f,
                    main_layout.getHeight() / 2.0f, false);
			rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
				public void interpolatedTime(float interpolatedTime) {
					if(interpolatedTime > 0.5f) {
						audio_layout.setVisibility(View.VISIBLE);
						equalizer_layout.setVisibility(View.GONE);
					}
				}
			});
			rotateAnim.setFillAfter(true);
			main_layout.startAnimation(rotateAnim);
		}
	}

	/**
	 * Keeps the cached flags in step with the preferences; keys other than these four are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(PrefKeys.ENABLE_VIBRATION.equals(key)) {
			mIsVibration = settings.getBoolean(PrefKeys.ENABLE_VIBRATION, true);
		} else if(PrefKeys.START_EQUALIZER_FROM_NOTIFICATION.equals(key)) {
			mIsStartEqualizerFromNotificaton = settings.getBoolean(PrefKeys.START_EQUALIZER_FROM_NOTIFICATION, false);
		} else if(PrefKeys.START_EQUALIZER_FIRST.equals(key)) {
			mIsStartEqualizerFirst = settings.getBoolean(PrefKeys.START_EQUALIZER_FIRST, false);
        } else if (PrefKeys.AUTO_START_ON_BOOT.equals(key)) {
            mIsAutostart = settings.getBoolean(PrefKeys.AUTO_START_ON_BOOT, false);
        }
	}

	/**
	 * mService is set here and cleared on disconnect; the UPDATE_UI_ACTION branch of the receiver
	 * checks it before calling the service.
	 */
	private ServiceConnection osc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mService = IEqualizerService.Stub.asInterface(obj);//得到服务对象
			try {
				EQService.is_First_start_Service = false;
				// The background rings always show a full circle; only the foreground arcs follow
				// the levels.
				bassView_bg.setDegree(360);//重新设置转盘弧度（整个圆）
				virtualizerView_bg.setDegree(360);
				// Sliders hold band level + 15, so a band at 0 sits at 15 and one at -15 sits at
				// 0. These calls fire onProgressChanged whenever the value differs from the
				// slider's previous progress, which also rewrites the labels.
				bar1.setProgress(mService.getBandLevel(0) + 15);
				bar2.setProgress(mService.getBandLevel(1) + 15);
				bar3.setProgress(mService.getBandLevel(2) + 15);
				bar4.setProgress(mService.getBandLevel(3) + 15);
				bar5.setProgress(mService.getBandLevel(4) + 15);

				int n;
				// Finds the first saved preset that matches on all five bands and shows its name.
				// Each miss sets the user label, so that label remains when nothing matches. With
				// no saved presets the loop never runs, and the label and isUser stay as they
				// were.
				for(n = 0; n < presetEqualizers.size(); n++) {
					//遍历预置集合，判断是不是用户预置
					if(mService.getBandLevel(0) == presetEqualizers.get(n).getArg1()
							&& mService.getBandLevel(1) == presetEqualizers.get(n).getArg2()
							&& mService.getBandLevel(2) == presetEqualizers.get(n).getArg3()
							&& mService.getBandLevel(3) == presetEqualizers.get(n).getArg4()
							&& mService.getBandLevel(4) == presetEqualizers.get(n).getArg5()) {
						preset_tv.setText(presetEqualizers.get(n).getName());
						isUser = false;
						break;
					} else {
						preset_tv.setText(R.string.user);
						isUser = true;
					}
				}
				float currentVolume = mService.getCurrentVolume();
				int maxVolume = mService.getMaxVolume();
				// At most one button is disabled here: the up button at or above max, otherwise
				// the down button at or below 0.
				if(currentVolume >= maxVolume) {
					upVolume.setEnabled(false);
				} else if(currentVolume <= 0) {
					downVolume.setEnabled(false);
				}

				if(mService.isPlaying()) {
					playBtn.setBackgroundResource(R.drawable.home_button05_2_selector);
				} else {
					playBtn.setBackgroundResource(R.drawable.home_button05_selector);
				}
				// lastPosition is static and may outlast a changed track list, so it is
				// bounds-checked before use.
				if(lastPosition >= 0 && lastPosition < EQService.mediaLists.size()) {
					titleTxt.setText(EQService.mediaLists.get(lastPosition).getTitle());
				}
                // Levels are scaled at 1000 per full turn: 250 gives 250 / 1000 * 360 = 90 degrees
                // on the dial and the arc, and step index 3. A positive level shows the active
                // dial image; zero or less shows the normal one.
                float bass = mService.getBassLevel();
				if(bass > 0) {
					bassRotatView.setRotatDrawableResource(R.drawable.notification_bg_low_pressed);
				} else {
					bassRotatView.setRotatDrawableResource(R.drawable.notification_bg_normal);
				}
				bassRotatView.setDegree(bass / 1000 * 360);//转盘当前角度
				bassView.setDegree(bass / 1000 * 360);//设置进度圈角度
				oldBass = (int)(bass / 1000 * 12);
                // The virtualizer uses the same 1000-per-turn scaling and the same image rule as
                // the bass dial.
                float vir = mService.getVirtualizer();
				if(vir > 0) {
					virtualizerRotatView.setRotatDrawableResource(R.drawable.notification_bg_low_pressed);
				} else {
					virtualizerRotatView.setRotatDrawableResource(R.drawable.notification_bg_normal);
				}
				virtualizerRotatView.setDegree(vir / 1000 * 360);
				virtualizerView.setDegree(vir / 1000 * 360);
				oldVirtualizer = (int)(vir / 1000 * 12);
				// The service's reverb preset number indexes the preset_level string array, the
				// same index that setPresetLevel sends.
				room_tv.setText(presetLevels[mService.getPreset()]);//根据预置环境值（int型），选择环境名字（str）
				// With EQ off, the sliders, popup labels and dials are disabled and the off images
				// are shown.
				if(!mService.getIsEqOn()) {
					bar1.setEnabled(false);
					bar2.setEnabled(false);
					bar3.setEnabled(false);
					bar4.setEnabled(false);
					bar5.setEnabled(false);
					preset_tv.setEnabled(false);
					room_tv.setEnabled(false);
					eq_off_on_btn.setImageResource(R.drawable.eq_off);
					virtualizerRotatView.setEnabled(false);
					bassRotatView.setEnabled(false);
					bassView.setImageResource(R.drawable.progress_bar_bg_off);
					virtualizerView.setImageResource(R.drawable.progress_bar_bg_off);
				} else {
					preset_tv.setEnabled(true);
					room_tv.setEnabled(true);
					eq_off_on_btn.setImageResource(R.drawable.eq_on);
					virtualizerRotatView.setEnabled(true);
					bassRotatView.setEnabled(true);
					bassView.setImageResource(R.drawable.progress_bar_bg_on);
					virtualizerView.setImageResource(R.drawable.progress_bar_bg_on);
				}

				// Only modes 1 and 2 change the button image; any other value leaves it as laid
				// out.
				int mode = mService.getPlayMode();
				if(mode == FLOAT_MODE) {
		       		floatModeBtn.setBackgroundResource(R.drawable.home_button15_selector);
		       	} else if(mode == SHUFFLE_MODE) {
		       		floatModeBtn.setBackgroundResource(R.drawable.home_button14_selector);
		       	}

				// Picks the first layout from the launch action. The plain action follows the
				// notification preference, the Volume action always shows playback, and the Bass
				// action always shows the equalizer. Any other action follows the
				// start-with-equalizer preference.
				String action = getIntent().getAction(); // 初始化视图完毕后，根据不同的启动方式，进入不同的页面
				if((EqualizerUtils.APP_PACKAGE + ".EQActivity").equals(action)) {
					//通过Intent（）得到启动的页面，按照不同的action
                	if(mIsStartEqualizerFromNotificaton) {
						equalizer_layout.setVisibility(View.VISIBLE);
						audio_layout.setVisibility(View.GONE);
					} else {
						equalizer_layout.setVisibility(View.GONE);
						audio_layout.setVisibility(View.VISIBLE);
					}
				} else if((EqualizerUtils.APP_PACKAGE + ".EQActivity.Volume").equals(action)) {
					equalizer_layout.setVisibility(View.GONE);
					audio_layout.setVisibility(View.VISIBLE);
				} else if((EqualizerUtils.APP_PACKAGE + ".EQActivity.Bass").equals(action)) {
                	equalizer_layout.setVisibility(View.VISIBLE);
					audio_layout.setVisibility(View.GONE);
				} else {
				    if(mIsStartEqualizerFirst) {
						equalizer_layout.setVisibility(View.VISIBLE);
						audio_layout.setVisibility(View.GONE);
					} else {
						equalizer_layout.setVisibility(View.GONE);
						audio_layout.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Cleared so the receiver's UI refresh branch stops calling into the service.
			mService = null;//服务销毁
		}
	};//服务连接

	/**
	 * Handles the actions registered in initRunnable. It is registered from the pool thread but,
	 * having no handler, runs on the main thread, so it can update views directly.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(SystemUtil.Exit_ACTION)) {//退出
				EQActivity.this.finish();
			} else if(action.equals(SystemUtil.SOUND_STATE_CHANGE_ACTION)) {//音效改变
				
			} else if(action.equals(SystemUtil.UPDATE_UI_ACTION) && mService != null) {//更新UI
				try {
					//通过服务，查询是否打开了eq
					boolean b = mService.getIsEqOn();
					bar1.setEnabled(b);
					bar2.setEnabled(b);
					bar3.setEnabled(b);
					bar4.setEnabled(b);
					bar5.setEnabled(b);
					preset_tv.setEnabled(b);
					room_tv.setEnabled(b);
					eq_off_on_btn.setImageResource(b ? R.drawable.eq_on : R.drawable.eq_off);
					virtualizerRotatView.setEnabled(b);
					bassRotatView.setEnabled(b);
					bassView.setImageResource(b ? R.drawable.progress_bar_bg_on : R.drawable.progress_bar_bg_off);
					virtualizerView.setImageResource(b ? R.drawable.progress_bar_bg_on : R.drawable.progress_bar_bg_off);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (action.equals(SystemUtil.MEDIA_COMPLETION)) {//媒体播放完成
				// A finished track advances the same way the next button does.
				next();
			} else if (SystemUtil.MEDIA_PLAY.equals(action)) { // 播放
    			playBtn.setBackgroundResource(R.drawable.home_button05_2_selector);
				mediaFragment.notifyAdapter(getSelectP(), true);
				// lastPosition is used as an index here with no range check, so it must already
				// point into EQService.mediaLists when this broadcast arrives.
				titleTxt.setText(EQService.mediaLists.get(lastPosition).getTitle());
    			try {
					int mode = mService.getPlayMode();
					// In shuffle mode the list scrolls to the track that has just started.
					if(mode == SHUFFLE_MODE) {
						mediaFragment.setPosition(getSelectP());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
    		} else if (SystemUtil.MEDIA_PAUSE.equals(action)) { // 暂停
    			playBtn.setBackgroundResource(R.drawable.home_button05_selector);
				mediaFragment.notifyAdapter(getSelectP(), false);
    		} else if (SystemUtil.MEDIA_STOP.equals(action)) { //停止
    			 playBtn.setBackgroundResource(R.drawable.home_button05_selector);
				mediaFragment.notifyAdapter(getSelectP(), false);
			} else if(action.equals(SystemUtil.INIT_DATA)) { //初始化数据
				// Reloads the media list page when the service reports new data.
				if(mediaFragment != null) mediaFragment.initData();
			}
		}
	};

	/**
	 * Play mode codes returned by getPlayMode; changeMode treats FLOAT_MODE as the list loop.
	 */
	private static final int SHUFFLE_MODE = 1;
	private static final int FLOAT_MODE = 2;
	/**
	 * True when the current band levels match no saved preset; onClick then shows the save row in
	 * the preset popup.
	 */
	boolean isUser = false; 
	/**
	 * Set only while a preset is being applied, so onProgressChanged leaves the label alone.
	 */
	boolean choose = false;

	/**
	 * 双击暂停
	 * */
	public void startMedia(int p) {
		// Tapping the index already in lastPosition toggles pause and resume without restarting.
		// Any other index becomes lastPosition before the service starts it by media id, so later
		// broadcasts see the new index.
		try {
			if(lastPosition == p) {
				if(mService.isPlaying()) {
					mService.pauseMedia();
					playBtn.setBackgroundResource(R.drawable.home_button05_selector);
					mediaFragment.notifyAdapter(p, false);
				} else {
					mService.continueMedia();
					playBtn.setBackgroundResource(R.drawable.home_button05_2_selector);
					mediaFragment.notifyAdapter(p, true);
				}
			} else {
				lastPosition = p;
				titleTxt.setText(EQService.mediaLists.get(p).getTitle());
				mService.startMedia(EQService.mediaLists.get(p).getId());
				playBtn.setBackgroundResource(R.drawable.home_button05_2_selector);
				mediaFragment.notifyAdapter(p, true);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**得到当前是哪一首音乐*/
	public int getSelectP() {
		// Returns -1 before anything has been played.
		return lastPosition;
	}

	/**
	 * 上一首
	 * */
	private void previous() {
		// An empty or missing list shows a toast instead of calling the service. The title is read
		// from lastPosition after mService.previous(), so that index must already have moved by
		// then; a RemoteException is ignored.
		if(EQService.mediaLists != null && EQService.mediaLists.size() > 0) {
			try {
				mService.previous();
				titleTxt.setText(EQService.mediaLists.get(lastPosition).getTitle());
				int mode = mService.getPlayMode();
				if(mode == SHUFFLE_MODE) {
					mediaFragment.setPosition(getSelectP());
				}
			} catch (RemoteException e) {
			}
		} else {
			Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下一首
	 * */
	public void next() {
		// Also called for MEDIA_COMPLETION. Same flow as previous(): an empty list gives a toast,
		// and the title reads lastPosition after the service moves.
		if(EQService.mediaLists != null && EQService.mediaLists.size() > 0) {
			try {
				mService.next();
				titleTxt.setText(EQService.mediaLists.get(lastPosition).getTitle());
				int mode = mService.getPlayMode();
				if(mode == SHUFFLE_MODE) {
					mediaFragment.setPosition(getSelectP());
				}
			} catch (RemoteException e) {
			}
		} else {
			Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 播放
	 * */
	public void play() {
		if(EQService.mediaLists != null && EQService.mediaLists.size() > 0) {
			int p = lastPosition;
			// With nothing played yet (lastPosition -1), the first track starts; otherwise
			// startMedia toggles the current one.
			if(lastPosition < 0) p = 0;
			startMedia(p);
		} else {
			Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 切换播放模式
	 * */
	public void changeMode() {
		// The mode is read back after the switch, so the button and toast reflect the mode the
		// service reports afterwards.
		try {
			mService.changeMode();//切换模式
			int mode = mService.getPlayMode();//得到模式
			if(mode == FLOAT_MODE) {//list loop
		       	floatModeBtn.setBackgroundResource(R.drawable.home_button15_selector);
		       	Toast.makeText(this, R.string.play_mode_list, Toast.LENGTH_SHORT).show();
		    } else if(mode == SHUFFLE_MODE) {//shuffle
		       	floatModeBtn.setBackgroundResource(R.drawable.home_button14_selector);
		       	Toast.makeText(this, R.string.play_mode_shuffle, Toast.LENGTH_SHORT).show();
		    }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	//设置影院环境等级
	public void setPresetLevel(int presetLevel) {
		// Called from the room rows in onClick with 0 to 6. The index both labels room_tv from
		// presetLevels and goes to the service.
		roomPopupWindow.dismiss();
		if(mIsVibration) {
			vb.vibrate(new long[]{0, 30}, -1);
		}
		room_tv.setText(presetLevels[presetLevel]);
		try {
			mService.setPreset(presetLevel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    /**
	 * 处理页面上的点击事件
	 * */
	@Override
	public void onClick(View v) {
		// Room rows are handled here too, because initRoomPopupWindow sets this activity as their
		// listener.
		switch(v.getId()) {
		case R.id.eq_btn:
			switchLayout(R.id.eq_btn);
			break;
		case R.id.titleTxt:
			mediaFragment.setPosition(lastPosition >= 0 ? lastPosition : 0);
			break;
		// Room rows map in layout order to levels 0 to 6.
		case R.id.none:
			setPresetLevel(0);
			break;
		case R.id.smallRoom:
			setPresetLevel(1);
			break;
		case R.id.mediumRoom:
			setPresetLevel(2);
			break;
		case R.id.largeRoom:
			setPresetLevel(3);
			break;
		case R.id.mediumHall:
			setPresetLevel(4);
			break;
		case R.id.largeHall:
			setPresetLevel(5);
			break;
		case R.id.plate:
			setPresetLevel(6);
			break;
		case R.id.close_btn:
			onBackPressed();
			break;
		case R.id.floatModeBtn:
			changeMode();
			break;
		case R.id.playBtn:
			play();
			break;
		case R.id.upVolume:
			upVolume();
			break;
		case R.id.downVolume:
			downVolume();
			break;
		case R.id.previous:
			previous();
			break;
		case R.id.next:
			next();
			break;
		case R.id.settings_btn:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.back_btn:
			switchLayout(R.id.back_btn);
			break;
		case R.id.eq_off_on_btn:
			switchEQ();
			break;
		case R.id.preset_tv:
			// The preset popup is created on first use.
			if(presetPopupWindow == null) {
				initPresetPopupWindow();
			}
			if(presetPopupWindow.isShowing()) {
				presetPopupWindow.dismiss();
			} else {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// The save row appears only when the bands match no preset, and the list jumps to
				// the top so that row is visible.
				if(isUser) {
                    adapter.setShowSave(true);
                    preset_list.setSelection(0);
                } else {
                    adapter.setShowSave(false);
                }
                adapter.notifyDataSetChanged();
				// y is the label's top minus the popup height, so the popup opens directly above
				// the label.
				presetPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
						location[1] - presetPopupWindow.getHeight());
			}
			break;
		case R.id.room_tv:
			if(roomPopupWindow == null) {
				initRoomPopupWindow();
			}
			if(roomPopupWindow.isShowing()) {
				roomPopupWindow.dismiss();
			} else {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				roomPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], 
						location[1] - roomPopupWindow.getHeight());
			}
			break;
		}
	}

    @Override
	public void onDestroy() {
		instance = null;
		if(MediaPlayFragment.album != null && MediaPlayFragment.album.get() != null) {
			MediaPlayFragment.album.get().recycle();
			MediaPlayFragment.album = null;
		}
		EqualizerUtils.unbindFromService(mToken);
		unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}

	/**
	 * Shared with ExitAdListener, which reads it when an ad closes.
	 */
	boolean isExiting = false;

	public void showExitAdListener() {
        finish();
	}

	/**均衡器seekbar触摸监听*/
    class EqBarOnTouchListener implements View.OnTouchListener {
        /**
         * n holds the band index given in initView. The listener returns false, so the SeekBar
         * still handles the touch itself.
         */
        int n;

        public EqBarOnTouchListener() {
        }

        public EqBarOnTouchListener(int _n) {
            n = _n;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**bass到rotat监听*/
    class BassRotatOnTouchListener implements View.OnTouchListener {

        /**
         * Shows the pressed dial image while the dial is touched; on release or cancel, the image
         * shows whether the dial is above zero. Returning false lets RotatView handle the touch
         * and rotate.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bassRotatView.setRotatDrawableResource(R.drawable.notification_bg_normal_pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(bassRotatView.getDegree() <= 0) {
                        bassRotatView.setRotatDrawableResource(R.drawable.notification_bg_normal);
                    } else {
                        bassRotatView.setRotatDrawableResource(R.drawable.notification_bg_low_pressed);
                    }
                    break;
            }
            return false;
        }
    }

    /**virtual到rotat监听*/
    @SuppressLint("ClickableViewAccessibility")
    class VirtualOnTouchListener implements View.OnTouchListener {

        /**
         * Same pressed and release image logic as the bass dial, applied to the virtualizer dial.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    virtualizerRotatView.setRotatDrawableResource(R.drawable.notification_bg_normal_pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(virtualizerRotatView.getDegree() <= 0) {
                        virtualizerRotatView.setRotatDrawableResource(R.drawable.notification_bg_normal);
                    } else {
                        virtualizerRotatView.setRotatDrawableResource(R.drawable.notification_bg_low_pressed);
                    }
                    break;
            }
            return false;
        }
    }

    /**bass到rotat监听*/
    class BassRotatChangeListener implements RotatView.OnChangeListener {

        /**
         * Sends the bass level as getDeta_degree() * 1000 and moves the arc to the dial's degree.
         * A haptic tick fires when the twelfths step changes, and another whenever the whole
         * degree is a multiple of 22, such as 0, 22 or 44.
         */
        @Override
        public void onChange(float dataDegree) {
            try {
                // Uses the same scale as oldBass in onServiceConnected: a getDeta_degree() of 0.5
                // gives step 6 and level 500.
                int now = (int) (bassRotatView.getDeta_degree() * 12);
                if(oldBass != now) {
                    if(mIsVibration) {
                        vb.vibrate(new long[]{0, 15}, -1);
                    }
                    oldBass = now;
                }
                mService.setBassLevel((int) (bassRotatView.getDeta_degree() * 1000));
                bassView.setDegree(bassRotatView.getDegree());
                if((int)bassRotatView.getDegree() % 22 == 0) {
                    if(mIsVibration) {
                        vb.vibrate(new long[]{0, 15}, -1);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**virtual到rotat监听*/
    class VirtualChangeListener implements RotatView.OnChangeListener {

        /**
         * Mirrors BassRotatChangeListener for the virtualizer, with the same 1000-per-turn level
         * and 12-step scaling.
         */
        @Override
        public void onChange(float dataDegree) {
            try {
                int now = (int) (virtualizerRotatView.getDeta_degree() * 12);
                if(oldVirtualizer != now) {
                    if(mIsVibration) {
                        vb.vibrate(new long[]{0, 15}, -1);
                    }
                    oldVirtualizer = now;
                }
                mService.setVirtualizer((int) (virtualizerRotatView.getDeta_degree() * 1000));
                virtualizerView.setDegree(virtualizerRotatView.getDegree());
                if((int)virtualizerRotatView.getDegree() % 22 == 0) {
                    if(mIsVibration) {
                        vb.vibrate(new long[]{0, 15}, -1);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One instance per band; n picks the band number and the label in tvs.
     */
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        int n;

        public MyOnSeekBarChangeListener() {
        }

        public MyOnSeekBarChangeListener(int _n) {
            n = _n;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Nothing is sent before the service is bound. The label below is updated in all cases.
                if(mService != null) {
                    // Progress maps back to a level by subtracting 15, so progress 18 sends level
                    // 3.
                    mService.setBandLevel(n, progress - 15);
                    // Unless a preset is being applied, the label is rematched against the saved
                    // presets after each change, using the same first-match rule as
                    // onServiceConnected.
                    if(!choose) {
                        for(int i = 0; i < presetEqualizers.size(); i++) {
                            if(mService.getBandLevel(0) == presetEqualizers.get(i).getArg1()
                                    && mService.getBandLevel(1) == presetEqualizers.get(i).getArg2()
                                    && mService.getBandLevel(2) == presetEqualizers.get(i).getArg3()
                                    && mService.getBandLevel(3) == presetEqualizers.get(i).getArg4()
                                    && mService.getBandLevel(4) == presetEqualizers.get(i).getArg5()) {
                                preset_tv.setText(presetEqualizers.get(i).getName());
                                isUser = false;
                                break;
                            } else {
                                preset_tv.setText(R.string.user);
                                isUser = true;
                            }
                        }
                    }
                }
                // The label shows progress - 15, and savePreset later parses it as the band's
                // level.
                tvs[n].setText("" + (progress - 15));
                // Vibrates on every progress change, whether it comes from the user or from
                // setProgress.
                if(mIsVibration) {
                    vb.vibrate(new long[]{0, 15}, -1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * A long press on the close button asks the service to close through CLOSE_ACTION and then
     * ends this screen; a plain click only goes back.
     */
    class MyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            startService(new Intent(EQActivity.this, EQService.class).setAction(SystemUtil.CLOSE_ACTION));
            if(mIsVibration) {
                vb.vibrate(new long[]{0, 30}, -1);
            }
            Toast.makeText(EQActivity.this, R.string.stop_eq_bass, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    }

    /**
     * Keeps the pages and the indicator dots in step with the visible page.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the index inside fs; for example, position 5 with four pages gives
            // 1.
            int po = position % fs.size();

            ((IFragment) fs.get(po)).onFragmentSelected();

            // Every other page is told it is unselected and every dot is cleared, then only the
            // selected dot is set.
            for(int i = 0; i < fs.size(); i++) {
                if(i != po) {
                    ((IFragment) fs.get(i)).onFragmentUnSelected();
                }
                points[i].setSelected(false);
            }
            points[po].setSelected(true);
        }

    }
}
