package com.velnenor.extras.liveware.extension.instagram;

/**
 * Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
    public static final class array {
        public static final int INS_PREFERENCES_UPDATE_INTERVALS=0x7f0a0001;
        public static final int INS_PREFERENCES_UPDATE_INTERVALS_VALUES=0x7f0a0000;
    }
    public static final class attr {
        public static final int fontPath=0x7f010006;
        public static final int gravity=0x7f010000;
        public static final int timeOffset=0x7f010001;
        public static final int textSize=0x7f010002;
        public static final int textArray=0x7f010003;
        public static final int timeType=0x7f010004;
        public static final int template=0x7f010005;
    }
    public static final class color {
        public static final int smart_watch_2_text_color_grey=0x7f090003;
        public static final int smart_watch_2_text_color_orange=0x7f090004;
        public static final int smart_watch_2_text_color_white=0x7f090005;
        public static final int smart_watch_text_color_grey=0x7f090000;
        public static final int smart_watch_text_color_orange=0x7f090001;
        public static final int smart_watch_text_color_white=0x7f090002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08001b;
        public static final int activity_vertical_margin=0x7f08001c;
        public static final int headset_pro_control_height=0x7f080002;
        public static final int headset_pro_control_width=0x7f080001;
        public static final int headset_pro_text_size=0x7f080000;
        public static final int smart_watch_2_control_height=0x7f080012;
        public static final int smart_watch_2_control_width=0x7f080011;
        public static final int smart_watch_2_statusbar_height=0x7f080013;
        public static final int smart_watch_2_text_size_large=0x7f080018;
        public static final int smart_watch_2_text_size_medium=0x7f080019;
        public static final int smart_watch_2_text_size_small=0x7f08001a;
        public static final int smart_watch_2_widget_cell_height=0x7f080017;
        public static final int smart_watch_2_widget_cell_width=0x7f080016;
        public static final int smart_watch_2_widget_height=0x7f080015;
        public static final int smart_watch_2_widget_width=0x7f080014;
        public static final int smart_watch_control_height=0x7f080004;
        public static final int smart_watch_control_width=0x7f080003;
        public static final int smart_watch_text_size_normal=0x7f08000b;
        public static final int smart_watch_text_size_small=0x7f08000c;
        public static final int smart_watch_text_size_widget_badge=0x7f080010;
        public static final int smart_watch_text_size_widget_name=0x7f08000d;
        public static final int smart_watch_text_size_widget_text=0x7f08000f;
        public static final int smart_watch_text_size_widget_time=0x7f08000e;
        public static final int smart_watch_widget_height_inner=0x7f080008;
        public static final int smart_watch_widget_height_outer=0x7f080006;
        public static final int smart_watch_widget_text_background_height=0x7f08000a;
        public static final int smart_watch_widget_text_background_width=0x7f080009;
        public static final int smart_watch_widget_width_inner=0x7f080007;
        public static final int smart_watch_widget_width_outer=0x7f080005;
    }
    public static final class drawable {
        public static final int actions_view_in_phone_icon=0x7f020000;
        public static final int badge_counter=0x7f020001;
        public static final int gen_alert_icon=0x7f020002;
        public static final int headset_pro_cancel_icn=0x7f020003;
        public static final int headset_pro_focus_xs_icn=0x7f020004;
        public static final int headset_pro_ok_icn=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int instagram_extens=0x7f020007;
        public static final int instagram_extension=0x7f020008;
        public static final int instagram_icon=0x7f020009;
        public static final int instagram_icon_blue=0x7f02000a;
        public static final int text_bg=0x7f02000b;
        public static final int widget_frame=0x7f02000c;
    }
    public static final class id {
        public static final int am_pm=0x7f070021;
        public static final int bottom=0x7f070001;
        public static final int center=0x7f070006;
        public static final int center_horizontal=0x7f070005;
        public static final int center_vertical=0x7f070004;
        public static final int constant=0x7f070008;
        public static final int days_of_month=0x7f070013;
        public static final int days_of_month_digit1=0x7f070015;
        public static final int days_of_month_digit2=0x7f070014;
        public static final int days_of_week=0x7f070012;
        public static final int days_of_year=0x7f070016;
        public static final int days_of_year_digit1=0x7f070019;
        public static final int days_of_year_digit2=0x7f070018;
        public static final int days_of_year_digit3=0x7f070017;
        public static final int hours=0x7f07000f;
        public static final int hours_digit1=0x7f070011;
        public static final int hours_digit2=0x7f070010;
        public static final int hours_fine=0x7f070022;
        public static final int left=0x7f070002;
        public static final int license_text=0x7f070025;
        public static final int license_text_scrollview=0x7f070024;
        public static final int match_parent=0x7f070007;
        public static final int minutes=0x7f07000c;
        public static final int minutes_digit1=0x7f07000e;
        public static final int minutes_digit2=0x7f07000d;
        public static final int months=0x7f07001a;
        public static final int months_digit1=0x7f07001c;
        public static final int months_digit2=0x7f07001b;
        public static final int oss_license_menu=0x7f070030;
        public static final int right=0x7f070003;
        public static final int seconds=0x7f070009;
        public static final int seconds_digit1=0x7f07000b;
        public static final int seconds_digit2=0x7f07000a;
        public static final int smart_watch_notification_widget_background=0x7f070026;
        public static final int smart_watch_notification_widget_text_background=0x7f070027;
        public static final int smart_watch_notification_widget_text_name=0x7f07002a;
        public static final int smart_watch_notification_widget_text_time=0x7f070028;
        public static final int smart_watch_notification_widget_text_title=0x7f070029;
        public static final int smart_watch_widget_custom_image=0x7f07002b;
        public static final int smart_watch_widget_custom_text_view=0x7f07002c;
        public static final int smart_watch_widget_event_counter_badge=0x7f07002e;
        public static final int smart_watch_widget_event_counter_text=0x7f07002f;
        public static final int smart_watch_widget_icon=0x7f07002d;
        public static final int top=0x7f070000;
        public static final int weblogin=0x7f070023;
        public static final int years_digit1=0x7f070020;
        public static final int years_digit2=0x7f07001f;
        public static final int years_digit3=0x7f07001e;
        public static final int years_digit4=0x7f07001d;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int login_dialog=0x7f030001;
        public static final int oss_license_dialog_content=0x7f030002;
        public static final int smart_watch_notification_widget=0x7f030003;
        public static final int smart_watch_widget=0x7f030004;
    }
    public static final class menu {
        public static final int activity_main=0x7f0c0000;
    }
    public static final class raw {
        public static final int licensetext=0x7f050000;
    }
    public static final class string {
        public static final int INS_ACTIVITY_LOGIN_TITLE=0x7f06000f;
        public static final int INS_APP_NAME=0x7f06000d;
        public static final int INS_APP_NAME_WATCH=0x7f06000c;
        public static final int INS_PREFERENCE_ACTIVITY_TITLE=0x7f06000e;
        public static final int INS_PREFERENCES_CLEAR_HISTORY_CONFIRMT_TXT=0x7f060012;
        public static final int INS_PREFERENCES_LOGGED_IN=0x7f060010;
        public static final int INS_PREFERENCES_LOG_OUT_CONFIRM_TXT=0x7f060011;
        public static final int INS_PREFERENCES_SET_AS_READ=0x7f060013;
        public static final int INS_PREFERENCES_SET_AS_READ_CONFIRM_TXT=0x7f060014;
        public static final int INS_PREFERENCES_UPDATE_AUTOMATIC_INTERVAL=0x7f060015;
        public static final int INS_PREFERENCES_INSTAGRAM_UPDATE_NOW_TXT=0x7f060017;
        public static final int INS_PREFERENCES_INSTAGRAM_UPDATE_ONGOING_TXT=0x7f060018;
        public static final int INS_PREFERENCES_INSTAGRAM_UPDATE_TXT=0x7f060016;
        public static final int INS_EVENT_COMMENTS_PHOTO=0x7f060022;
        public static final int INS_EVENT_COMMENTS_VIDEO=0x7f060023;
        public static final int INS_EVENT_FAIL=0x7f06002d;
        public static final int INS_EVENT_FOLLOWS_STARTED=0x7f060024;
        public static final int INS_EVENT_LIKED_PHOTO=0x7f060020;
        public static final int INS_EVENT_LIKED_VIDEO=0x7f060021;
        public static final int INS_EVENT_NOT_LOGGED_IN=0x7f06001d;
        public static final int INS_EVENT_TITLE_NOT_LOGGED_IN=0x7f060026;
        public static final int INS_EVENT_VIEW_ON_DEVICE=0x7f06001e;
        public static final int INS_EVENT_WANTS_TO_FOLLOW=0x7f060025;
        public static final int INS_MENU_OPTION_SHOW_LICENSE=0x7f060027;
        public static final int INS_NOTIFICATION_MESSAGE_TXT_NOT_ENOUGH_MEMORY_SPACE=0x7f06002a;
        public static final int INS_NOTIFICATION_TITLE_TXT_NOT_ENOUGH_MEMORY_SPACE=0x7f060029;
        public static final int INS_PREFERENCES_CLEAR_HISTORY_OF_NOTIFICATIONS=0x7f06001f;
        public static final int INS_PREFERENCES_DIALOG_CANCEL=0x7f06001c;
        public static final int INS_PREFERENCES_DIALOG_MESSAGE_TXT_NO_STORAGE_AVAILABLE=0x7f06002c;
        public static final int INS_PREFERENCES_DIALOG_OK=0x7f06001b;
        public static final int INS_PREFERENCES_DIALOG_TITLE_TXT_NO_STORAGE_AVAILABLE=0x7f06002b;
        public static final int INS_PREFERENCES_INSTAGRAM_UPDATE_FREQUENCY_TXT=0x7f060019;
        public static final int INS_PREFERENCES_INSTAGRAM_UPDATE_TITLE_TXT=0x7f060028;
        public static final int INS_TITLE_EVENT_FAIL=0x7f06002e;
        public static final int app_name=0x7f060000;
        public static final int INS_PREFERENCE_KEY_CLEAR_HISTORY=0x7f060006;
        public static final int INS_PREFERENCE_KEY_DELETE_ACCOUNT=0x7f060007;
        public static final int INS_PREFERENCE_KEY_LAST_CLEAR_EVENTS=0x7f060009;
        public static final int INS_PREFERENCE_KEY_LAST_MARK_AS_READ=0x7f06000a;
        public static final int INS_PREFERENCE_KEY_LAST_SCHEDULED_POLL=0x7f060008;
        public static final int INS_PREFERENCE_KEY_SET_AS_READ=0x7f060005;
        public static final int INS_PREFERENCE_KEY_UPDATE_INTERVAL=0x7f060004;
        public static final int INS_PREFERENCE_KEY_UPDATE_NOW=0x7f060003;
        public static final int INS_PREFERENCE_KEY_EXTENSION_LOGGIN=0x7f060001;
        public static final int INS_PREFERENCE_KEY_UPDATE=0x7f060002;
        public static final int INS_PREFERENCE_KEY_DOWNLOAD_ALL_IMAGES=0x7f06000b;
        public static final int INS_PREFERENCE_TITLE_DOWNLOAD_ALL_IMAGES=0x7f06001a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
    }
    public static final class styleable {
        /**
         Attributes used for TimeLayout element
    */
        public static final int[] TimeLayout={
            0x7f010000, 0x7f010001
        };
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#gravity}
attribute's value can be found in the {@link #TimeLayout} array.
@attr name com.velnenor.extras.liveware.extension.instagram:gravity
         */
        public static final int TimeLayout_gravity=0;
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#timeOffset}
attribute's value can be found in the {@link #TimeLayout} array.
@attr name com.velnenor.extras.liveware.extension.instagram:timeOffset
         */
        public static final int TimeLayout_timeOffset=1;
        /**
         Attributes used for TimeView element
    */
        public static final int[] TimeView={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006
        };
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#fontPath}
attribute's value can be found in the {@link #TimeView} array.
@attr name com.velnenor.extras.liveware.extension.instagram:fontPath
         */
        public static final int TimeView_fontPath=4;
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#textArray}
attribute's value can be found in the {@link #TimeView} array.
@attr name com.velnenor.extras.liveware.extension.instagram:textArray
         */
        public static final int TimeView_textArray=1;
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#textSize}
attribute's value can be found in the {@link #TimeView} array.
@attr name com.velnenor.extras.liveware.extension.instagram:textSize
         */
        public static final int TimeView_textSize=0;
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#timeType}
attribute's value can be found in the {@link #TimeView} array.
@attr name com.velnenor.extras.liveware.extension.instagram:timeType
         */
        public static final int TimeView_timeType=2;
        /**
<p>This symbol is the offset where the {@link com.velnenor.extras.liveware.extension.instagram.R.attr#template}
attribute's value can be found in the {@link #TimeView} array.
@attr name com.velnenor.extras.liveware.extension.instagram:template
         */
        public static final int TimeView_template=3;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int preferences_update=0x7f040001;
    }
}
