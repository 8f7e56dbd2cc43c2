/*
 * Runs the remote-control screen for a Bluetooth car. Button presses become 25-byte command frames
 * that are written through BlueToothChatService, and replies come back to mHandler. While the main
 * window is shown and a speed query is pending, replies go to receiveSpeed. Otherwise
 * receiveDataAll reassembles one framed message into mOneDataBuffer and raises mReceivedFlag.
 * DataReceiveThread loops only while mMainWindowShow is false, which is the case while the
 * data_main layout is shown; it polls that flag, runs the native analysis on the UI thread and
 * hands the result to DataMonitor. Whenever a main layout is set again, registerButtonMessage and
 * greenlight are called again because setContentView replaces the views they bound.
 */
package com.example.bluetoothcontrol002;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class MainActivity extends Activity {

    // Debugging
    private static final String TAG = "BlueToothTest";
    private static final boolean D = false;

    //每次接收端返回的数据长度：6+数据长度+校验码
    private static final int mProtocolDataLength = 6;     	//默认的数据头长度
    /**
     * Checked by DataReceiveThread after a completed message. When true, the thread waits 200 ms,
     * resets the queue, lengths and flags, and then clears this flag.
     */
    public boolean mUserSetting = false;

    // Message types sent from the BlueToothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BlueToothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BlueToothChatService mChatService = null;
    private DataMonitor mDataMonitor = null;
    private ArrayAdapter<String> mMotorAdapter;
    private ArrayAdapter<String> mConversationArrayAdapter;
    private ListView mConversationView;

    //自定义数据协议
    private byte[] mMsgBuffer;
    private byte[] mMsgBufferTest;
    /**
     * Buffer for the 25-byte command frame: bytes 0-5 are the header values, 6-22 the local
     * address text from setupChat, 23 the command and 24 the check byte. generateData overwrites
     * and returns this same array on every call, so a frame must be used before the next one is
     * built.
     */
    private byte[] mMsgBufferNewProtocol;

    //用户的蓝牙地址
    private byte[] localAddress;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // LED light indicator
    private static boolean bCarConnected = false;
    //是否是测试版
    public boolean mTest = false;

    //是否显示主窗口
    public boolean mMainWindowShow = true;
    //是否使用默认皮肤
    private boolean mHandDefaultSetting = true;
    //是否使用车速控制皮肤
    private boolean mSpeedSkin = false;

    //电机转速
    private static int carSpeed = 5;
    //电机转速的标记，用于车模返回数据的解析,最开始是0
    private static int mGetCarSpeedFlag = 0;
    private int mDataBeforeIndex;
    private int mDataBeforeLength;
    /**
     * Running count of bytes passed to receiveDataAll; it is cleared by onCreate, by the receive
     * thread and by its UI runnable.
     */
    private static int mReceiveDataLength;
    private byte[] mDataBefore;
    /**
     * Holds one reassembled message: the 6-byte header at 0-5, then the data bytes and the check
     * byte from index 6, so a message with data length n fills n+7 bytes. It is static and
     * therefore shared with the receive thread and its UI runnable.
     */
    private static byte[] mOneDataBuffer;
    private static int mReceivedOneDataTotalLength = 0;
    /**
     * Data length read from header bytes 4 and 5; the whole message is this plus 7 bytes.
     */
    private static int mReceivedOneDataLength = 0;		//协议头中的数据长度

    /**
     * Size of mOneDataBuffer. receiveDataAll rejects any header whose data length plus 7 exceeds
     * it, so the largest accepted data length is 121.
     */
    private static final int DataBufferSize = 128 ;
    private static final int mReceiveFlagCheckInterval = 10;	//接收线程每次循环检查间隔
    private static final int mReceiveUIUpdateInterval = 20;
    private static final int mReceiveSmallInterval = 200;
    private static final int mReceiveLongInterval = 5000;
    private static final int mReceiveOutOfTimeSmall = 100;

    /**
     * Positions of the high and low data-length bytes within the 6-byte header.
     */
    private static final int mProtocolDataLengthHighIndex = 4;
    private static final int mProtocolDataLengthLowIndex = 5;

    //收到一条数据的标记：
    //标记置为True表明收到了一条完整的数据信息
    //标记置为False表明收到的数据间断不全
    private static boolean mReceivedFlag = false;

    /**
     * Queue of received bytes not yet copied into mOneDataBuffer. Because it is static, onCreate
     * creates it only once and later activity instances reuse it. It is cleared after each
     * completed message, so bytes that arrived past the end of one message in the same read are
     * dropped.
     */
    private static Queue<Byte> mReceiveDataQueue = null;

    private static boolean refresh1ImageFlag = true;

    /**
     * True while a header has been parsed and receiveDataAll is still waiting for the rest of that
     * message's body.
     */
    private static boolean mMessageIn = false;

    /**
     * Time of the last back press on the main window; onKeyDown uses it to require a second press
     * within 2000 ms before exiting.
     */
    private long exitTime = 0;

    /**
     * The speed reply is 9 bytes long and carries the speed in its second-to-last byte, index 7.
     */
    public static final int CARSPEED_MESSAGELENGTH = 9;
    public static final int CARSPEED_INDEX = CARSPEED_MESSAGELENGTH-2;

    //接收线程
    private DataReceiveThread mDataReceiveThread;

    private boolean mDataNotComplete = false;

    static {
        //加载JAVA与C语言数据交互的JNI SO文件.
        System.loadLibrary("datacontrol-jni");
    }

    /**
     * Builds the default layout, lights and button listeners before any connection exists. The
     * Bluetooth session itself is set up later, from onStart or onActivityResult.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        //设置主窗口皮肤
        setContentView(R.layout.activity_main);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mMotorAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        //初始化灯的状态
        greenlight(bCarConnected);

        //初始化各种变量
        mDataBefore = new byte[DataBufferSize];
        mOneDataBuffer = new byte[DataBufferSize];
        mMsgBuffer = new byte[mProtocolDataLength];
        mMsgBufferTest = new byte[25];
        mMsgBufferNewProtocol = new byte[25];

        //注册按钮消息
        registerButtonMessage();

        mReceiveDataLength = 0;
        updateWindowOk = false;

        //数据待处理队列
        if (mReceiveDataQueue == null) {
            mReceiveDataQueue = new LinkedBlockingQueue<Byte>();
        }
    }

    //提示用户打开蓝牙提示
    private void openSystemSettingDialog() {
        // The confirm button opens the system settings screen through openSystemSetting; the
        // negative button finishes the activity.
        new AlertDialog.Builder(this).setTitle("").setMessage("请设置打开蓝牙设备")
                .setPositiveButton("确定", onSwitchConfirmListener)
                .setNegativeButton("退出", onSwitchCancelListener).show();
    }

    //打开系统设置界面
    private void openSystemSetting() {
        // Targets the system Settings activity by explicit component name. It is started with
        // request code 0, which onActivityResult does not handle, so returning from it triggers
        // nothing here.
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings",
                "com.android.settings.Settings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        startActivityForResult(intent, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available.", Toast.LENGTH_LONG).show();
            // In test mode the activity stays open without Bluetooth; the button handlers then
            // only update the text view and send nothing.
            if (!mTest) {
                finish();
            }

        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        // Otherwise, setup the chat session
        } else if ( !mTest && (mChatService == null)) {
            setupChat();
        }

    }

    private DialogInterface.OnClickListener onSwitchConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            openSystemSetting();
        }
    };

    private DialogInterface.OnClickListener onSwitchCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mChatService != null) {
            // Only start if the service is in its initial state
            if (mChatService.getState() == 0) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    /**
     * Creates the chat service bound to mHandler and resets the shared receive and speed state, so
     * each new session starts with no partial message and a speed of 5. localAddress becomes the
     * adapter's address text with colons replaced by commas and lowercased. A 17-character address
     * fills frame bytes 6 through 22.
     */
    private void setupChat() {
        // Initialize the BlueToothChatService to perform bluetooth connections
        mChatService = new BlueToothChatService(this, mHandler);
        localAddress = new byte[17];
        localAddress = mBluetoothAdapter.getAddress().replace(':', ',').toLowerCase().getBytes();

        mReceivedFlag = false;
        mProtect = false;
        mMessageIn = false;
        bCarConnected = false;
        carSpeed = 5;
        mGetCarSpeedFlag = 0;
        mReceivedOneDataTotalLength = 0;
        mReceivedOneDataLength = 0;
    }

    public synchronized void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth chat services
        if (mChatService != null) mChatService.stop();
        // Ends the data window's receive and refresh threads, which run while it is false.
        mMainWindowShow = true;
    }

    /**
     * Asks the system to make the device discoverable for 300 seconds, but only when it is not
     * already connectable and discoverable.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * Sends text only when the chat service is in state 3, which mHandler treats as connected;
     * otherwise it shows a toast and sends nothing. Empty strings are skipped, and the bytes come
     * from String.getBytes with the platform default charset.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BlueToothChatService to write
            byte[] send = message.getBytes();
            mChatService.write(send);
        }
    }

    /**
     * Byte-array form used by every button handler, with the same connection check and empty-array
     * skip as the text form.
     */
    private void sendMessage(byte[] message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length > 0) {
            // Tell the BlueToothChatService to write
            mChatService.write(message);
        }
    }

    /**
     * Handles results from DeviceListActivity and from the enable-Bluetooth request. Connection
     * attempts use the address returned in the result, and the reflection exceptions that
     * connectDevice declares are only printed. If the user declines to enable Bluetooth, the
     * activity finishes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE_SECURE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                try {
                    connectDevice(data, true);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            break;
        case REQUEST_CONNECT_DEVICE_INSECURE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                try {
                    connectDevice(data, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
                setupChat();
            } else {
                // User did not enable Bluetooth or an error occurred
                finish();
            }
        }
    }

    /**
     * Reads the address chosen in DeviceListActivity from the extra keyed by
     * DataMonitor.EXTRA_DEVICE_ADDRESS and asks the chat service to connect, securely or not.
     * Connection progress is reported back through mHandler.
     */
    private void connectDevice(Intent data, boolean secure) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        // Get the device MAC address
        String address = data.getExtras()
            .getString(DataMonitor.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }

    //connect to a fixed device address.
    private void connectDevice(boolean secure) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        // Get the device MAC address
        String address = "98:D3:31:30:16:D4";
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }

    /**
     * Builds a frame with the native getDataPrepare and writes it directly. Unlike sendMessage, it
     * does not check the connection state or for an empty result first.
     */
    public void sendData(int type, int index, int pos, int value) {
        byte[] send = getDataPrepare(type, index, pos, value);
        mChatService.write(send);
    }

    // The Handler that gets information back from the BlueToothChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // State 3 means connected: the speed query goes out first and then the green light is
            // shown. States 1 and 0 switch to the red light, and any other state leaves the light
            // unchanged.
            case MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                case 3:
                    //已连接，查询车速
                    onGetCarSpeed();
                    bCarConnected = true;
                    greenlight(bCarConnected);
                    break;
                case 1:
                case 0:
                    bCarConnected = false;
                    greenlight(bCarConnected);
                    break;
                }
                break;

            case MESSAGE_WRITE:
                byte[] writeBuf = (byte[]) msg.obj;
                String writeMessage = new String(writeBuf);
                break;

            case MESSAGE_READ:
                byte[] readBuf = (byte[]) msg.obj;
                // A reply goes to receiveSpeed only while the main window is shown and a speed
                // query is still waiting for its speed byte; msg.arg1 is the number of valid bytes
                // in readBuf. Every other read, including all data-window traffic, is fed to
                // receiveDataAll.
                if ( mMainWindowShow && (mGetCarSpeedFlag > 0)) {
                    receiveSpeed(readBuf,msg.arg1);
                    setCarSpeedIndicator();
                } else {
                    receiveDataAll(readBuf,msg.arg1);
                }

                break;

            case MESSAGE_DEVICE_NAME:
                //蓝牙连接-信息
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Toast.makeText(getApplicationContext(), "连接上 "+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_TOAST:
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * Each direction button has a press command and a release command, which differ only in the
     * last frame argument; the header values and the address are the same for all buttons. In test
     * mode only the text view changes.
     */
    public void onUpClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("按下. 上键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x30));
        }
    }

    public void onDownClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("按下. 下键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x31));
        }
    }

    public void onLeftClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("按下. 左键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x32));
        }
    }

    public void onRightClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("按下. 右键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x33));
        }
    }

    /**
     * Release counterpart of onUpClicked, sent on ACTION_UP by the touch listeners.
     */
    public void buttonUpReleased(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("松开. 上键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x37));
        }
    }

    public void buttonDownReleased(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("松开. 下键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x38));
        }
    }

    public void buttonLeftReleased(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("松开. 左键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x39));
        }
    }

    public void buttonRightReleased(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("松开. 右键");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x61));
        }
    }

    /**
     * Starts DeviceListActivity so the user can pick a device. The result arrives in
     * onActivityResult under the secure-connect request code, so this path connects securely.
     */
    public void onScanClicked(View v) {
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
    }

    /**
     * Opens the data window only when Bluetooth is on and the chat service is in state 3. Setting
     * mMainWindowShow to false lets DataReceiveThread's loop run and sends every reply to
     * receiveDataAll. A new DataMonitor is built each time for the new layout.
     */
    public void onDataClicked(View v) {

        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先进行[搜索蓝牙]操作.",Toast.LENGTH_LONG).show();

        } else if (mChatService.getState() != 3) {
            Toast.makeText(this, "请先进行[搜索蓝牙]操作.",Toast.LENGTH_LONG).show();

        } else {
            setContentView(R.layout.data_main);
            mMainWindowShow = false;
            mDataMonitor = null;
            mDataMonitor = new DataMonitor(this);
        }

    }

    /**
     * carSpeed is changed locally as well as sent, so the indicator moves at once. The value is
     * clamped to 0-10 only inside setCarSpeedIndicator, and only while the speed skin is shown.
     */
    public void onMoveFastClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("点击. 加速");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x34));
        }
        carSpeed++;
        setCarSpeedIndicator();
    }
    public void onMoveSlowClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("点击. 减速");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x35));
        }
        carSpeed--;
        setCarSpeedIndicator();
    }
    public void onStopClicked(View v) {
        TextView t = (TextView)findViewById(R.id.textView);
        t.setText("按下. 自定义");
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x36));
        }
    }
    /**
     * Arms receiveSpeed by setting mGetCarSpeedFlag to 8, the number of reply bytes up to and
     * including the speed byte, then sends the query frame.
     */
    public void onGetCarSpeed() {
        mGetCarSpeedFlag = CARSPEED_INDEX + 1;
        if(!mTest) {
            sendMessage(generateData(0x55,0xAA,0xEC,0,0,0x12,0x52));
        }
    }
    /**
     * Acts only while the main window shows the speed skin, whose layout holds the ten speed
     * images. It clamps carSpeed to 0-10, hides every image and then shows the one for the current
     * speed, so a speed of 0 leaves all of them hidden. For example, a carSpeed of 12 becomes 10
     * and only imageViewSpeed10 is visible.
     */
    public void setCarSpeedIndicator() {
        if (mMainWindowShow && mSpeedSkin) {
            if (carSpeed < 0) {
                carSpeed = 0;
            } else if (10 < carSpeed) {
                carSpeed = 10;
            }

            //速度皮肤设置
            ImageView speed1 = (ImageView)findViewById(R.id.imageViewSpeed1);
            ImageView speed2 = (ImageView)findViewById(R.id.imageViewSpeed2);
            ImageView speed3 = (ImageView)findViewById(R.id.imageViewSpeed3);
            ImageView speed4 = (ImageView)findViewById(R.id.imageViewSpeed4);
            ImageView speed5 = (ImageView)findViewById(R.id.imageViewSpeed5);
            ImageView speed6 = (ImageView)findViewById(R.id.imageViewSpeed6);
            ImageView speed7 = (ImageView)findViewById(R.id.imageViewSpeed7);
            ImageView speed8 = (ImageView)findViewById(R.id.imageViewSpeed8);
            ImageView speed9 = (ImageView)findViewById(R.id.imageViewSpeed9);
            ImageView speed10 = (ImageView)findViewById(R.id.imageViewSpeed10);

            //先全部隐藏，再只显示当前车速对应的图案
            speed1.setVisibility(android.view.View.INVISIBLE);
            speed2.setVisibility(android.view.View.INVISIBLE);
            speed3.setVisibility(android.view.View.INVISIBLE);
            speed4.setVisibility(android.view.View.INVISIBLE);
            speed5.setVisibility(android.view.View.INVISIBLE);
            speed6.setVisibility(android.view.View.INVISIBLE);
            speed7.setVisibility(android.view.View.INVISIBLE);
            speed8.setVisibility(android.view.View.INVISIBLE);
            speed9.setVisibility(android.view.View.INVISIBLE);
            speed10.setVisibility(android.view.View.INVISIBLE);

            switch (carSpeed) {
            case 1:
                speed1.setVisibility(android.view.View.VISIBLE);
                break;
            case 2:
                speed2.setVisibility(android.view.View.VISIBLE);
                break;
            case 3:
                speed3.setVisibility(android.view.View.VISIBLE);
                break;
            case 4:
                speed4.setVisibility(android.view.View.VISIBLE);
                break;
            case 5:
                speed5.setVisibility(android.view.View.VISIBLE);
                break;
            case 6:
                speed6.setVisibility(android.view.View.VISIBLE);
                break;
            case 7:
                speed7.setVisibility(android.view.View.VISIBLE);
                break;
            case 8:
                speed8.setVisibility(android.view.View.VISIBLE);
                break;
            case 9:
                speed9.setVisibility(android.view.View.VISIBLE);
                break;
            case 10:
                speed10.setVisibility(android.view.View.VISIBLE);
                break;
            }
        }
    }

    public void updataData(int count, int method, byte[] buffer) {

    }

    /**
     * Fills the 6-byte mMsgBuffer with the low 8 bits of each argument and returns that shared
     * array.
     */
    private byte[] generateData(int aa, int bb, int cc, int dd, int ee, int ff) {
        mMsgBuffer[0] = (byte) aa;
        mMsgBuffer[1] = (byte) bb;
        mMsgBuffer[2] = (byte) cc;
        mMsgBuffer[3] = (byte) dd;
        mMsgBuffer[4] = (byte) ee;
        mMsgBuffer[5] = (byte) ff;

        return mMsgBuffer;
    }

    //协议头 + 本机蓝牙地址 + 命令字节 + 校验码
    private byte[] generateData(int aa, int bb, int cc, int dd, int ee, int ff, int gg) {

        mMsgBufferNewProtocol[0] = (byte) aa;
        mMsgBufferNewProtocol[1] = (byte) bb;
        mMsgBufferNewProtocol[2] = (byte) cc;
        mMsgBufferNewProtocol[3] = (byte) dd;
        mMsgBufferNewProtocol[4] = (byte) ee;
        mMsgBufferNewProtocol[5] = (byte) ff;

        // Copies the address bytes from setupChat into positions 6 onward, so setupChat must have
        // run before any frame is built.
        for (int j=0; j<localAddress.length; j++) {
            mMsgBufferNewProtocol[6+j] = localAddress[j];
        }

        //命令字节
        mMsgBufferNewProtocol[23] = (byte) gg;
        // The check byte makes bytes 2 through 24 sum to 0 modulo 256, with the bytes summed as
        // signed Java values. A sum of 300 gives crcSum 44 and crcInc 212, which is stored as byte
        // -44. A sum of -20 gives crcSum -20 and crcInc 276, which is stored as byte 20. A sum
        // that is a multiple of 256 gives 256, which is stored as 0.
        int total = 0;
        for(int count=2; count<25-1; count++) {
            total = total + mMsgBufferNewProtocol[count];
        }

        int crcSum = total%256;
        int crcInc = (256 - crcSum);

        mMsgBufferNewProtocol[24] = (byte) crcInc;

        return mMsgBufferNewProtocol;
    }

    /**
     * Starts a new DataReceiveThread. Its loop runs only while mMainWindowShow is false, so it
     * must be started after the data window opens or it exits at once.
     */
    public void doReceive() {
        mDataReceiveThread = null;
        mDataReceiveThread = new DataReceiveThread(this);
        mDataReceiveThread.start();
    }

    /**
     * Blocks the caller until the receive thread's loop ends, which happens only after
     * mMainWindowShow becomes true. doReceive must have run first.
     */
    public void stop() {
        try
        {
            mDataReceiveThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by receiveDataAll when a header carries an impossible length or a copy would run past
     * the buffer. DataReceiveThread then waits 200 ms, discards everything queued and resets the
     * reassembly state before clearing this flag again.
     */
    public boolean mProtect		= false;

    /**
     * Picks the speed byte out of a 9-byte reply that may arrive split over several reads.
     * mGetCarSpeedFlag holds how many bytes are still to come up to and including the speed byte,
     * starting at CARSPEED_INDEX + 1 = 8. Example: reads of 4 and 5 bytes leave the flag at 4 after
     * the first read, then take buffer[3] of the second, which is byte 7 of the reply. A single
     * 9-byte read takes buffer[7] at once. Reads longer than 9 bytes are ignored. Taking the speed
     * brings the flag to 0, after which MESSAGE_READ sends later reads to receiveDataAll.
     */
    public void receiveSpeed(byte[] buffer, int length) {
        if (buffer != null && length <= CARSPEED_MESSAGELENGTH) {
            if (mGetCarSpeedFlag <= length) {
                carSpeed = buffer[mGetCarSpeedFlag - 1];
                mGetCarSpeedFlag = 0;
            } else {
                mGetCarSpeedFlag -= length;
            }
        }
    }

    /**
     * Poll loop for the data window. Every 10 ms it checks mProtect and mReceivedFlag. When a
     * message is complete, it waits 30 ms and posts the native analysis of mOneDataBuffer to the
     * UI thread. It then takes the DataMonitor refresh thread's lock and wakes that thread if
     * DataMonitor.updateWindowOk is set. On exit it resets all shared receive state so the next
     * data session starts empty.
     */
    private class DataReceiveThread extends Thread {

        /**
         * Must be an Activity, because run casts it in order to post work with runOnUiThread.
         */
        private Context mContext = null;

        @SuppressLint("NewApi")
        public DataReceiveThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {

            //退出时所有变量都需要初始化
            while (! mMainWindowShow) {
                try {
                    if (mProtect) {
                        Thread.sleep(mReceiveSmallInterval);
                        mReceiveDataQueue.clear();
                        mReceiveDataLength = 0;
                        mReceivedOneDataLength = 0;
                        mMessageIn = false;
                        mUserSetting = false;
                        mProtect = false;
                        mReceivedFlag = false;
                    }

                    // The flag is cleared before the work is posted, so a message completed later
                    // is picked up on a following pass.
                    if (mReceivedFlag) {
                        mReceivedFlag = false;
                        Thread.sleep(30);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Recomputes the message size from the header length: a data
                                // length n gives n+7 bytes, so 10 gives 17. Sizes below 7 or
                                // larger than mOneDataBuffer are discarded without analysis.
                                int dataLength = mReceivedOneDataLength+7;
                                if (dataLength < 7 || dataLength > mOneDataBuffer.length) {
                                    mReceiveDataQueue.clear();
                                    mReceiveDataLength = 0;
                                    return;
                                }

                                // The native index selects which analysis to run, and -1 is
                                // treated as no match, which drops the message. On a match the
                                // decoded bytes go to DataMonitor.update and updateWindowOk is
                                // raised.
                                int index = getDataAnalyseIndex(mOneDataBuffer, dataLength);

                                mReceiveDataQueue.clear();
                                if (-1 != index) {
                                    byte[] b  = getDataAnalyse(0, index, mOneDataBuffer, dataLength);
                                    if ((b != null) && (mDataMonitor != null)) {
                                        mDataMonitor.update(0, index, b);
                                        updateWindowOk = true;
                                    }
                                }
                                mReceiveDataLength = 0;
                            }

                        });

                        // Holds the monitor of DataMonitor's refresh thread object while checking
                        // DataMonitor.updateWindowOk and calling dataRefreshThreadNotify, so the
                        // check and the wakeup happen under one lock. It relies on mDataMonitor
                        // having been created by onDataClicked.
                        synchronized (mDataMonitor.getmDataRefreshThread()) {
                            if (DataMonitor.updateWindowOk) {
                                mDataMonitor.dataRefreshThreadNotify();
                                DataMonitor.updateWindowOk = false;
                            }

                            if (mUserSetting) {
                                Thread.sleep(mReceiveSmallInterval);
                                mReceiveDataQueue.clear();
                                mReceiveDataLength = 0;
                                mReceivedOneDataLength = 0;
                                mMessageIn = false;
                                mUserSetting = false;
                                mReceivedFlag = false;
                            }

                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(mReceiveFlagCheckInterval);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            // Runs once mMainWindowShow is true again and leaves the queue, lengths and flags at
            // their starting values.
            mReceiveDataQueue.clear();
            mReceiveDataLength = 0;
            mReceivedOneDataLength = 0;
            mMessageIn = false;
            mUserSetting = false;
            mReceivedFlag = false;

        }

    }

    /**
     * Set by the UI-thread runnable after DataMonitor.update and reset in onCreate.
     */
    public static boolean updateWindowOk = false;

    //处理接收到的数据
    public void receiveDataAll(byte[] buffer, int length) {

        // Appends the whole read to the queue and then tries to complete one message. A message is
        // a 6-byte header whose bytes 4 and 5 give the data length n, followed by n data bytes and
        // one check byte. With n = 10, reads of 4 and then 13 bytes leave the queue at 4 and then
        // 17. The header is taken, 11 bytes remain, which is more than 10, so indices 6 to 16 are
        // filled and mReceivedFlag is set.
        for (int t=0; t<length; t++) {
            //只要没有接收满就会向队列里面添加数据
            mReceiveDataQueue.add(buffer[t]);
        }

        // A header was parsed during an earlier read. The body is complete once the queue holds
        // more than n bytes, that is, n data bytes plus the check byte.
        if (mMessageIn) {
            if (mReceiveDataQueue.size() > mReceivedOneDataLength) {
                int i = mProtocolDataLength;

                // Copies queue bytes into positions 6 through n+6 inclusive, n+1 bytes in all. An
                // index of 128 or more would run past mOneDataBuffer, so reassembly stops there
                // and mProtect is raised.
                while (mReceiveDataQueue.peek() != null && (i <= mReceivedOneDataLength+mProtocolDataLength)) {
                    if (i >= DataBufferSize) {
                        mProtect = true;
                        return;
                    }

                    mOneDataBuffer[i++] = mReceiveDataQueue.poll();
                }

                mReceivedFlag = true;
                // Clearing the queue discards any bytes beyond this message, and the block below
                // then finds fewer than 6 bytes and does nothing.
                mReceiveDataQueue.clear();
                mMessageIn = false;
            } else {
                mMessageIn = true;
            }
        }

        // With no header pending, the first 6 queued bytes are taken as the header once at least 6
        // are present. Header bytes are signed, so a low byte of 0x80 or more subtracts. For
        // example, bytes 0 and 0x0A give n = 10, while 0 and 0x80 give -128, which is rejected, as
        // is any n above 121.
        if (!mMessageIn) {
            if (mReceiveDataQueue.size() >= mProtocolDataLength) {
                int i = 0;

                while (mReceiveDataQueue.peek() != null && (i < mProtocolDataLength)) {
                    mOneDataBuffer[i ++] = mReceiveDataQueue.poll();
                }

                mReceivedOneDataLength = mOneDataBuffer[mProtocolDataLengthHighIndex]*0x100 + mOneDataBuffer[mProtocolDataLengthLowIndex];

                if (mReceivedOneDataLength < 0 || mReceivedOneDataLength + 7 > DataBufferSize) {
                    mProtect = true;
                    return;
                }

                // The body may already be in the queue from this same read. If it is not,
                // mMessageIn makes the next read resume in the block above.
                if (mReceiveDataQueue.size() > mReceivedOneDataLength) {
                    i = mProtocolDataLength;

                    while (mReceiveDataQueue.peek() != null && (i <= mReceivedOneDataLength+mProtocolDataLength)) {
                        if (i >= DataBufferSize) {
                            mProtect = true;
                            return;
                        }

                        mOneDataBuffer[i++] = mReceiveDataQueue.poll();
                    }

                    mReceivedFlag = true;
                    mReceiveDataQueue.clear();
                    mMessageIn = false;
                } else {
                    mMessageIn = true;
                }
            }
        }

        // Not reached after the early returns above, so reads rejected there are not counted.
        mReceiveDataLength += length;
    }

    //选择皮肤时注册按钮消息
    public void registerButtonMessage() {

        // Binds touch listeners to the seven control buttons of the current layout. Both branches
        // behave the same and differ only in using the speed-skin images or the default images.
        // The method must be called after every setContentView of a main layout, because the new
        // buttons carry no listeners.
        if (mSpeedSkin) {
            //前
            ImageButton forwardImageButton = (ImageButton)findViewById(R.id.imageButtonUp);
            // ACTION_DOWN shows the pressed image and sends the press command; ACTION_UP sends the
            // release command and restores the image. Returning true consumes ACTION_DOWN, which
            // is what lets this view receive the later ACTION_UP.
            forwardImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_forward1);
                        onUpClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonUpReleased(v);
                        imageBtn.setImageResource(R.drawable.w_forward);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //停
            ImageButton stopImageButton = (ImageButton)findViewById(R.id.imageButtonStop);
            // The stop button sends its command on press only; on release it just restores the
            // image. The two speed buttons below work the same way.
            stopImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_stop1);
                        onStopClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageBtn.setImageResource(R.drawable.w_stop);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //后
            ImageButton backwardImageButton = (ImageButton)findViewById(R.id.imageButtonDown);
            backwardImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_backward1);
                        onDownClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonDownReleased(v);
                        imageBtn.setImageResource(R.drawable.w_backward);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //左
            ImageButton leftImageButton = (ImageButton)findViewById(R.id.imageButtonLeft);
            leftImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_turn_left1);
                        onLeftClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonLeftReleased(v);
                        imageBtn.setImageResource(R.drawable.w_turn_left);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //右
            ImageButton rightImageButton = (ImageButton)findViewById(R.id.imageButtonRight);
            rightImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_turn_right1);
                        onRightClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonRightReleased(v);
                        imageBtn.setImageResource(R.drawable.w_turn_right);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //加速
            ImageButton moveFastImageButton = (ImageButton)findViewById(R.id.imageButtonFast);
            moveFastImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_move_fast1);
                        onMoveFastClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageBtn.setImageResource(R.drawable.w_move_fast);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //减速
            ImageButton moveSlowImageButton = (ImageButton)findViewById(R.id.imageButtonSlow);
            moveSlowImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.w_move_slow1);
                        onMoveSlowClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageBtn.setImageResource(R.drawable.w_move_slow);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

        } else {
            //前
            ImageButton forwardImageButton = (ImageButton)findViewById(R.id.imageButtonUp);
            // Same listeners as the speed-skin branch, using the default drawables.
            forwardImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.forward1);
                        onUpClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonUpReleased(v);
                        imageBtn.setImageResource(R.drawable.forward);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //停
            ImageButton stopImageButton = (ImageButton)findViewById(R.id.imageButtonStop);
            stopImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.stop1);
                        onStopClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageBtn.setImageResource(R.drawable.stop);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //后
            ImageButton backwardImageButton = (ImageButton)findViewById(R.id.imageButtonDown);
            backwardImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.backward1);
                        onDownClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonDownReleased(v);
                        imageBtn.setImageResource(R.drawable.backward);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //左
            ImageButton leftImageButton = (ImageButton)findViewById(R.id.imageButtonLeft);
            leftImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.turn_left1);
                        onLeftClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonLeftReleased(v);
                        imageBtn.setImageResource(R.drawable.turn_left);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //右
            ImageButton rightImageButton = (ImageButton)findViewById(R.id.imageButtonRight);
            rightImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.turn_right1);
                        onRightClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonRightReleased(v);
                        imageBtn.setImageResource(R.drawable.turn_right);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //加速
            ImageButton moveFastImageButton = (ImageButton)findViewById(R.id.imageButtonFast);
            moveFastImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.move_fast1);
                        onMoveFastClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageBtn.setImageResource(R.drawable.move_fast);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });

            //减速
            ImageButton moveSlowImageButton = (ImageButton)findViewById(R.id.imageButtonSlow);
            moveSlowImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageButton imageBtn = (ImageButton)v;
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageBtn.setImageResource(R.drawable.move_slow1);
                        onMoveSlowClicked(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageBtn.setImageResource(R.drawable.move_slow);
                        break;
                    default:
                        break;
                    }

                    return true;
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the data window, back returns to the main window. On the main window the first press
        // shows a toast and records the time, and a second press within 2000 ms finishes the
        // activity and ends the process. Presses 1.5 s apart exit, while presses 3 s apart only
        // show the toast again. Back key-down events are consumed in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!mMainWindowShow) {
                dataBackButton();
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops DataMonitor, restores the main layout chosen by mHandDefaultSetting and sets
     * mMainWindowShow to true, which also ends DataReceiveThread's loop. The lights and button
     * listeners are bound again because the restored layout's views are new.
     */
    private void dataBackButton() {

        mDataMonitor.stop();
        if (mHandDefaultSetting) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_speed);
        }

        mMainWindowShow = true;
        greenlight(bCarConnected);
        //注册按钮消息
        registerButtonMessage();
    }

    public void onDataBackClicked(View v) {
        dataBackButton();
    }

    /**
     * Delegates discovery to the DataMonitor created by onDataClicked.
     */
    public void onRefreshClicked(View v) {
        mDataMonitor.doDiscovery();
    }

    //创建菜单时调用此方法
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false while the data window is shown, so no menu appears there. Item ids 2 and 3
        // are the cases onOptionsItemSelected switches on, and the order values 5 and 2 list the
        // remote-control skin first.
        boolean success = false;
        if (mMainWindowShow) {
            menu.add(Menu.NONE, 2, 5, "设置默认皮肤");
            menu.add(Menu.NONE, 3, 2, "设置遥控器皮肤");

            success = true;
        }
        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each skin change replaces the layout, so the listeners are registered again.
        // mHandDefaultSetting and mSpeedSkin are set together, so dataBackButton and
        // registerButtonMessage pick the same skin. After the speed skin loads, the indicator is
        // redrawn from carSpeed.
        if (mMainWindowShow) {
            switch(item.getItemId()) {
            case 2:
                //设置默认主皮肤
                setContentView(R.layout.activity_main);
                mHandDefaultSetting = true;
                mSpeedSkin = false;

                //注册按钮消息
                registerButtonMessage();

                break;
            case 3:
                //设置遥控器皮肤
                setContentView(R.layout.activity_main_speed);
                mHandDefaultSetting = false;
                mSpeedSkin = true;

                //注册按钮消息
                registerButtonMessage();
                setCarSpeedIndicator();

                break;
            }
        }

        //刷新界面，显示蓝牙的连接情况
        greenlight(bCarConnected);
        return false;
    }

    /**
     * Connected shows green on and red off; disconnected shows the reverse. The views are looked
     * up only while the main window is shown, and the parameter shadows the static field of the
     * same name.
     */
    public void greenlight(boolean bCarConnected) {
        //灯的控制
        if (mMainWindowShow) {
            View lightRedOn = findViewById(R.id.imageViewRedOn);
            View lightGreenOn = findViewById(R.id.imageViewGreenOn);
            View lightRedOff = findViewById(R.id.imageViewRedOff);
            View lightGreenOff = findViewById(R.id.imageViewGreenOff);

            if (bCarConnected) {
                lightGreenOn.setVisibility(android.view.View.VISIBLE);
                lightGreenOff.setVisibility(android.view.View.INVISIBLE);

                lightRedOff.setVisibility(android.view.View.VISIBLE);
                lightRedOn.setVisibility(android.view.View.INVISIBLE);
            } else {
                lightGreenOn.setVisibility(android.view.View.INVISIBLE);
                lightGreenOff.setVisibility(android.view.View.VISIBLE);

                lightRedOn.setVisibility(android.view.View.VISIBLE);
                lightRedOff.setVisibility(android.view.View.INVISIBLE);
            }

        }

    }

    /**
     * Implemented in the datacontrol-jni library loaded by the static initializer. getDataPrepare
     * builds the frame for sendData, getDataAnalyseIndex returns the analysis index for a received
     * message (-1 is treated as no match) and getDataAnalyse decodes the message.
     */
    public native byte[] getDataPrepare(int controllerId, int method, int count, int writeTime);
    public native byte[] getDataAnalyse(int controllerId, int method, byte[] buffer, int length);
    public native int getDataAnalyseIndex(byte[] buffer, int length);
}
