/*
 * Runs a two-page data-monitor screen whose four lists show motors, sensors, servos and LEDs, kept
 * current by a background DataRefreshThread that polls through MainActivity.sendData and by
 * replies passed into the update methods. A bus-search reply fills SearchTypeArray,
 * SearchLengthArray, searchIDArray and vDeviceArray, and updateBusWindow turns them into row
 * labels. Later data-refresh replies are decoded against those same arrays by position, so a
 * search has to come before refresh values can be matched to rows. Tapping a row opens a dialog;
 * confirming it calls setMotor, setServo, setLed or setCompass. Each of those stops the refresh
 * thread, sends one command and starts a new refresh thread. Nearly all state is static and is
 * shared between the UI thread and the worker threads without locks.
 */
package com.example.bluetoothcontrol002;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * All lists, adapters and flags are static, so the instance from getInstance, its inner threads
 * and its listeners work on the same data. The constructor needs a MainActivity whose layout
 * already holds the refresh button, pager, cursor and header views.
 */
public class DataMonitor {
	
	// keys of one list row
	public enum OneData{ 
		/**
		 * Each constant's toString() is a TreeMap key in a row map and a SimpleAdapter "from" key,
		 * so a rename changes both sides together. The keys a row contains are also how
		 * onItemClick tells which list the row came from.
		 */
		eMotorLabel, 
		eMotorUserSet, 
		eMotorRealTime,
		eSensorLabel,
		eSensorRealTime,
		eServoLabel, 
		eServoUserSet, 
		eServoRealTime,
		eLedLabel,
		eLedUserSet
	};

	// for system data input or output type
	public enum Type { 
		/**
		 * The ordinal goes out as the first sendData argument: eSystemInput is 0 for polls and
		 * searches, eUserInput is 1 for settings. update(int, int, byte[]) asserts that incoming
		 * replies carry 0.
		 */
		eSystemInput,  
		eUserInput,
	};
	
	// command index
	public enum Index { 
		/**
		 * Ordinals are the command numbers sent through sendData and matched against incoming
		 * replies: eMotorWriteGet 0, eBus485Search 1, eDataRefresh 2, eMotorSet 3, eLedSet 4,
		 * eServoSet 5, eCompassSet 6. Reordering the constants changes the numbers on the wire.
		 */
		eMotorWriteGet,  
		eBus485Search,  
		eDataRefresh,
		eMotorSet,
		eLedSet,
		eServoSet,
		eCompassSet
	};
	
	
	/**
	 * updateBusWindow adds one entry per discovered unit, in reply order. updateWindow reads them
	 * by running position to decide whether a decoded value belongs in the servo list or the
	 * sensor list.
	 */
	public enum Device{
		eServo,
		eTemperature,
		eColor,
		eUltraSonic,
		eBump,
		eGray,
		eBright,
		eGyro,
		eMic,
		eInfrared,
		eCompass,
		eTouch,
		eBigControl,
		eSmallControl
	}
	
	public enum Direction{
		ePositive,
		eMinus,
	}
	
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/**
	 * Replaced by a new thread object each time a setting is sent or discovery restarts after
	 * stop(), because a finished Java Thread cannot be started again.
	 */
	private DataRefreshThread mDataRefreshThread;
	private BusSearchingThread mBusSearchingThread;
	private BusSearchingButtonDisplayThread mBusSearchingButtonDisplayThread;
	
	/**
	 * Set only by getInstance; a DataMonitor built directly with the constructor does not register
	 * itself here.
	 */
	public static DataMonitor mDataMonitor = null;

	
	private static final boolean D = false;

	private static final String TAG = "DataMonitor";

	// Device type codes returned by the bus search
	private static final int servoHex = 0x32;
	private static final int temperatureHex = 0x74;
	private static final int colorHex = 0x75;
	private static final int ultraSonicHex = 0x76;
	private static final int bumpHex = 0x77;
	private static final int grayHex = 0x78;
	private static final int brightHex = 0x79;
	private static final int gyroHex = 0x7A;
	private static final int micHex = 0x7B;
	private static final int infraredHex = 0x7c;
	private static final int compassHex = 0x7d;
	private static final int touchHex = 0x7e;
	/**
	 * The two controller codes are above 0x7F. They only match because update(Index, byte[]) turns
	 * each signed byte into 0..255 before the type is stored.
	 */
	private static final int bigControlHex = 0xb6;
	private static final int smallControlHex = 0xb7;
	
	/**
	 * Label prefixes. updateBusWindow builds each row label as prefix + bus ID + ":", and the
	 * compass branch of onItemClick strips the compass prefix and ":" off again to get back the
	 * numeric ID.
	 */
	private static final String servo = "舵机";
	private static final String temperature = "温度";
	private static final String color = "颜色";
	private static final String ultraSonic = "超声";
	private static final String bump = "碰撞";
	private static final String gray = "灰度";
	private static final String bright = "光强";
	private static final String gyro = "陀螺仪";
	private static final String mic = "麦克";
	private static final String infrared = "红外";
	private static final String compass = "指南针";
	private static final String touch = "触摸";
	private static final String bigControl = "大控制器";
	private static final String smallControl = "小控制器";
	
	/**
	 * Fixed motor row labels for the four motor rows; prepareData and updataMotor copy them into
	 * every rebuilt row.
	 */
	private static String[] mMotorArray;
	private static String[] mLedArray;
	private static String[] mGyroArray;
	private static String[] mGyroDataArray;
	/**
	 * Decoded sensor values as text, index-matched to mSensorArrayTemp and rebuilt by updateWindow
	 * on every refresh reply.
	 */
	private static List<String> mSensorRealTime;
	/**
	 * Real-time motor speeds as text, written by the eMotorWriteGet branch of update. Entries stay
	 * null until a reply covers that motor.
	 */
	private static String[] mMotorArrayTemp;
	/**
	 * Servo row labels in discovery order; each position matches the same position in
	 * mServoIDArray.
	 */
	private static List<String> mServoArrayTemp;
	/**
	 * Sensor row labels in discovery order. The compass dialog reads them by currentIndex to get
	 * the device ID.
	 */
	static List<String> mSensorArrayTemp;
	private static List<String> mSensorArrayTemp1;
	/**
	 * Text of the radio button last confirmed for each LED row. It grows on demand, padded with
	 * "-" up to the tapped row.
	 */
	static Vector<String> mLedSetArray;
	
	/**
	 * Backing lists handed to the adapters. The adapters keep these same list objects, so the
	 * updata methods must change them in place and then call notifyDataSetChanged rather than
	 * replace them.
	 */
	private static ArrayList<Map<String,Object>> listMotorData;
	private static SimpleAdapter mMotorAdapter;
	private static ArrayList<Map<String,Object>> listSensorData;
	private static SimpleAdapter mSensorAdapter;
	private static ArrayList<Map<String,Object>> listServoData;
	private static SimpleAdapter mServoAdapter;
	private static ArrayList<Map<String,Object>> listLedData;
	private static SimpleAdapter mLedAdapter;
	
	/**
	 * Position of the last tapped row, read later by the dialog confirm callbacks. All four lists
	 * share it, so it only has meaning for the list that opened the current dialog.
	 */
	static int currentIndex;
	
	
	
	/**
	 * Millisecond timings. mSendSmallInterval is the pause before each poll. mSendLongInterval is
	 * the first-entry delay, the wait for each poll reply and the back-off pause. The two
	 * OutOfTime values bound BusSearchingThread's wait for a reply.
	 */
	private static final int mSendInterval = 200;
	private static final int mSendSmallInterval = 100;
	private static final int mSendLongInterval = 1000;
	private static final int mSendOutOfTimeSmall = 1000;
	private static final int mSendOutOfTimeLong = 5000;
	private static final int mUserSetInterval = 300;
	
	/**
	 * ViewPager positions, also used as indexes into listViews. Page 0 holds the motor and sensor
	 * lists, page 1 the servo and LED lists.
	 */
	private static final int page1 = 0;
	private static final int page2 = 1;
	
	static MainActivity mMainActivity;
	private static ListView motorListView;
	private static ListView sensorListView;
	private static ListView servoListView;
	private static ListView ledListView;
	private static ViewPager mPager; //页卡内容  
	/**
	 * User-set servo positions by servo row. mServoIDArray holds each row's bus ID from the
	 * search, which setServo receives as its position argument.
	 */
	static Vector<Integer> mServoSetArray;
	static Vector<Integer> mServoIDArray;
	/**
	 * Signed motor setting per row: the magnitude is the speed and a negative sign means radio1
	 * was chosen in the motor dialog.
	 */
	static int[] mMotorSetArray;

	
	/**
	 * Allowed setting ranges. A SeekBar starts at 0, so setMax(max - min) gives 0..10 for motors
	 * and 0..1023 for servos; because both minimums are 0, progress equals the value with no
	 * offset.
	 */
	private static final int MOTORSPEEDMAX = 10;
	private static final int MOTORSPEEDMIN = 0;
	private static final int SERVOSPEEDMAX = 1023;
	private static final int SERVOSPEEDMIN = 0;

