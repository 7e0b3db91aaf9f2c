package com.ea.DownloadingScreen;

public final class R {

	public static final class string {
		public static final int app_name = 0x7f070000;
		public static final int icon_name = 0x7f070001;
		public static final int ic_stat = 0x7f070002;
		public static final int ic_notif = 0x7f070003;
		public static final int notification_download_complete = 0x7f070004;
		public static final int notification_download_failed = 0x7f070005;
		public static final int state_unknown = 0x7f070006;
		public static final int state_idle = 0x7f070007;
		public static final int state_fetching_url = 0x7f070008;
		public static final int state_connecting = 0x7f070009;
		public static final int state_downloading = 0x7f07000a;
		public static final int state_completed = 0x7f07000b;
		public static final int state_paused_network_unavailable = 0x7f07000c;
		public static final int state_paused_network_setup_failure = 0x7f07000d;
		public static final int state_paused_by_request = 0x7f07000e;
		public static final int state_paused_wifi_unavailable = 0x7f07000f;
		public static final int state_paused_wifi_disabled = 0x7f070010;
		public static final int state_paused_roaming = 0x7f070011;
		public static final int state_paused_sdcard_unavailable = 0x7f070012;
		public static final int state_failed_unlicensed = 0x7f070013;
		public static final int state_failed_fetching_url = 0x7f070014;
		public static final int state_failed_sdcard_full = 0x7f070015;
		public static final int state_failed_cancelled = 0x7f070016;
		public static final int state_failed = 0x7f070017;
		public static final int kilobytes_per_second = 0x7f070018;
		public static final int time_remaining = 0x7f070019;
		public static final int time_remaining_notification = 0x7f07001a;
		public static final int loading_video = 0x7f07001b;
		public static final int loading_text = 0x7f07001c;
	}

	public static final class style {
		public static final int Theme_NoBackgroundFullscreen = 0x7f060000;
		public static final int BlankBackgroundStyle = 0x7f060001;
		public static final int NotificationText = 0x7f060002;
		public static final int NotificationTextShadow = 0x7f060003;
		public static final int NotificationTitle = 0x7f060004;
		public static final int ButtonBackground = 0x7f060005;
	}

	public static final class layout {
		public static final int custom_screen = 0x7f030000;
		public static final int downloading_screen = 0x7f030001;
		public static final int splash_screen = 0x7f030002;
		public static final int splash_screen_letterbox = 0x7f030003;
		public static final int status_bar_ongoing_event_progress_bar = 0x7f030004;
	}

	public static final class id {
		public static final int fullscreen_custom_content = 0x7f080000;
		public static final int error_console = 0x7f080001;
		public static final int main_content = 0x7f080002;
		public static final int maddencompanionsplash = 0x7f080003;
		public static final int progressBarHorizontal = 0x7f080005;
		public static final int hintsTextViewBottom = 0x7f080006;
		public static final int layoutContainer = 0x7f080004;
		public static final int layoutContainer2 = 0x7f080008;
		public static final int layoutContainer3 = 0x7f080009;
		public static final int progressBar = 0x7f080007;
		public static final int maddencompanionletterboxsplash = 0x7f08000a;
		public static final int notificationLayout = 0x7f08000b;
		public static final int appIcon = 0x7f08000c;
		public static final int progress_text = 0x7f08000d;
		public static final int title = 0x7f08000e;
		public static final int time_remaining = 0x7f08000f;
		public static final int progress_bar_frame = 0x7f080010;
		public static final int progress_bar = 0x7f080011;
		public static final int description = 0x7f080012;
	}

	public static final class drawable {
		public static final int custom_progress = 0x7f020000;
		public static final int ic_launcher = 0x7f020001;
		public static final int ic_notif = 0x7f020002;
		public static final int ic_stat = 0x7f020003;
		public static final int ic_status = 0x7f020004;
		public static final int icon = 0x7f020005;
		public static final int progress_bar_fill = 0x7f020006;
		public static final int progress_bar_track = 0x7f020007;
		public static final int spinner = 0x7f020008;
		public static final int spinner_external = 0x7f020009;
		public static final int spinner_internal = 0x7f02000a;
		public static final int splash_screen = 0x7f02000b;
		public static final int splash_screen_letterbox = 0x7f02000c;
	}

	public static final class color {
		public static final int COLOR_BLUE_ON_LIGHT = 0x7f050000;
		public static final int COLOR_BLUE_ON_DARK = 0x7f050001;
		public static final int progress_start = 0x7f050002;
		public static final int progress_end = 0x7f050003;
	}

	public static final class bool {
		public static final int debuggable = 0x7f040000;
	}

	public static final class attr {
	}
}
