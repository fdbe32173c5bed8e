/*
 * Gathers the generated R layout and view identifiers into two nested holder classes: LayoutIds
 * for layouts and ViewIds for individual widgets. The rest of the code can then name them through
 * one place. Each field takes the integer R assigns, so adding a layout or view means adding the
 * resource first and then a matching field here.
 */
package com.velsavio.resource;

/**
 * This class represents ids for Views, layout etc generated automatically by R
 * class.
 * 
 */
public final class ResourceIds {

	//Layout ids
	public static final class LayoutIds {
		/**
		 * Each constant here is the same integer that R.layout holds, so it can be passed wherever
		 * a layout resource id is expected, such as when inflating.
		 */
		public static final int main = R.layout.main;
		public static final int logentry_listitem = R.layout.logentry_listitem;
		public static final int system_window_decorators = R.layout.system_window_decorators;
		public static final int drop_down_list_item = R.layout.drop_down_list_item;
	}
	
	//View ids
	public static final class ViewIds {
		/**
		 * Field names here do not always match the resource names; for example btnPriorityLevel
		 * reads R.id.button_priority_level and recordOn reads R.id.record_on.
		 */
		public static final int logEntry = R.id.logentry;
		public static final int list = R.id.list;
		public static final int btnReset = R.id.btnReset;
		public static final int menuOptionsLayout = R.id.menu_options_layout;
		public static final int btnLogFilter = R.id.btnLogFilter;
		public static final int etLogFilter = R.id.etLogFilter;
		public static final int filterLayout = R.id.filter_layout;
		public static final int rgPriorityLevels = R.id.rgPriorityLevels;
		public static final int btnPriorityLevel = R.id.button_priority_level;
		public static final int radioDebug = R.id.radioDebug;
		public static final int radioError = R.id.radioError;
		public static final int radioInfo = R.id.radioInfo;
		public static final int radioWarning = R.id.radioWarning;
		public static final int radioVerbose = R.id.radioVerbose;
		public static final int pause = R.id.pause;
		public static final int play = R.id.play;
		public static final int record = R.id.record;
		public static final int recordOn = R.id.record_on;
		public static final int find = R.id.find;
		
		//View ids used in system window decorators.
		public static final int titlebar = R.id.titlebar;
		public static final int content = R.id.content;
		public static final int bottombar = R.id.bottombar;
		
		/**
		 * From title down, the field names are kept exactly as the R names rather than
		 * camel-cased, so window_icon keeps its underscore.
		 */
		public static final int title = R.id.title;
		public static final int icon = R.id.icon;
		public static final int window_icon = R.id.window_icon;
		public static final int close = R.id.close;
		public static final int maximize = R.id.maximize;
		public static final int hide = R.id.hide;
		public static final int body = R.id.body;
		public static final int corner = R.id.corner;
		public static final int description = R.id.description;
	}
}