	/**
	 * Returning false from setViewValue lets SimpleAdapter fall back to its default binding for
	 * every view.
	 */
	private static SimpleAdapter.ViewBinder viewBinder;
	
	
	/**
	 * Capacities of the parse arrays. The search parser rejects more than DATATYPELENGTH types or
	 * an ID count above min(DATALENGTH, DATAIDLENGTH) = 32. The refresh parser rejects any
	 * per-device data length above DATALENGTH.
	 */
	private static final int DATATYPELENGTH = 128;
	private static final int DATAIDLENGTH = 128;
	private static final int DATALENGTH = 32;
	private static Vector<Integer> SearchTypeArray;
	private static Vector<Integer> SearchLengthArray;     // listType  and listID sum
	private static Vector<Integer> SearchDataLengthArray;
	private static Integer[][] searchIDArray;   // [type][position]
	private static Integer[][][] searchDataArray; //[type][positionID][]
	/**
	 * One Device per discovered unit, in type-then-ID order, matching the order in which refresh
	 * data is laid out.
	 */
	private static Vector<Device> vDeviceArray;
	/**
	 * Number of motor and LED rows. GyroSize two-byte values make a 12-byte gyro record, which is
	 * the length updateWindow checks for.
	 */
	private static int ArraySize = 4;
	private static int GyroSize = 6;
	private static int GyroByteSize = 2;
	
	/**
	 * Starts true. doDiscovery clears it when it starts a refresh thread and stop() sets it again.
	 * While it is false, onItemClick refuses dialogs after too many unanswered polls.
	 */
	public static boolean mStopped = true;
	private static boolean mIsSending = false;
	/**
	 * Set when the refresh button is pressed. The refresh loop checks it each pass, runs a
	 * BusSearchingThread and waits for it; that thread clears the flag once its wait ends.
	 */
	private static boolean mBusSearching = false;
	/**
	 * True while the refresh button is held. BusSearchingButtonDisplayThread exits once it turns
	 * false, and BusSearchingThread also clears it when it finishes.
	 */
	private static boolean mBusSearchingDisplay = false;
	/**
	 * An Index ordinal that picks which command BusSearchingThread sends.
	 */
	private static int mUserSettingType = 0;
	
	/**
	 * Polls sent since the last reply. update(int, int, byte[]) resets it to 0. Above 4 the
	 * refresh loop backs off; above 9, with polling running, onItemClick shows a warning instead
	 * of a dialog.
	 */
	int mDataSendCount = 0;
	/**
	 * Makes the next DataRefreshThread sleep mSendLongInterval before its first poll. Each set
	 * method sets it again before starting a new thread.
	 */
	private boolean mFirstIn = true;
	/**
	 * Becomes true once a search finds at least one device and gates the eDataRefresh poll; only
	 * the constructor sets it back to false.
	 */
	private boolean mBusSearched = false;
	/**
	 * True while a set method is sending. The refresh loop checks it between steps and breaks out,
	 * which lets the set method's join return.
	 */
	public boolean mUserSetting = false;
	public boolean mProtect = false;

	private int mCount = 10;
	/**
	 * Position and value that BusSearchingThread sends in its motor, servo and LED branches.
	 */
	private static int mPos = 0;
	private static int mValue = 0;
	
	/**
	 * Set true only when update(Index, byte[]) reaches its end. Early returns on short or
	 * malformed data leave it unchanged.
	 */
	public static boolean updateWindowOk = false;
	
	/**
	 * Tab underline image. offset is its left margin within one half of the screen, and bmpW is
	 * its assumed width in pixels.
	 */
	private static ImageView cursor;   //动画图片   
	private static int offset = 0;
	private static int currIndex = 0;
	private static int bmpW;     //动画图片宽度   
	// 将要分页显示的View装入数组中  
    private static ArrayList<View> listViews; 
    
    
    /** 
     * 初始化ViewPager 
     */  
	
