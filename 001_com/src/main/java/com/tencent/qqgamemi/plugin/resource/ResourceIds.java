/*
 * Styleable tables for custom views: each int[] lists attribute resource ids, and each int
 * constant after it gives a position in that array, so Markable_markHeight = 1 names Markable[1].
 * In every table the ids ascend and the index names run in alphabetical order, and the two orders
 * line up entry by entry. Changing an array's contents or order means renumbering its index
 * constants to match.
 */
package com.tencent.qqgamemi.plugin.resource;

public final class ResourceIds {
	/**
	 * Holds constants only; nothing here is computed at runtime.
	 */
	public static final class Styleable {
		/**
		 * Eight ids with indexes 0 to 7; markOffsetX at 2 and markOffsetY at 3 pick the third and
		 * fourth entries.
		 */
		public static final int[] Markable = { 0x7f02001b, 0x7f02001c,
				0x7f02001e, 0x7f02001f, 0x7f020020, 0x7f020022, 0x7f020023,
				0x7f020024 };
		public static final int Markable_mark = 0;
		public static final int Markable_markHeight = 1;
		public static final int Markable_markOffsetX = 2;
		public static final int Markable_markOffsetY = 3;
		public static final int Markable_markPosition = 4;
		public static final int Markable_markVisible = 5;
		public static final int Markable_markVisibleWhenSelected = 6;
		public static final int Markable_markWidth = 7;
		/**
		 * Eight ids with indexes 0 to 7; the first and second names sit at 2 and 6, and their text
		 * colors at 3 and 7.
		 */
		public static final int[] SwitchToggleButton = { 0x7f020000,
				0x7f020001, 0x7f020017, 0x7f020018, 0x7f02001d, 0x7f020021,
				0x7f020029, 0x7f02002a };
		public static final int SwitchToggleButton_allTextSize = 0;
		public static final int SwitchToggleButton_background = 1;
		public static final int SwitchToggleButton_firstName = 2;
		public static final int SwitchToggleButton_firstTextColor = 3;
		public static final int SwitchToggleButton_markName = 4;
		public static final int SwitchToggleButton_markTextColor = 5;
		public static final int SwitchToggleButton_secondName = 6;
		public static final int SwitchToggleButton_secondTextColor = 7;
		/**
		 * Five ids; numColumns = 2 selects the third entry, and verticalSpacing = 4 is the last
		 * valid index.
		 */
		public static final int[] CustomGridLayout = { 0x7f020013, 0x7f02001a,
				0x7f020025, 0x7f02002c, 0x7f020033 };
		public static final int CustomGridLayout_columnWidth = 0;
		public static final int CustomGridLayout_horizontalSpacing = 1;
		public static final int CustomGridLayout_numColumns = 2;
		public static final int CustomGridLayout_stretchMode = 3;
		public static final int CustomGridLayout_verticalSpacing = 4;
		/**
		 * Sixteen ids, the largest table, so its indexes run from 0 to 15, and textSize = 15 reads
		 * the final entry.
		 */
		public static final int[] ProgressWheel = { 0x7f020002, 0x7f020003,
				0x7f020004, 0x7f020010, 0x7f020011, 0x7f020012, 0x7f020014,
				0x7f020015, 0x7f020016, 0x7f020026, 0x7f020027, 0x7f020028,
				0x7f02002b, 0x7f020030, 0x7f020031, 0x7f020032 };
		public static final int ProgressWheel_barColor = 0;
		public static final int ProgressWheel_barLength = 1;
		public static final int ProgressWheel_barWidth = 2;
		public static final int ProgressWheel_circleColor = 3;
		public static final int ProgressWheel_circleOuterColor = 4;
		public static final int ProgressWheel_circleOuterWidth = 5;
		public static final int ProgressWheel_contourColor = 6;
		public static final int ProgressWheel_contourSize = 7;
		public static final int ProgressWheel_delayMillis = 8;
		public static final int ProgressWheel_radius = 9;
		public static final int ProgressWheel_rimColor = 10;
		public static final int ProgressWheel_rimWidth = 11;
		public static final int ProgressWheel_spinSpeed = 12;
		public static final int ProgressWheel_text = 13;
		public static final int ProgressWheel_textColor = 14;
		public static final int ProgressWheel_textSize = 15;
		/**
		 * Four ids with indexes 0 to 3: fontPath comes first and the three stroke settings follow.
		 */
		public static final int[] StrokedFontTextView = { 0x7f020019,
				0x7f02002d, 0x7f02002e, 0x7f02002f };
		public static final int StrokedFontTextView_fontPath = 0;
		public static final int StrokedFontTextView_strokeColor = 1;
		public static final int StrokedFontTextView_strokeTextColor = 2;
		public static final int StrokedFontTextView_strokeWidth = 3;

		/** chatplug_PullToRefresh styleable */
		public static final int[] chatplug_PullToRefresh = { 0x7f020005,
				0x7f020006, 0x7f020007, 0x7f020008, 0x7f020009, 0x7f02000a,
				0x7f02000b, 0x7f02000c, 0x7f02000d, 0x7f02000e, 0x7f02000f };

		/**
		 * Eleven ids with indexes 0 to 10; each constant name repeats the chatplug_ prefix, once
		 * for the table and once for the attribute.
		 */
		public static final int chatplug_PullToRefresh_chatplug_ptrAdapterViewBackground = 0;

		public static final int chatplug_PullToRefresh_chatplug_ptrDrawable = 1;

		public static final int chatplug_PullToRefresh_chatplug_ptrHeaderBackground = 2;

		public static final int chatplug_PullToRefresh_chatplug_ptrHeaderSubTextColor = 3;

		public static final int chatplug_PullToRefresh_chatplug_ptrHeaderTextColor = 4;

		public static final int chatplug_PullToRefresh_chatplug_ptrMode = 5;

		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingBottom = 6;

		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingLeft = 7;

		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingRight = 8;

		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingTop = 9;

		public static final int chatplug_PullToRefresh_chatplug_ptrShowIndicator = 10;

	}
}
