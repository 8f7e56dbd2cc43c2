package com.example.bluetoothcontrol002;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int alignmentMode = 0x7f010004;
        public static final int columnCount = 0x7f010002;
        public static final int columnOrderPreserved = 0x7f010006;
        public static final int layout_column = 0x7f010009;
        public static final int layout_columnSpan = 0x7f01000a;
        public static final int layout_gravity = 0x7f01000b;
        public static final int layout_row = 0x7f010007;
        public static final int layout_rowSpan = 0x7f010008;
        public static final int orientation = 0x7f010000;
        public static final int rowCount = 0x7f010001;
        public static final int rowOrderPreserved = 0x7f010005;
        public static final int useDefaultMargins = 0x7f010003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050001;
        public static final int activity_vertical_margin = 0x7f050002;
        public static final int default_gap = 0x7f050000;
    }
    public static final class drawable {
        public static final int a = 0x7f020000;
        public static final int background = 0x7f020001;
        public static final int backward = 0x7f020002;
        public static final int backward1 = 0x7f020003;
        public static final int data_monitor = 0x7f020004;
        public static final int forward = 0x7f020005;
        public static final int forward1 = 0x7f020006;
        public static final int green_light_off = 0x7f020007;
        public static final int green_light_on = 0x7f020008;
        public static final int ic_launcher = 0x7f020009;
        public static final int move_fast = 0x7f02000a;
        public static final int move_fast1 = 0x7f02000b;
        public static final int move_slow = 0x7f02000c;
        public static final int move_slow1 = 0x7f02000d;
        public static final int next_page = 0x7f02000e;
        public static final int prior_page = 0x7f02000f;
        public static final int red_light_off = 0x7f020010;
        public static final int red_light_on = 0x7f020011;
        public static final int refresh = 0x7f020012;
        public static final int refresh_selector = 0x7f020013;
        public static final int refreshing1 = 0x7f020014;
        public static final int refreshing2 = 0x7f020015;
        public static final int return_button = 0x7f020016;
        public static final int search = 0x7f020017;
        public static final int search_device = 0x7f020018;
        public static final int speed0 = 0x7f020019;
        public static final int speed1 = 0x7f02001a;
        public static final int speed10 = 0x7f02001b;
        public static final int speed2 = 0x7f02001c;
        public static final int speed3 = 0x7f02001d;
        public static final int speed4 = 0x7f02001e;
        public static final int speed5 = 0x7f02001f;
        public static final int speed6 = 0x7f020020;
        public static final int speed7 = 0x7f020021;
        public static final int speed8 = 0x7f020022;
        public static final int speed9 = 0x7f020023;
        public static final int stop = 0x7f020024;
        public static final int stop1 = 0x7f020025;
        public static final int turn_left = 0x7f020026;
        public static final int turn_left1 = 0x7f020027;
        public static final int turn_right = 0x7f020028;
        public static final int turn_right1 = 0x7f020029;
        public static final int w_background = 0x7f02002a;
        public static final int w_backward = 0x7f02002b;
        public static final int w_backward1 = 0x7f02002c;
        public static final int w_data_monitor = 0x7f02002d;
        public static final int w_forward = 0x7f02002e;
        public static final int w_forward1 = 0x7f02002f;
        public static final int w_move_fast = 0x7f020030;
        public static final int w_move_fast1 = 0x7f020031;
        public static final int w_move_slow = 0x7f020032;
        public static final int w_move_slow1 = 0x7f020033;
        public static final int w_next_page = 0x7f020034;
        public static final int w_prior_page = 0x7f020035;
        public static final int w_refresh = 0x7f020036;
        public static final int w_refreshing1 = 0x7f020037;
        public static final int w_refreshing2 = 0x7f020038;
        public static final int w_return_button = 0x7f020039;
        public static final int w_search = 0x7f02003a;
        public static final int w_search_device = 0x7f02003b;
        public static final int w_stop = 0x7f02003c;
        public static final int w_stop1 = 0x7f02003d;
        public static final int w_turn_left = 0x7f02003e;
        public static final int w_turn_left1 = 0x7f02003f;
        public static final int w_turn_right = 0x7f020040;
        public static final int w_turn_right1 = 0x7f020041;
    }
    public static final class id {
        public static final int alignBounds = 0x7f040002;
        public static final int alignMargins = 0x7f040003;
        public static final int bottom = 0x7f040005;
        public static final int button2 = 0x7f040032;
        public static final int buttonRefresh = 0x7f040036;
        public static final int button_scan = 0x7f04003c;
        public static final int center = 0x7f04000c;
        public static final int center_horizontal = 0x7f04000a;
        public static final int center_vertical = 0x7f040008;
        public static final int clip_horizontal = 0x7f04000f;
        public static final int clip_vertical = 0x7f04000e;
        public static final int compass_dialog = 0x7f04002b;
        public static final int cursor = 0x7f040030;
        public static final int custom_dialog = 0x7f040046;
        public static final int data_label = 0x7f040043;
        public static final int data_real_time = 0x7f040045;
        public static final int data_user_set = 0x7f040044;
        public static final int editText1 = 0x7f040047;
        public static final int end = 0x7f040011;
        public static final int fill = 0x7f04000d;
        public static final int fill_horizontal = 0x7f04000b;
        public static final int fill_vertical = 0x7f040009;
        public static final int horizontal = 0x7f040000;
        public static final int imageButtonDataMonitor = 0x7f040019;
        public static final int imageButtonDown = 0x7f04001b;
        public static final int imageButtonFast = 0x7f040017;
        public static final int imageButtonLeft = 0x7f04001f;
        public static final int imageButtonRight = 0x7f04001e;
        public static final int imageButtonSearchBluetooth = 0x7f040018;
        public static final int imageButtonSlow = 0x7f040016;
        public static final int imageButtonStop = 0x7f04001a;
        public static final int imageButtonUp = 0x7f04001c;
        public static final int imageView1 = 0x7f040034;
        public static final int imageView2 = 0x7f040035;
        public static final int imageViewGreenOff = 0x7f040012;
        public static final int imageViewGreenOn = 0x7f040013;
        public static final int imageViewRedOff = 0x7f040014;
        public static final int imageViewRedOn = 0x7f040015;
        public static final int imageViewSpeed0 = 0x7f040020;
        public static final int imageViewSpeed1 = 0x7f04002a;
        public static final int imageViewSpeed10 = 0x7f040029;
        public static final int imageViewSpeed2 = 0x7f040021;
        public static final int imageViewSpeed3 = 0x7f040022;
        public static final int imageViewSpeed4 = 0x7f040023;
        public static final int imageViewSpeed5 = 0x7f040024;
        public static final int imageViewSpeed6 = 0x7f040025;
        public static final int imageViewSpeed7 = 0x7f040026;
        public static final int imageViewSpeed8 = 0x7f040027;
        public static final int imageViewSpeed9 = 0x7f040028;
        public static final int item1 = 0x7f04004c;
        public static final int item2 = 0x7f04004d;
        public static final int led_dialog = 0x7f040041;
        public static final int left = 0x7f040006;
        public static final int linearLayout1 = 0x7f040031;
        public static final int listViewLed = 0x7f04003b;
        public static final int listViewMotor = 0x7f040037;
        public static final int listViewSensor = 0x7f040039;
        public static final int listViewServo = 0x7f04003a;
        public static final int motor_data = 0x7f040042;
        public static final int new_devices = 0x7f040040;
        public static final int paired_devices = 0x7f04003e;
        public static final int radio0 = 0x7f04002e;
        public static final int radio1 = 0x7f04002f;
        public static final int radioGroup1 = 0x7f04002d;
        public static final int right = 0x7f040007;
        public static final int seekBar_motor = 0x7f040048;
        public static final int seekBar_servo = 0x7f04004b;
        public static final int sensor_data = 0x7f040049;
        public static final int servo_dialog = 0x7f04004a;
        public static final int start = 0x7f040010;
        public static final int textView = 0x7f04001d;
        public static final int textView1 = 0x7f04002c;
        public static final int textView2 = 0x7f040038;
        public static final int title_new_devices = 0x7f04003f;
        public static final int title_paired_devices = 0x7f04003d;
        public static final int top = 0x7f040004;
        public static final int vPager = 0x7f040033;
        public static final int vertical = 0x7f040001;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int activity_main_left = 0x7f030001;
        public static final int activity_main_speed = 0x7f030002;
        public static final int compass_setting_dialog = 0x7f030003;
        public static final int data_main = 0x7f030004;
        public static final int data_view = 0x7f030005;
        public static final int data_view1 = 0x7f030006;
        public static final int device_list = 0x7f030007;
        public static final int device_name = 0x7f030008;
        public static final int led_setting_dialog = 0x7f030009;
        public static final int message = 0x7f03000a;
        public static final int motor_data = 0x7f03000b;
        public static final int motor_setting_dialog = 0x7f03000c;
        public static final int sensor_data = 0x7f03000d;
        public static final int servo_setting_dialog = 0x7f03000e;
    }
    public static final class menu {
        public static final int option_menu = 0x7f080000;
    }
    public static final class string {
        public static final int action_settings = 0x7f060001;
        public static final int app_name = 0x7f060000;
        public static final int bt_not_enabled_leaving = 0x7f060009;
        public static final int compass_degauss = 0x7f060032;
        public static final int compass_setting = 0x7f060031;
        public static final int compass_zero = 0x7f060033;
        public static final int data_back = 0x7f060014;
        public static final int data_id = 0x7f06001e;
        public static final int data_monitor = 0x7f06001d;
        public static final int data_real_time = 0x7f060020;
        public static final int data_user_set = 0x7f06001f;
        public static final int down = 0x7f060004;
        public static final int hello_world = 0x7f060002;
        public static final int info = 0x7f060019;
        public static final int led = 0x7f06002a;
        public static final int led_off = 0x7f060025;
        public static final int led_on = 0x7f060026;
        public static final int led_switcher = 0x7f060024;
        public static final int left = 0x7f060006;
        public static final int motor_direction = 0x7f060021;
        public static final int motor_id = 0x7f060027;
        public static final int motor_minus = 0x7f060023;
        public static final int motor_positive = 0x7f060022;
        public static final int motor_real_time = 0x7f06002c;
        public static final int motor_set = 0x7f06002b;
        public static final int motor_title = 0x7f06001c;
        public static final int moveFast = 0x7f060016;
        public static final int moveSlow = 0x7f060017;
        public static final int none_found = 0x7f060011;
        public static final int none_paired = 0x7f060010;
        public static final int not_connected = 0x7f060008;
        public static final int not_received_data = 0x7f060030;
        public static final int refresh = 0x7f060018;
        public static final int right = 0x7f060007;
        public static final int scanButton = 0x7f060012;
        public static final int scanning = 0x7f06002f;
        public static final int select_device = 0x7f06000f;
        public static final int send = 0x7f060005;
        public static final int sensorData = 0x7f060013;
        public static final int sensor_id = 0x7f060028;
        public static final int servo_id = 0x7f060029;
        public static final int servo_pos_real_time = 0x7f06002e;
        public static final int servo_pos_set = 0x7f06002d;
        public static final int setLeftHand = 0x7f06001b;
        public static final int setRightHand = 0x7f06001a;
        public static final int stop = 0x7f060015;
        public static final int title_connected_to = 0x7f06000b;
        public static final int title_connecting = 0x7f06000a;
        public static final int title_not_connected = 0x7f06000c;
        public static final int title_other_devices = 0x7f06000e;
        public static final int title_paired_devices = 0x7f06000d;
        public static final int up = 0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
    public static final class styleable {
        public static final int[] GridLayout = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        public static final int GridLayout_alignmentMode = 4;
        public static final int GridLayout_columnCount = 2;
        public static final int GridLayout_columnOrderPreserved = 6;
        public static final int GridLayout_orientation = 0;
        public static final int GridLayout_rowCount = 1;
        public static final int GridLayout_rowOrderPreserved = 5;
        public static final int GridLayout_useDefaultMargins = 3;
        public static final int[] GridLayout_Layout = {
            0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7,
            0x010100f8, 0x010100f9, 0x010100fa, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int GridLayout_Layout_android_layout_height = 1;
        public static final int GridLayout_Layout_android_layout_margin = 2;
        public static final int GridLayout_Layout_android_layout_marginBottom = 6;
        public static final int GridLayout_Layout_android_layout_marginLeft = 3;
        public static final int GridLayout_Layout_android_layout_marginRight = 5;
        public static final int GridLayout_Layout_android_layout_marginTop = 4;
        public static final int GridLayout_Layout_android_layout_width = 0;
        public static final int GridLayout_Layout_layout_column = 9;
        public static final int GridLayout_Layout_layout_columnSpan = 10;
        public static final int GridLayout_Layout_layout_gravity = 11;
        public static final int GridLayout_Layout_layout_row = 7;
        public static final int GridLayout_Layout_layout_rowSpan = 8;
    }
}