	public void initViewPager(){  
		// 实例化ViewPager
		mPager = (ViewPager)mMainActivity.findViewById(R.id.vPager);
		
		// 装载List<View>
		listViews = new ArrayList<View>();  
		
		// Both pages are inflated without a parent so that MyPagerAdapter can add them itself.
		// init() looks up the four lists inside these views, so it must run after this method.
		LayoutInflater mInflater = mMainActivity.getLayoutInflater(); 
		// view1
		listViews.add(mInflater.inflate(R.layout.data_view, null)); 
		// view2
		listViews.add(mInflater.inflate(R.layout.data_view1, null));
		
		// 设置ViewPager的Adapter  
		mPager.setAdapter(new MyPagerAdapter(listViews));  
		// 设置默认开启的页面为第一个页面   
		mPager.setCurrentItem(page1);  
		// 设置页面切换时的监听器  
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());  
    }  
 
    

	/** 
	 * 初始化电机数据 
	 */  
    private ArrayList<Map<String,Object>> prepareData(){  
      // Appends ArraySize rows to listMotorData, which the constructor has just created empty.
      // updataMotor later replaces these rows with set(i), so exactly four must exist.
      for(int i=0; i< ArraySize; i++){
    	  Map<String,Object> item = new TreeMap<String,Object>();
    	  
    	  item.put(OneData.eMotorLabel.toString(), mMotorArray[i]);
    	      
    	  // Rows start with "0" strings. updataMotor replaces them with the stored Integer setting
    	  // and the received speed text.
    	  item.put(OneData.eMotorUserSet.toString(), "0");
    	  item.put(OneData.eMotorRealTime.toString(), "0");
    	  
    	  listMotorData.add(item); 
      }
      
      return listMotorData;  
    }  
    
    /** 
	 * 初始化传感器数据 
	 */  
    private ArrayList<Map<String,Object>> prepareDataSensor(){      
      // The sensor list starts empty; updataSensor fills it after a bus search has produced
      // labels.
      return listSensorData;
    }

    
    /** 
	 * 初始化舵机数据 
	 */  
    private ArrayList<Map<String,Object>> prepareDataServo(){
    	// The servo list also starts empty and is filled by updataServo.
    	return listServoData;
    }
    
    /** 
	 * 初始化LED数据 
	 */ 
    private ArrayList<Map<String,Object>> prepareDataLed(){  
      // Creates the four fixed LED rows that updataLed later overwrites by index. "-" shows until
      // a value is chosen for that LED.
      for(int i=0; i< ArraySize; i++){
    	  Map<String,Object> item = new TreeMap<String,Object>();
    	  
    	  item.put(OneData.eLedLabel.toString(), mLedArray[i]);
    	  item.put(OneData.eLedUserSet.toString(), "-");
    	  
    	  
    	  listLedData.add(item);  
      }
      
      return listLedData;  
    }
    
    
    
        
    /** 
	 * 初始化样例数据 
	 */  
    private ArrayList<Map<String,Object>> prepareData1(){  
      // Builds a new list of four fixed motor rows, separate from listMotorData, so it leaves the
      // adapters untouched.
      ArrayList<Map<String,Object>> data = new ArrayList<Map<String,Object>>();  
      
      Map<String,Object> item = new TreeMap<String,Object>();
      
      item.put(OneData.eMotorLabel.toString(), "A:");
      item.put(OneData.eMotorUserSet.toString(), "5");
      item.put(OneData.eMotorRealTime.toString(), "6");
      
      data.add(item);    
      
      Map<String,Object> item1 = new TreeMap<String,Object>();  
      item1.put(OneData.eMotorLabel.toString(), "B:");
      item1.put(OneData.eMotorUserSet.toString(), "777");
      item1.put(OneData.eMotorRealTime.toString(), "888");
      data.add(item1);
      
      Map<String,Object> item2 = new TreeMap<String,Object>();  
      item2.put(OneData.eMotorLabel.toString(), "C:");
      item2.put(OneData.eMotorUserSet.toString(), "99");
      item2.put(OneData.eMotorRealTime.toString(), "77");
      data.add(item2);
      
      Map<String,Object> item3 = new TreeMap<String,Object>();  
      item3.put(OneData.eMotorLabel.toString(), "D:");
      item3.put(OneData.eMotorUserSet.toString(), "90009");
      item3.put(OneData.eMotorRealTime.toString(), "80008");
      data.add(item3);
      return data;  
    }
    
    /**
     * Creates the instance on the first call with the given activity. Later calls ignore their
     * argument and return the same instance.
     */
    public static DataMonitor getInstance(MainActivity mainActivity) {
		if (mDataMonitor == null) {
			mDataMonitor = new DataMonitor(mainActivity);
		}

		return mDataMonitor;
	}
	
    /**
     * Places the tab underline under the first tab by shifting its image matrix, so the
     * page-change animations can start from that spot.
     */
    private void initImageView(){
		cursor = (ImageView) mMainActivity.findViewById(R.id.cursor);
		bmpW = 50;
		//获取分辨率宽度  
		DisplayMetrics dm = new DisplayMetrics();
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;  
		// Centres the underline in the left half of the screen; for example, a 1080 px wide screen
		// gives (540 - 50) / 2 = 245 px.
		offset = (screenW / 2 - bmpW) / 2;   //动画图片偏移量  
		//imgageview设置平移，使下划线平移到初始位置（平移一个offset）  
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		//将平移设置到matrix中  
		cursor.setImageMatrix(matrix);
    }
    
    
    
    
    
	
	/** 
	 * ViewPager适配器 
	 */  
	public class MyPagerAdapter extends PagerAdapter {  
		/**
		 * The page views in pager order; position n in the pager is element n of this list.
		 */
		public List<View> mListViews; 

		public MyPagerAdapter(List<View> mListViews) {  
			this.mListViews = mListViews;  
		}  
		/**
		 * Detaches the page at this position when the pager releases it; the same View object is
		 * added back by instantiateItem later.
		 */
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager) container).removeView(mListViews.get(position));  
		}  
		@Override  
		public void finishUpdate(View container) {} 
		@Override  
		public int getCount() {              
			return  mListViews.size();  
		}  
		/**
		 * Adds the page view at child index 0 and returns the view itself as the page key, which
		 * is why isViewFromObject is a plain identity check.
		 */
		@Override  
		public Object instantiateItem(View container, int position) {  
			((ViewPager) container).addView(mListViews.get(position), 0);  
			return mListViews.get(position);  
		}  
		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			return view == object;  
		}  
		@Override  
		public void startUpdate(View container) {} 
	}  
	
	
	/** 
	 * 页卡切换监听 
	 */  
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		
		/**
		 * The field initialiser runs when the listener is created inside initViewPager, using
		 * offset and bmpW as they are at that moment.
		 */
		int one = offset*2 + bmpW;//页卡1 -> 页卡2 偏移量
		@Override  
		public void onPageScrollStateChanged(int state) {} 
		@Override  
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {} 
		@Override  
		public void onPageSelected(int position) {  
			Animation animation = null;  
			// Picks the slide by where the cursor came from: back to page1 moves it from one to 0,
			// and forward to page2 moves it from offset to one.
			switch (position) {  
			    case page1:
					if (currIndex == page2) {  
						animation = new TranslateAnimation(one, 0, 0, 0);//平移动画
					}
			        break; 
			    case page2:
					if (currIndex == page1) {  
						animation = new TranslateAnimation(offset, one, 0, 0);//平移动画
					}
			        break;
			}  
			// Records the new page before animating, so the next selection knows which page the
			// cursor is leaving.
			currIndex = position;  
			// setFillAfter keeps the underline drawn at the end point of the slide instead of
			// snapping back.
			animation.setFillAfter(true);// True:图片停在动画结束位置  
			animation.setDuration(2000); //设置动画持续时间

			cursor.startAnimation(animation);//开始动画  
		}  
	}   
    
    
    
    /** 
     * 初始化标题的点击监听 
     */  
    private void initTextView(){  
    	// The two header images act as tabs; each gets a listener bound to its page number.
    	ImageView t1 = (ImageView)mMainActivity.findViewById(R.id.imageView1);  
        ImageView t2=(ImageView)mMainActivity.findViewById(R.id.imageView2);  
    
		t1.setOnClickListener(new MyOnClickListener(page1));
		t2.setOnClickListener(new MyOnClickListener(page2));
    }  
    
    
    /** 
     * 头标点击监听。两个标题公用一个Listener 
     */  
    public class MyOnClickListener implements View.OnClickListener{  
        /**
         * Page number this header switches to, fixed when the listener is created.
         */
        private int index=0;  
        public MyOnClickListener(int i){  
            index=i;  
        }  
  
        public void onClick(View v) {  
            mPager.setCurrentItem(index); 
        }  
    };  
      
	/**
	 * Wires the refresh button, builds label arrays and adapters, allocates the parse storage,
	 * then sets up the pager, cursor and lists. Adapters come before init() because init()
	 * attaches them, and initViewPager comes before init() because init() searches its page views.
	 * It ends by asking the activity to start receiving and by starting polling through
	 * doDiscovery.
	 */
	public DataMonitor(MainActivity main) {
		super();
		
		// Stored first, because every view lookup and inflater call below goes through this static
		// reference.
		mMainActivity = main;
		
		// 点击刷新 按钮响应
		ImageButton button = (ImageButton)mMainActivity.findViewById(R.id.buttonRefresh);
		
        // Press and release drive a bus search. Press marks the search as wanted and starts the
        // display thread; release clears the display flag and waits for that thread on the UI
        // thread, which can take up to one 300 ms sleep.
        button.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	
            	ImageButton imgButton = (ImageButton)v;
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:{  
                        imgButton.setImageResource(R.drawable.refreshing2);  
                        
                        // Selects the search branch in BusSearchingThread. The search itself
                        // starts on the refresh loop's next pass, when it sees mBusSearching.
                        mUserSettingType = DataMonitor.Index.eBus485Search.ordinal();
                        
                        mBusSearching = true;
                        mBusSearchingDisplay = true;
                        mBusSearchingButtonDisplayThread = null;
                        mBusSearchingButtonDisplayThread = new BusSearchingButtonDisplayThread();
                        mBusSearchingButtonDisplayThread.start();
                }break;  
  
                case MotionEvent.ACTION_UP:{  
                	// Clearing the flag first lets the display thread leave its loop, so the join
                	// below can finish.
                	mBusSearchingDisplay = false;
                	
                	try {
        				mBusSearchingButtonDisplayThread.join();
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
                	
                	imgButton.setImageResource(R.drawable.refresh);  
                }break;  
                }  
                // Consuming every event keeps the button receiving both ACTION_DOWN and ACTION_UP.
                return true;  
            }
        });
        
        
		mMotorArray = new String[ArraySize];
		mMotorArray[0] = "A:";
		mMotorArray[1] = "B:";
		mMotorArray[2] = "C:";
		mMotorArray[3] = "D:";
        
		mLedArray = new String[ArraySize];
		mLedArray[0] = "LED1:";
		mLedArray[1] = "LED2:";
		mLedArray[2] = "LED3:";
		mLedArray[3] = "LED4:";
        
        // gyro labels and values
        mGyroArray = new String[GyroSize];
        // Labels for the six gyro values in decode order; updateWindow writes each as "|" + label
        // + value.
        mGyroArray[0] = "Px";
        mGyroArray[1] = "y";
        mGyroArray[2] = "z";
        mGyroArray[3] = "Ax";
        mGyroArray[4] = "y";
        mGyroArray[5] = "z";
        
        // Last decoded gyro values as text, overwritten on every gyro record.
        mGyroDataArray = new String[GyroSize];
        mGyroDataArray[0] = "0";
        mGyroDataArray[1] = "0";
        mGyroDataArray[2] = "0";
        mGyroDataArray[3] = "0";
        mGyroDataArray[4] = "0";
        mGyroDataArray[5] = "0";
        
        // Must exist before prepareData, which appends into it and returns the same list to the
        // adapter.
        listMotorData = new ArrayList<Map<String,Object>>();
        mMotorAdapter = new SimpleAdapter(mMainActivity,prepareData(), R.layout.motor_data,
        					new String[] {OneData.eMotorLabel.toString(), OneData.eMotorUserSet.toString(), OneData.eMotorRealTime.toString()},
        					new int[] {R.id.data_label,R.id.data_user_set,R.id.data_real_time});
        viewBinder = new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                String textRepresentation) {
              return false;
            }
        };
        
        
        mMotorAdapter.setViewBinder(viewBinder); 
                
        listSensorData = new ArrayList<Map<String,Object>>();
        // The sensor adapter shares listSensorData; updataSensor clears and refills that same list
        // and then notifies this adapter.
        mSensorAdapter = new SimpleAdapter(mMainActivity,prepareDataSensor(), R.layout.sensor_data,
        					new String[] {OneData.eSensorLabel.toString(), OneData.eSensorRealTime.toString()},
        					new int[] {R.id.data_label, R.id.data_real_time});
        
        listServoData = new ArrayList<Map<String,Object>>();
        // Servo rows reuse the motor row layout with servo keys, so servo rows show the same three
        // columns as motor rows.
        mServoAdapter = new SimpleAdapter(mMainActivity,prepareDataServo(), R.layout.motor_data,
				new String[] {OneData.eServoLabel.toString(), OneData.eServoUserSet.toString(), OneData.eServoRealTime.toString()},
				new int[] {R.id.data_label,R.id.data_user_set,R.id.data_real_time});
        
        listLedData = new ArrayList<Map<String,Object>>();
        // LED rows bind only label and user-set, leaving the real-time view of the shared layout
        // unbound.
        mLedAdapter = new SimpleAdapter(mMainActivity,prepareDataLed(), R.layout.motor_data,
				new String[] {OneData.eLedLabel.toString(), OneData.eLedUserSet.toString()},
				new int[] {R.id.data_label,R.id.data_user_set});
       
        
        
        
		// 初始化解析工具
	    SearchTypeArray = new Vector<Integer>();
	    // Parse state shared by update, updateBusWindow and updateWindow; cleared and refilled
	    // from each search or refresh reply.
	    SearchLengthArray = new Vector<Integer>();     // listType  and listID sum
	    SearchDataLengthArray = new Vector<Integer>();
	    vDeviceArray = new Vector<Device>();
	    
        mServoSetArray = new Vector<Integer>();
        mServoIDArray = new Vector<Integer>();
        mLedSetArray = new Vector<String>();
        // Linked lists are cleared and rebuilt on every search or refresh and are read by index.
        mSensorArrayTemp = new LinkedList<String>();
        mServoArrayTemp = new LinkedList<String>();
        mSensorRealTime = new LinkedList<String>();
        // Assigned here although its static declaration appears further down the class; static
        // fields are visible anywhere in the class.
        mServoArraySpeed = new LinkedList<String>();
		mMotorArrayTemp = new String[ArraySize];
		mMotorSetArray = new int[ArraySize];
		for(int i=0;i<ArraySize;i++){
			mMotorSetArray[i] = 0;
		}
		// Fixed-size storage for IDs and per-device data bytes. Elements start null and are filled
		// only by the search and refresh parsers.
		searchIDArray = new Integer[DATATYPELENGTH][DATALENGTH];
		searchDataArray = new Integer[DATATYPELENGTH][DATAIDLENGTH][DATALENGTH];
		
		// The cursor starts on the first tab, matching setCurrentItem(page1) in initViewPager.
		currIndex = page1;
		
        // Order matters: pager pages, then the cursor that needs the screen width, then lists
        // inside the pages, then the headers.
        initViewPager();
        initImageView();
        init(); 
        // 初始化标题  
        initTextView();
        
        // Static flags outlive any one instance, so they are reset here for a newly built monitor.
        mFirstIn = true;
    	mBusSearched = false;
    	updateWindowOk = false;
        mUserSetting = false;
        mProtect = false;
        mBusSearching  = false;
        mUserSettingType = 0;
        
        // start receiving
        mMainActivity.doReceive();
        
    	// On first construction no refresh thread exists yet; one is created and doDiscovery
    	// starts it.
    	if (getmDataRefreshThread() == null){
        	setmDataRefreshThread(new DataRefreshThread());
    		
        	// find devices
	    	doDiscovery();  
	    }
	}  
	
	
	/** 
	 * 默认加载ListView 
	 */  
	public void init(){     
		
		// Find and set up the ListView for motors
		motorListView = (ListView) listViews.get(page1).findViewById(R.id.listViewMotor);
        motorListView.setAdapter(mMotorAdapter); 
        // All four lists share one listener, which tells rows apart by the keys their maps
        // contain.
        motorListView.setOnItemClickListener(mDeviceClickListener);
        
        // Find and set up the ListView for sensorDevices 
		sensorListView = (ListView) listViews.get(page1).findViewById(R.id.listViewSensor);
        sensorListView.setAdapter(mSensorAdapter); 
        sensorListView.setOnItemClickListener(mDeviceClickListener);
   
       
        
		// Find and set up the ListView for servos
		servoListView = (ListView) listViews.get(page2).findViewById(R.id.listViewServo);
		servoListView.setAdapter(mServoAdapter); 
		servoListView.setOnItemClickListener(mDeviceClickListener);
   
        
        // Find and set up the ListView for LEDs 
        ledListView = (ListView) listViews.get(page2).findViewById(R.id.listViewLed);
        ledListView.setAdapter(mLedAdapter); 
        ledListView.setOnItemClickListener(mDeviceClickListener);
   
        
        // sample data frames (unused)
        byte[] hA = {0x00,0x09,0x02,0x32,0x02,0x77,0x02,0x01,0x02,0x01,0x02, 0x51};
        byte[] hB = {0x00, 0x08, 0x02, 0x01, 0x02, 0x01, 0x01, (byte) 0xee, 0x00, 0x00, 0x0c};
        byte[] hC = {0x00, 0x01, 0x02,0x03, 0x04, 0x02, 0x02, 0x02, 0x02, 0x02, 0x00, 0x00, 0x05, 0x06, 0x07, 0x00, 0x08, 0x07, 0x06, 0x05};
        
	}
	
	
	
	/** 
	 * ListView 中某项被选中后的逻辑 
	 */  
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		  
		  // With polling running and more than 9 unanswered polls, shows a warning and pins the
		  // count at 10, so each tap warns again until a reply resets it to 0.
		  public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			  
			  if (mStopped == false && mDataSendCount > 9){
				  // Toast 显示提示信息
				  Toast toast = Toast.makeText(mMainActivity, R.string.not_received_data, Toast.LENGTH_LONG);
				  
			      toast.show();
	        	  mDataSendCount = 10;
			  } else {
				  @SuppressWarnings("unchecked")
				  Map<String, Object> item = (TreeMap<String, Object>) av.getItemAtPosition(position);
				  
				  // Saved for the dialog callbacks below, which run later when a button is
				  // pressed.
				  currentIndex = position;
	        
				  // 点击弹出对话框 
			      if(item.containsKey(OneData.eMotorLabel.toString())){
				    		  
				    		  // Creates a layout
				    		  LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();
				    		  final View customLayout = layoutInflater.inflate(R.layout.motor_setting_dialog,
                                                        (ViewGroup) mMainActivity.findViewById(R.id.custom_dialog));
				    		  
				    		  EditText settingText = (EditText) customLayout.findViewById(R.id.editText1);
				    		  
				    		  // 显示原来的值
				    		  SeekBar motorSpeedBar = (SeekBar) customLayout.findViewById(R.id.seekBar_motor);
				    		  // Both the SeekBar and the text field show the speed magnitude; the
				    		  // direction is held by the radio group.
				    		  motorSpeedBar.setMax(MOTORSPEEDMAX - MOTORSPEEDMIN); 
				    		  
				    		  // Prefills the dialog from the stored signed value; for example, -7
				    		  // checks radio1 and shows 7 in both the text field and the SeekBar.
				    		  if (currentIndex < mMotorSetArray.length){
				    			  if (mMotorSetArray[currentIndex] < 0){
				    				  RadioButton rb = ((RadioButton) customLayout.findViewById(R.id.radio1));
				    				  // set the radio on
				    				  rb.setChecked(true);
				    				  
				    				  // set motor data on the seekbar
				    				  settingText.setText(String.valueOf(0 - mMotorSetArray[currentIndex]));
									  motorSpeedBar.setProgress(0 - mMotorSetArray[currentIndex]);
				    			  } else {
				    				  settingText.setText(String.valueOf(mMotorSetArray[currentIndex]));
									  motorSpeedBar.setProgress(mMotorSetArray[currentIndex]);
				    			  }
				    		  }
				    		  
				    		  TextView defaultText = (TextView) customLayout.findViewById(R.id.textView1);
				    		  defaultText.setText("电机的设置范围是" + MOTORSPEEDMIN 
				    				  + " ~ " + MOTORSPEEDMAX);
				    		  
				    		  // 本监听器是为了让简单的拖动就能够设置输入框的数据
				    		  motorSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				    				
				    				// Dragging the bar copies its progress into the text field,
				    				// which is what the confirm button reads.
				    				public void	onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				    					EditText settingText = (EditText) customLayout.findViewById(R.id.editText1);
				    					settingText.setText(String.valueOf(progress));
				    				}
				    				
				    				public void	onStartTrackingTouch(SeekBar seekBar) {}
				    				
				    				public void	onStopTrackingTouch(SeekBar seekBar) {}
				    		  });
				    		  
				    	      new AlertDialog.Builder(mMainActivity)
				    	      .setTitle("请输入")
				    	      .setView(customLayout)
				    	      .setPositiveButton("确定",
					    	          new DialogInterface.OnClickListener() {
					    	             public void onClick(DialogInterface dialog, int which) {
					    	            	 int temp = 0;
					    	            	 
					    	            	 EditText settingText = (EditText) customLayout.findViewById(R.id.editText1);
					    	            	 try {
					    	            	 	// The text field is the only source of the value, so
					    	            	 	// typed text wins over the bar position.
					    	            	 	temp = Integer.parseInt(settingText.getText().toString());
					    	            	 } catch (NumberFormatException e) {
					    	            	 	return;  // a field without a number sets nothing
					    	            	 }
					    	            	 
					    	            	 // The range check applies to the magnitude; the sign
					    	            	 // is added afterwards from the radio group.
					    	            	 if(MOTORSPEEDMIN <= temp && MOTORSPEEDMAX >= temp){				    	            		 
						    	            	 mMotorSetArray[currentIndex] = temp;
						    	            	 
						    	            	 // Read the checked radio: radio1 means reverse direction
						    	            	 RadioGroup group = (RadioGroup)(customLayout.findViewById(R.id.radioGroup1));  
						    	      			 // Only radio1 negates the speed; for example, 5 with
						    	      			 // radio1 checked is stored and sent as -5.
						    	      			 if (R.id.radio0 != group.getCheckedRadioButtonId()) {
						    	      			if(R.id.radio1 == group.getCheckedRadioButtonId()){
						    	      				mMotorSetArray[currentIndex] = 0 - mMotorSetArray[currentIndex];
						    	      			}else{
						    	      				assert(false);
						    	      			}
						    	      		}	
						    	      			 
						    	            	 // 发送设置结果
						    	            	 setMotor(currentIndex, mMotorSetArray[currentIndex]);
						    	            	 // Rebuilds the motor rows so the user-set column
						    	            	 // shows the new signed value.
						    	            	 updataMotor();
					    	            	 } else {
					    	            		 // Out-of-range values send nothing and leave the
					    	            		 // stored setting as it was.
					    	            		 Toast toast = Toast.makeText(mMainActivity, "设置 " 
					    	            				 + temp + " 设置速度超出范围", Toast.LENGTH_LONG);  
							    	    	     toast.show();
					    	            	 }
					    	             }
					    	      })
					    	      .setNegativeButton("取消", null)		    	      
			            		  .show();
	                  
	            	}
	            	
	            	else if(item.containsKey(OneData.eServoLabel.toString())){		

			    		  
			    		  // Creates a layout
			    		  LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();
			    		  // The servo dialog has no direction choice; the value is an absolute
			    		  // position from 0 to 1023.
			    		  final View customLayout = layoutInflater.inflate(R.layout.servo_setting_dialog,
			    				  (ViewGroup) mMainActivity.findViewById(R.id.servo_dialog));
			    	       
			    		  TextView defaultText = (TextView) customLayout.findViewById(R.id.textView1);
			    		  defaultText.setText("舵机的设置范围是" + SERVOSPEEDMIN 
			    				  + " ~ " + SERVOSPEEDMAX);
			    		  
	            		  SeekBar servoSpeedBar = (SeekBar) customLayout.findViewById(R.id.seekBar_servo);
	            		  servoSpeedBar.setMax(SERVOSPEEDMAX - SERVOSPEEDMIN); 
	            		  
	            		  // Prefills only if this row was set before; otherwise the dialog keeps
	            		  // its layout defaults.
	            		  if (mServoSetArray.size() > currentIndex){
			    			  servoSpeedBar.setProgress(mServoSetArray.get(currentIndex));
			    			  
				    		  EditText settingText = (EditText) customLayout.findViewById(R.id.editText1);
				    		  
			    			  settingText.setText(String.valueOf(mServoSetArray.get(currentIndex)));
	            		  }
			    		  
			    		  servoSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			    				
			    				// Copies the bar position into the text field, which the confirm
			    				// button reads.
			    				public void	onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
			    					EditText settingText = (EditText) customLayout.findViewById(R.id.editText1);
			    					settingText.setText(String.valueOf(progress));
			    				}
			    				
			    				public void	onStartTrackingTouch(SeekBar seekBar) {}
			    				
			    				public void	onStopTrackingTouch(SeekBar seekBar) {}
			    		  });
			    		  
			    	      new AlertDialog.Builder(mMainActivity)
			    	      .setTitle("请输入")
			    	      .setView(customLayout)
			    	      .setPositiveButton("确定",
				    	          new DialogInterface.OnClickListener() {
				    	             public void onClick(DialogInterface dialog, int which) {
				    	            	 int temp = 0;
				    	            	 
				    	            	 EditText settingText = (EditText) customLayout.findViewById(R.id.editText1);
				    	            	 try {
				    	            	 	// Text that is not a number closes the dialog without
				    	            	 	// sending anything.
				    	            	 	temp = Integer.parseInt(settingText.getText().toString());
				    	            	 } catch (NumberFormatException e) {
				    	            	 	return;  // a field without a number sets nothing
				    	            	 }
				    	            	 
				    	            	 // temp range check 
				    	            	 if(SERVOSPEEDMIN <= temp 
				    	            			 && SERVOSPEEDMAX >= temp){				    	            		 
										 	// vector可能还没有内容，要添加数据
										 	if(currentIndex >= mServoSetArray.size())
										 	{
										 		// Pads mServoSetArray with zeros up to this row; for
										 		// example, size 0 with currentIndex 2 adds three
										 		// zeros before set(2, temp).
										 		for(int j=0;j<=currentIndex;j++){
										 			if(j>= mServoSetArray.size())  
										 				mServoSetArray.add(0);
										 		}
										 	}
										 				    	            			 
						    	            // Stores the position, then sends it with the servo's
						    	            // bus ID from mServoIDArray rather than its row
						    	            // position.
						    	            mServoSetArray.set(currentIndex, temp);
						    	            
						    	            // send set cmd
						    	            setServo(mServoIDArray.get(currentIndex), mServoSetArray.get(currentIndex));
						    	            
						    	            // Refreshes the servo rows so the new user-set value
						    	            // shows at once.
						    	            updataServo();
			    	            	 } else {
			    	            		 Toast toast = Toast.makeText(mMainActivity, "设置 " 
			    	            				 + temp + " 设置位置超出范围", Toast.LENGTH_LONG);  
						    	    	     toast.show();
			    	            	 }
			    	             }
			    	      })
			    	      .setNegativeButton("取消", null)		    	      
	            		  .show();
	                  
	            	}
	            	
	            	else if(item.containsKey(OneData.eLedLabel.toString())){
	            		
	            		// set data
	            		LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();
			    		  // The LED dialog offers two radio choices; the chosen button's text is
			    		  // stored and shown, and its position is sent.
			    		  final View customLayout = layoutInflater.inflate(R.layout.led_setting_dialog,
			    				  (ViewGroup) mMainActivity.findViewById(R.id.led_dialog));
	            		  
	            		  if (currentIndex < mLedSetArray.size()){
			    			  // If the stored text for this LED equals the literal compared here,
			    			  // radio1 starts checked, so the last stored choice sets the dialog's
			    			  // initial state.
			    			  if (mLedSetArray.get(currentIndex).compareTo("开") == 0){
			    				  RadioButton rb = ((RadioButton) customLayout.findViewById(R.id.radio1));
			    				  // set the radio on
			    				  rb.setChecked(true);
			    			  }
	            		  }
			    		  
	    	      new AlertDialog.Builder(mMainActivity)
	    	      .setTitle("请输入")
	    	      .setView(customLayout)
	    	      .setPositiveButton("确定",
		    	          new DialogInterface.OnClickListener() {
		    	             public void onClick(DialogInterface dialog, int which) {
		    	            	 // Read the checked radio
		    	            	 RadioGroup group = (RadioGroup)(customLayout.findViewById(R.id.radioGroup1));
		    	      			 // Reads the checked button both for its text, which is displayed,
		    	      			 // and for its ID, which picks the value to send.
		    	      			 int checkedRadioButtonID = group.getCheckedRadioButtonId();
		    	      			 RadioButton checkedRadioButton = (RadioButton)customLayout.findViewById(checkedRadioButtonID);
		    	      			 String checkedRadioButtonText = checkedRadioButton.getText().toString();
				    	      		
				    	      		int value = 0;
				    	      		// radio0 sends 0 and radio1 sends 1; the LED row position is
				    	      		// sent as the position.
				    	      		if(R.id.radio0 == checkedRadioButtonID){
				    	      			value = 0;
				    	      		} else if(R.id.radio1 == checkedRadioButtonID){
				    	      			value = 1;
				    	      		} else {
				    	      			assert(false);
				    	      		}
				    	      		
				    	            // store the setting LED data
		    						// vector可能还没有内容，要添加数据
								 	if(currentIndex >= mLedSetArray.size())
								 	{
								 		// Pads mLedSetArray with "-" up to this row so
								 		// set(currentIndex) has an existing slot.
								 		for(int j=0;j<=currentIndex;j++){
								 			if(j>= mLedSetArray.size())
								 				mLedSetArray.add("-");
								 		}
								 	}
									mLedSetArray.set(currentIndex, checkedRadioButtonText);
									
					    	        // send set cmd
					    	        setLed(currentIndex, value);			    		  
									
				            	 	// Redraws the four LED rows from mLedSetArray.
				            	 	updataLed(); 
		    	             }
	    	      })
	    	      .setNegativeButton("取消", null)		    	      
          		  .show();
			         
	            	} else  if(item.containsKey(OneData.eSensorLabel.toString())){
	            		// Among sensor rows, only those whose label contains the compass prefix
	            		// open a dialog; other sensor rows do nothing when tapped.
	            		if(mSensorArrayTemp.get(currentIndex).contains(compass)){  //  "指南针"
	            			
	                		// set data
	                		LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();
				    		  final View customLayout = layoutInflater.inflate(R.layout.compass_setting_dialog,
				    				  (ViewGroup) mMainActivity.findViewById(R.id.compass_dialog));
				    		  
		    	      new AlertDialog.Builder(mMainActivity)
		    	      .setTitle("请输入")
		    	      .setView(customLayout)
		    	      .setPositiveButton("确定",
			    	          new DialogInterface.OnClickListener() {
			    	             public void onClick(DialogInterface dialog, int which) {
			    	            	 // Read the checked radio
			    					RadioGroup group = (RadioGroup) (customLayout.findViewById(R.id.radioGroup1));
			    					int checkedRadioButtonID = group.getCheckedRadioButtonId();
			    					RadioButton checkedRadioButton = (RadioButton) customLayout
			    							.findViewById(checkedRadioButtonID);
			    					String checkedRadioButtonText = checkedRadioButton.getText()
			    							.toString();
					    	      		
			    					int value = 0;
					    	      	// The compass dialog sends 1 for radio0 and 2 for radio1.
					    	      	if (R.id.radio0 == checkedRadioButtonID) {
			    						value = 1;
						    	    } else if(R.id.radio1 == checkedRadioButtonID){
						    	    	value = 2;
						    	    } else {
			    						assert (false);
			    					}
					    	            
					    	     	// Gets the bus ID back from the row label; for example,
					    	     	// compass prefix + "5:" becomes "5", which is sent as position
					    	     	// 5.
					    	     	if(currentIndex < mSensorArrayTemp.size()){
									    // remove the origin string for get id
										String tempID = mSensorArrayTemp.get(currentIndex).replace(compass, "").replace(":", "");
					    	      	     
					    	      	    // send set cmd
					    	      	    setCompass(Integer.parseInt(tempID), value); 
					            	 }
				            	 
			    	             }
		    	      })
		    	      .setNegativeButton("取消", null)		    	      
            		  .show();
	            	}
			 }
	    }
    }
    };
    
    
    
    
    /**
     * Starts polling only when no refresh thread is running. After stop() a new thread object is
     * needed; otherwise the stored thread is started.
     */
    public void doDiscovery() { 
    	if (! this.getmDataRefreshThread().isAlive() ){
    		if (mStopped){
    	       setmDataRefreshThread(null);
    	       setmDataRefreshThread(new DataRefreshThread());
    	        
    	        // A new Thread object can be started once, which is why the stored one is replaced
    	        // first.
    	        this.getmDataRefreshThread().start();
    		} else {
    			getmDataRefreshThread().start();
    		}
    		
    		// Marks polling as running, which enables the unanswered-poll warning in onItemClick.
    		mStopped = false;
    	}
    } 

	/**
	 * Only sets the flag. The refresh loop tests mMainWindowShow and mUserSetting, and the flag
	 * makes the next doDiscovery create a fresh thread.
	 */
	public void stop() {
		mStopped = true;
	}
    
    /**
     * Runs one command on the refresh thread's behalf; the refresh loop starts it and joins it, so
     * polling pauses until it finishes.
     */
    private class BusSearchingThread extends Thread{ 
	  	 
		@SuppressLint("NewApi")
		public BusSearchingThread() {
	    }	 
		public void run() {	
				// Sets the activity's own mUserSetting flag at the start of every run, whichever
				// branch follows.
				mMainActivity.mUserSetting = true;
		        if( Index.eBus485Search.ordinal() == mUserSettingType ){
					mMainActivity.sendData(Type.eSystemInput.ordinal(), Index.eBus485Search.ordinal(), 0, 0);  

					// wait for the search reply or time out
					synchronized (this) {
						try {
							// Waits up to 5000 ms for the search reply; updateBusWindow ends the
							// wait early by notifying this same thread object.
							this.wait(mSendOutOfTimeLong);
				        } catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// Cleared after the wait, so the refresh loop does not start another search on
					// its next pass.
					mBusSearching  = false;
		        } else  if( Index.eMotorSet.ordinal() == mUserSettingType ){
					// send motor setting value
					mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eMotorSet.ordinal(), mPos, mValue);

					synchronized (this) {
						try {
							// Setting commands wait at most 1000 ms; they are not notified early
							// by any path in this class.
							this.wait(mSendOutOfTimeSmall);
				        } catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		        } else  if( Index.eServoSet.ordinal() == mUserSettingType ){
					// send servo setting value
					mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eServoSet.ordinal(), mPos, mValue);
					
					synchronized (this) {
						try {
							this.wait(mSendOutOfTimeSmall);
				        } catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		        }else  if( Index.eLedSet.ordinal() == mUserSettingType ){
					// send LED setting value
					mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eLedSet.ordinal(), mPos, mValue);
					
					synchronized (this) {
						try {
							this.wait(mSendOutOfTimeSmall);
				        } catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		        }
			
			// Clears the display flag so the button display thread stops.
			mBusSearchingDisplay = false;
		} 	 
  }
  
  /**
   * Does no work besides waiting. It loops in 300 ms steps while the main window is hidden and
   * exits once the refresh button is released or a search finishes.
   */
  private class BusSearchingButtonDisplayThread extends Thread{ 
	  	 
	@SuppressLint("NewApi")
	public BusSearchingButtonDisplayThread() {
    }	 
	public void run() {	

		// wait while the refresh button is held
		while(mMainActivity.mMainWindowShow == false){	
			
			// sleep
			try {
        		// A 300 ms step bounds how long the UI thread's join on ACTION_UP can block.
        		Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (mBusSearchingDisplay == false)
				break;
		}
	}
  }
  
  /**
   * Polling loop. Each pass sends a motor poll, sends a data-refresh poll once devices are known,
   * runs a bus search if one was requested and backs off when replies stop.
   */
  class DataRefreshThread extends Thread{
	  	
    @SuppressLint("NewApi")
	public DataRefreshThread() {
    }	    
	/**
	 * The loop runs while mMainWindowShow is false and leaves when it is true or when a set method
	 * raises mUserSetting, checked between every step.
	 */
	public void run() {
		
		while(mMainActivity.mMainWindowShow == false){	
			// 首次进入先等待
			if (mFirstIn){
				// The first pass of each new thread waits 1000 ms before polling.
				try {
	        		Thread.sleep(mSendLongInterval);
	        		mFirstIn = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFirstIn = false;
			}
			
			// Leaving here ends the thread, which is what the join in the set methods waits for.
			if ( mUserSetting ){
				mMainActivity.mUserSetting = true;
				break;
			}
			
			if (mMainActivity.mMainWindowShow == false) {

		        // 电机读写
				try {
		    		Thread.sleep(mSendSmallInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				// Motor read poll; the count rises with each poll and falls back to 0 when any
				// reply arrives.
				mMainActivity.sendData(Type.eSystemInput.ordinal(), Index.eMotorWriteGet.ordinal(), 0, 0);
				mDataSendCount++;
				
				synchronized (this) {
					try {
						// Waits up to 1000 ms for a reply; dataRefreshThreadNotify ends it early.
						// An interrupt from a set method also ends it, the exception is caught,
						// and the next mUserSetting check breaks out.
						this.wait(mSendLongInterval);
			        } catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			if ( mUserSetting ){
				mMainActivity.mUserSetting = true;
				break;
			}
			
			// 仅仅在搜寻到设备之后
			if (mMainActivity.mMainWindowShow == false && mBusSearched) {
				try {
		    		Thread.sleep(mSendSmallInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	

				mMainActivity.sendData(Type.eSystemInput.ordinal(), Index.eDataRefresh.ordinal(), 0, 0);
				mDataSendCount++;
				
				synchronized (this) {
					try {
						this.wait(mSendLongInterval);
			        } catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			if ( mUserSetting ){
				mMainActivity.mUserSetting = true;
				break;
			}
			
			// Runs the search or setting command on its own thread and waits for it, so polling
			// pauses for up to 5000 ms during a search.
			if (mBusSearching){
				
				mBusSearchingThread = null;
				mBusSearchingThread = new BusSearchingThread();
				mBusSearchingThread.start();
				try {
					mBusSearchingThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
					
			if ( mUserSetting ){
				mMainActivity.mUserSetting = true;
				break;
			}
			

			// 发送过多未应答时停顿一下
			if( mDataSendCount > 4 || mProtect ){
				mMainActivity.mProtect = true;
				try {
	        		Thread.sleep(mSendLongInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				mProtect = false;
			}
		}
	}
  }
  
  public DataRefreshThread getmDataRefreshThread() {
		return mDataRefreshThread;
	}
  
  /**
   * Wakes the refresh thread's reply wait. It locks the current thread object, which is the same
   * monitor that DataRefreshThread waits on.
   */
  public void dataRefreshThreadNotify() {
	  synchronized (mDataRefreshThread){
		  mDataRefreshThread.notifyAll();
	  }
	}
  
  public void setmDataRefreshThread(DataRefreshThread mDataRefreshThread) {
		this.mDataRefreshThread = mDataRefreshThread;
	}
  
	/**
	 * Entry point for parsed replies. Any reply resets the unanswered-poll count. Indexes 0 to 2
	 * are decoded; setting acknowledgements only reset the count. For example, index 2 goes to the
	 * eDataRefresh parser.
	 */
	public void update(int type, int index, byte[] data){
		assert(type == 0);
		
		// 有返回就重新计数
		mDataSendCount = 0;
		
		if( Index.eMotorWriteGet.ordinal() == index ){
			update(Index.eMotorWriteGet, data);
		} else if( Index.eBus485Search.ordinal() == index){
			update(Index.eBus485Search, data);
		} else if( Index.eDataRefresh.ordinal() == index){
			update(Index.eDataRefresh, data);
		} else if( Index.eMotorSet.ordinal() == index){
			// do nothing
		} else if( Index.eLedSet.ordinal() == index){
			// do nothing
		}else if( Index.eServoSet.ordinal() == index){
			// do nothing
		}
	}

	/**
	 * Decodes one reply body: bytes 0 and 1 are a big-endian length and the layout after them
	 * depends on the index. Search replies rebuild the device arrays and refresh replies fill
	 * searchDataArray, with both pushing results to the lists.
	 */
	public void update(Index index, byte[] rawData){
		
		int length = rawData.length;
		int[] data = new int[length];
		int type = 0;
		int analyseLength = 0;
		int totalLength = 0;
		int typeAll = 0;     // 类型变量
		
		// change byte to int
        for (int i = 0; i < length; i++){
            // Java bytes are signed, so negatives are shifted to 0..255; for example, -1 becomes
            // 255.
            if (rawData[i] < 0){
                data[i] = rawData[i] + 256;
            } else {
                data[i] = rawData[i];
            }
        }	  
        
		if (type == 0){
						
		switch (index){
			case eMotorWriteGet:
				// Motor layout: length (2 bytes), two skipped bytes, motor count, then two
				// big-endian bytes per motor. For example, 00 06 xx xx 02 01 2C 00 0A gives speeds
				// 300 and 10.
				if (length < 4){
					return;
				}
				int i=0;
				analyseLength = data[i] * 256;
				i++;
				
				analyseLength += data[i];
				i = i + 1 + 1;   // index and type
				
				int motorCount = data[i];
				i++;		
				
				if (analyseLength != 0){
					// get motor speed
					int[] speed = new int[ArraySize];
					// Stops at the reported count, the four motor slots or the end of the data,
					// whichever comes first.
					for (int k = 0; k < motorCount && k < speed.length && k < mMotorArrayTemp.length
							&& i + 1 < length; i += 2, k++){
						speed[k] = data[i] * 256 + data[i + 1];
						mMotorArrayTemp[k] = Integer.toString(speed[k]);
					}			
					
					// display data on UI
					updataMotor();
				} else {
					// A zero length field carries no motor data and leaves the speeds unchanged.
					return;
				}		
				
				break;
				
			case eBus485Search:
				// Cleared before any check, so a rejected search reply leaves no types known.
				SearchTypeArray.clear();
				SearchLengthArray.clear();
				if (length < 3){
					return;
				}
				i = 0;
				// Search layout: length (2 bytes), type count, then a (type, ID count) pair per
				// type, then the IDs grouped by type in the same order.
				analyseLength = data[i] * 256;
				i++;
				analyseLength += data[i];
				
				// null data return(without any device)
				if (analyseLength != 0){
					i++;
					typeAll = data[i];
					
					// A search that found no types still redraws the lists, which then come out
					// empty.
					if(typeAll == 0){
						updateBusWindow();
						return;
					}
					
					i++;   // 跳过类型数目
					
					// Worked example: 00 0A 02 32 01 77 02 05 03 04 gives type 0x32 with one ID
					// (5) and type 0x77 with two IDs (3 and 4). The loop also stops once the
					// position reaches the length field's value.
					for (int j=typeAll; j>0 && i < analyseLength; j--, i++){
						// Rejects truncated data, more than 128 types or an ID count above 32,
						// clearing both arrays so the refresh parser sees no types.
						if (i + 1 >= length || SearchTypeArray.size() >= DATATYPELENGTH
								|| data[i + 1] > Math.min(DATALENGTH, DATAIDLENGTH)){
							SearchTypeArray.clear();
							SearchLengthArray.clear();
							return;
						}
						SearchTypeArray.add(data[i]);
						i++;
						SearchLengthArray.add(data[i]);  // id length
					}
					
					for (int j = 0; j < SearchLengthArray.size(); j++) {
						for (int k = 0; k < SearchLengthArray.get(j); k++) {
							if (i >= length){
								SearchTypeArray.clear();
								SearchLengthArray.clear();
								return;
							}
							
							// IDs are stored by type slot, which matches the index into
							// SearchTypeArray and SearchLengthArray.
							searchIDArray[j][k] = data[i];
							i++;
						}
					}
					
					// update devices
					updateBusWindow();
				} else {
					return;
				}
				break;
			case eDataRefresh:
				// Refresh layout: length (2 bytes), one data-length byte per known type, then for
				// each type and each of its IDs that many data bytes.
				SearchDataLengthArray.clear();
				if (length < 2){
					return;
				}
				i = 0;
				analyseLength = data[i] * 256;
				i++;
				analyseLength += data[i];
				
				i++;
				
				// null data return(without any device)
				if (analyseLength != 0){
					totalLength = analyseLength;
					
					// k counts consumed bytes against the length field. For the example search, 02
					// 01 01 F4 00 01 with length 6 is parsed in one pass: servo 5 gets 01 F4, bump
					// 3 gets 00, bump 4 gets 01.
					for (int k = 0; k < totalLength; k++){
						for (int j = 0; j < SearchTypeArray.size(); j++) {						
							// Stops on a missing byte or a length above 32 without redrawing and
							// without setting updateWindowOk.
							if (i >= length || data[i] > DATALENGTH){
								return;
							}
							SearchDataLengthArray.add(data[i]);
							i++;
							k++;			
						}
						for (int typeID = 0; typeID < SearchTypeArray.size(); typeID++) {
							for (int IDcount = 0; IDcount < SearchLengthArray.get(typeID); IDcount++) {
								for (int dataCount = 0; dataCount < SearchDataLengthArray.get(typeID); dataCount++) {
									
									// stop on truncated data
									if(rawData.length-1<i)
									{
										return;
									}
									// Stored by type slot, ID position and byte position, for
									// updateWindow to combine into numbers.
									searchDataArray[typeID][IDcount][dataCount] = data[i];
									i++;
									k++;
								}
							}
						}
					}
					
					// update devices
					updateWindow();
				} else {
					return;
				}
				break;
			}
		}
		
		updateWindowOk = true;
	}
	
	/**
	 * Rebuilds servo and sensor labels, servo IDs and the device order from the latest search
	 * arrays, then redraws both lists and wakes the waiting search thread.
	 */
	private void updateBusWindow() {
		int type = 0;
		String text = "";
	    mServoArrayTemp.clear();
		mSensorArrayTemp.clear();   // clear the origin old data
		mServoIDArray.clear();
		vDeviceArray.clear();
		
		for (int i = 0; i < SearchTypeArray.size(); i++) {
			type = SearchTypeArray.get(i);
			switch (type) {
				case smallControlHex:  // 小控制器 0xb7
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						// Each label is prefix + ID + ":"; for example, ID 5 of a small controller
						// gets that prefix followed by "5:".
						text = smallControl + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eSmallControl);
					}
					break;
				case bigControlHex:  //大控制器 0xb6
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = bigControl + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eBigControl);
					}
					break;
				case compassHex:  // 0x7d
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = compass + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eCompass);
					}
					break;
				case gyroHex:  // 陀螺仪   0x7a
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = gyro + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eGyro);							
					}
					break;
				case micHex:  // 麦克  0x7b
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = mic + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eMic);							
					}
					break;		
				case infraredHex:  // 红外  0x7c
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = infrared + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eInfrared);							
					}
					break;
				case temperatureHex:  // 0x74
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = temperature + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eTemperature);							
					}
					break;
				case colorHex:  // 0x75
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = color + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eColor);							
					}
					break;
				case ultraSonicHex:  // 0x76
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = ultraSonic + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eUltraSonic);							
					}
					break;
				case bumpHex: // 0x77
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = bump + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eBump);							
					}
					break;
				case touchHex:  // 触摸   0x7e
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = touch + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eTouch);							
					}
					break;
				case grayHex:  // 0x78
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = gray + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);					
						vDeviceArray.add(Device.eGray);
					}
					break;
				case brightHex:  // 0x79
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = bright + searchIDArray[i][j] + ":";
						
						mSensorArrayTemp.add(text);
						vDeviceArray.add(Device.eBright);							
					}
					break;
				// Servo devices go to the servo list and also record their bus ID, which setServo
				// sends as the position.
				case servoHex:
					for (int j = 0; j < SearchLengthArray.get(i); j++){
						text = servo + searchIDArray[i][j] + ":";
						
						mServoArrayTemp.add(text);
						mServoIDArray.add(searchIDArray[i][j]);
						vDeviceArray.add(Device.eServo);
					}
					break;
					
				default:
					// Unrecognised type codes fall through here and add no row and no vDeviceArray
					// entry.
					assert(false);
					break;
				}
			}
				
			// Pushes the new labels to both adapters, with values shown as 0 until a refresh reply
			// arrives.
			updataSensor();
			updataServo();
			
			// wake the waiting bus search thread
			synchronized (mBusSearchingThread) {
				mBusSearchingThread.notifyAll();
			}
			
			if (vDeviceArray.size() > 0) {
				// Finding at least one device enables the data-refresh poll in DataRefreshThread.
				mBusSearched = true;
			}   
	}
	
	/**
	 * Turns the stored data bytes into text values per device, walking types and IDs in search
	 * order. vDeviceArray decides servo or sensor, and both lists are redrawn at the end.
	 */
	private void updateWindow() {
		String text = "";
		mServoArraySpeed.clear();
		mSensorRealTime.clear();
		int total = 0;
		int totalServo = 0;
		int totalSensor = 0;
		
		for (int i = 0; i < SearchTypeArray.size(); i++) {
			
			int dataLength = SearchDataLengthArray.get(i);
			
			// A zero data length returns before the adapters are redrawn.
			if (dataLength <= 0){
				return;
			}
			
			// Longer records are decoded only when they are 12 bytes, the gyro format; other
			// lengths above 4 add no value for that type.
			if (dataLength > 4 ){
				String st;
				// Gyro: six big-endian pairs read from the end backwards; for example, last bytes
				// 01 02 give 258 for the final "z". The row text is the six "|label value" parts
				// joined in order.
				if (dataLength == 12){  // gyro
					long t;
					int n, maxLength;
					int tempOneDataLength = dataLength;
					tempOneDataLength--;
					maxLength = tempOneDataLength;

					for (int j = 0; j < SearchLengthArray.get(i); j++){  // for multi gyro devices
						st = "";
						tempOneDataLength = maxLength;  // initial for each device
						
						for (int g = 0; g < GyroSize; g++){  // 六个数据
							t = searchDataArray[i][j][tempOneDataLength];
							n = tempOneDataLength - 1;
							int mul = searchDataArray[i][j][n];
							
	                        for (int m=1;m<GyroByteSize;m++){
	                            mul *= 256;
	                        }
	                        t += mul;

							mGyroDataArray[GyroSize - g - 1] = Long.toString(t);
							
							st = "|" + mGyroArray[GyroSize - g - 1] + 
									mGyroDataArray[GyroSize - g - 1] + st;
							tempOneDataLength -= GyroByteSize;
						} 

						// A value is added only while sensor labels outnumber values, so there are
						// never more values than labels.
						if(mSensorArrayTemp.size() > totalSensor){
							mSensorRealTime.add(st);
							totalSensor++;
						}
						total++;
					}
				}	
			} else {  // dataLength <= 4
				// Up to 4 bytes form one big-endian number; for example, 01 02 03 gives 1*65536 +
				// 2*256 + 3 = 66051.
				long t;
				int n, k;
				int tempOneDataLength = dataLength;
				tempOneDataLength--;
	
				for (int j = 0; j < SearchLengthArray.get(i); j++){
					t = searchDataArray[i][j][tempOneDataLength];
					k = 1;
					n = tempOneDataLength;
					
					while(n>0){
						n--;
						int mul = searchDataArray[i][j][n];
						
                        for (int m=0;m<k;m++){
                            mul *= 256;
                        }
                        t += mul;
                        				
                        k++;
					}
					
					text = Long.toString(t);
					
					// total is the running device position, so vDeviceArray at that position
					// decides whether the value joins the servo list or the sensor list.
					if(total < vDeviceArray.size() && Device.eServo == vDeviceArray.get(total)){
						mServoArraySpeed.add(text);
						totalServo++;
					} else {
						if(mSensorArrayTemp.size() > totalSensor){
							mSensorRealTime.add(text);
							totalSensor++;
						}
					}
						
					
					total++;
				}
			}
		}
				
		updataSensor();
		updataServo();
		

	}
	
	
    /**
     * Overwrites the four motor rows in place; set(i) needs the rows that prepareData created, and
     * the adapter is then told to redraw.
     */
    public void updataMotor() {
    	for(int i=0; i<ArraySize;i++){
    		Map<String,Object> item = new TreeMap<String,Object>();    	    
      	    item.put(OneData.eMotorLabel.toString(), mMotorArray[i]);   
      	    item.put(OneData.eMotorUserSet.toString(), mMotorSetArray[i]);
      	    item.put(OneData.eMotorRealTime.toString(), mMotorArrayTemp[i]);
      	    
      	    listMotorData.set(i, item);
    	}
      			
		  mMotorAdapter.notifyDataSetChanged();
    }  
    
    /**
     * Real-time servo values as text by servo row, rebuilt by updateWindow.
     */
    private static List<String> mServoArraySpeed;
    
    
    /**
     * Because the list is cleared first, every row is appended, so rows match mSensorArrayTemp one
     * to one, with 0 where no value has arrived yet.
     */
    public void updataSensor() {
    	listSensorData.clear();
    	for(int i=0; i<mSensorArrayTemp.size();i++){
    		Map<String,Object> item = new TreeMap<String,Object>();
    		
    	    item.put(OneData.eSensorLabel.toString(), mSensorArrayTemp.get(i));    
    	    
    	    if (i < mSensorRealTime.size()){
    	    	item.put(OneData.eSensorRealTime.toString(), mSensorRealTime.get(i));
    	    }else{
    	    	item.put(OneData.eSensorRealTime.toString(), 0);
    	    }
    	    
    	    if(i >= listSensorData.size()){
    	    	listSensorData.add(item); 
    	    } else {
    	    	listSensorData.set(i, item);
    	    }
    	}

    	mSensorAdapter.notifyDataSetChanged();
    }  
    
    /** 
     * mServoArraySpeed 在updateWindow时处理，传感器和舵机的都是同一个函数   
     */ 
    public void updataServo() {
    	// Same rebuild for servos: label, last user-set value or 0, and last real-time value or 0.
    	listServoData.clear();
    	for(int i=0; i<mServoArrayTemp.size();i++){
    		Map<String,Object> item = new TreeMap<String,Object>();
      	    
    	    item.put(OneData.eServoLabel.toString(), mServoArrayTemp.get(i));
    	    
    	    // 用户设置数据
    	    if (i < mServoSetArray.size()){
    	    	item.put(OneData.eServoUserSet.toString(), mServoSetArray.get(i));
    	    }else{
    	    	item.put(OneData.eServoUserSet.toString(), 0);
    	    }

    	    if (i < mServoArraySpeed.size()){
    	    	item.put(OneData.eServoRealTime.toString(), mServoArraySpeed.get(i));
    	    }else{
    	    	item.put(OneData.eServoRealTime.toString(), 0);
    	    }
    	    
    	    if(i >= listServoData.size()){
    	    	listServoData.add(item); 
    	    } else {
    	    	listServoData.set(i, item);
    	    }
    	}
    	
    	mServoAdapter.notifyDataSetChanged();
    }
    
    /**
     * Overwrites the four fixed LED rows, showing "-" for any LED never set.
     */
    public void updataLed() {
    	
    	for(int i=0; i<ArraySize;i++){
    		Map<String,Object> item = new TreeMap<String,Object>();    	    
      	    item.put(OneData.eLedLabel.toString(), mLedArray[i]);
      	    
      	    if (i < mLedSetArray.size()){
      	    	item.put(OneData.eLedUserSet.toString(), mLedSetArray.get(i));
      	    }else{
      	    	item.put(OneData.eLedUserSet.toString(), "-");
      	    }

      	    listLedData.set(i, item);
    	}
      			
		  mLedAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Stops polling before sending: raises the flag, interrupts the refresh thread and joins it,
	 * then sends the motor setting. It then starts a new refresh thread with the first-entry
	 * delay. It needs a refresh thread to exist, and the join blocks the caller until the loop
	 * breaks out.
	 */
	final void setMotor(int pos, int value) {
		
		mUserSetting = true;
		
	    try {
			this.getmDataRefreshThread().interrupt();   // end its wait, so that it stops at once
			this.getmDataRefreshThread().join();   // wait for the refresh thread to stop
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	    
	    // send motor setting value
	    mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eMotorSet.ordinal(), pos, value);
	    
	    mUserSetting = false;
	    
	    // reset refresh thread
	    mFirstIn = true;
	    setmDataRefreshThread(null);
	    setmDataRefreshThread(new DataRefreshThread());
	    
	    this.getmDataRefreshThread().start();
	}    
	
	/**
	 * Same stop, send and restart sequence as setMotor; pos is the servo's bus ID from
	 * mServoIDArray.
	 */
	final void setServo(int pos, int value) {
		
		mUserSetting = true;
		
	    try {
			this.getmDataRefreshThread().interrupt();   // end its wait, so that it stops at once
			this.getmDataRefreshThread().join();   // wait for the refresh thread to stop
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	    
	    // send servo setting value
	    mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eServoSet.ordinal(), pos, value);
	    
	    mUserSetting = false;
	    
	    // reset refresh thread
	    mFirstIn = true;
	    setmDataRefreshThread(null);
	    setmDataRefreshThread(new DataRefreshThread());
	    
	    this.getmDataRefreshThread().start();
	}
	
	/**
	 * Same sequence for LEDs; pos is the LED row position (0 to 3) and value is 0 or 1.
	 */
	final void setLed(int pos, int value) {
		mUserSetting = true;
		
	    try {
			this.getmDataRefreshThread().interrupt();   // end its wait, so that it stops at once
			this.getmDataRefreshThread().join();   // wait for the refresh thread to stop
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	    
	    // send LED setting value
	    mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eLedSet.ordinal(), pos, value);  // pos 第几个led
	    
	    mUserSetting = false;
	    
	    // reset refresh thread
	    mFirstIn = true;
	    setmDataRefreshThread(null);
	    setmDataRefreshThread(new DataRefreshThread());
	    
	    this.getmDataRefreshThread().start();
	}

	/**
	 * Same sequence for the compass; pos is the ID parsed from the row label and value is 1 or 2.
	 */
	final void setCompass(int pos, int value) {
		mUserSetting = true;
		
	    try {
			this.getmDataRefreshThread().interrupt();   // end its wait, so that it stops at once
			this.getmDataRefreshThread().join();   // wait for the refresh thread to stop
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	    
	    // send compass setting value
	    mMainActivity.sendData(Type.eUserInput.ordinal(), Index.eCompassSet.ordinal(), pos, value);
	    
	    mUserSetting = false;
	    
	    // reset refresh thread
	    mFirstIn = true;
	    setmDataRefreshThread(null);
	    setmDataRefreshThread(new DataRefreshThread());
	    
	    this.getmDataRefreshThread().start();
	}
	
   
    /**
     * Classifies a raw frame by byte 2, so it needs at least three bytes: 0xf1 is a bus search,
     * and anything else, 0xf3 included, is handled as a motor frame.
     */
    public void update(byte[] data) {

    	int type = 0;
    	Index index = Index.eMotorWriteGet;
    	
    	// 是否为 电机读写
    	if ((data[2] & 0xff) == 0xf3) 
    	    index = Index.eMotorWriteGet;

    	
    	// 总线搜寻
    	if ((data[2] & 0xff) == 0xf1) 
    	    index = Index.eBus485Search;
    	
        
        if (type == 0){
						
    	switch (index){
    		case eMotorWriteGet: 
    			
    			// bytes 4 on are what update(Index, byte[]) parses
    			update(index, Arrays.copyOfRange(data, 4, data.length));
    		
    			break;
    			
    		// Bus search frames that arrive through this method are not decoded here.
    		case eBus485Search:
    			break;
    	}
    	}
    }

}
