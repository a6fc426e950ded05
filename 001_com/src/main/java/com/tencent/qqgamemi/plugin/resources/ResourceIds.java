/*
 * Holds styleable tables for six view groups: for each, an int array of attribute ids and a set of
 * index constants naming positions in that array. Each index set covers exactly 0 to length minus
 * 1 of its array, with no gaps or repeats, so an index read against its own array never falls
 * outside it. The array entries run consecutively and ascending from 0x7f010000 through 0x7f010033
 * across the tables, in declaration order.
 */
package com.tencent.qqgamemi.plugin.resources;

/**
 * Final and holding only static constants, so callers read values directly through the nested
 * class and no instance is needed.
 */
public final class ResourceIds {
	public static final class Styleable {
		/**
		 * The index constants are not listed in array order: horizontalSpacing is 0 and
		 * columnWidth is 3, so CustomGridLayout_columnWidth selects the fourth entry, 0x7f010003.
		 */
		public static final int CustomGridLayout_columnWidth = 0x00000003;
		public static final int CustomGridLayout_horizontalSpacing = 0x00000000;
		public static final int CustomGridLayout_numColumns = 0x00000004;
		public static final int CustomGridLayout_stretchMode = 0x00000002;
		public static final int CustomGridLayout_verticalSpacing = 0x00000001;
		public static final int[] CustomGridLayout = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004
		};

		/**
		 * Example: Markable_markHeight is 4, which picks 0x7f010009 from Markable; positions 0 to
		 * 3 hold mark, markVisible, markVisibleWhenSelected and markWidth, and 4 to 7 hold
		 * markHeight, the two offsets and markPosition.
		 */
		public static final int Markable_mark = 0x00000000;
		public static final int Markable_markHeight = 0x00000004;
		public static final int Markable_markOffsetX = 0x00000005;
		public static final int Markable_markOffsetY = 0x00000006;
		public static final int Markable_markPosition = 0x00000007;
		public static final int Markable_markVisible = 0x00000001;
		public static final int Markable_markVisibleWhenSelected = 0x00000002;
		public static final int Markable_markWidth = 0x00000003;
		public static final int[] Markable = {
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
		};

		/**
		 * ProgressWheel is the largest table, with sixteen entries and indices 0 through 15; text,
		 * textColor and textSize take 0 to 2, and circleOuterWidth takes the last slot,
		 * 0x7f01001c.
		 */
		public static final int ProgressWheel_barColor = 0x00000003;
		public static final int ProgressWheel_barLength = 0x0000000b;
		public static final int ProgressWheel_barWidth = 0x0000000a;
		public static final int ProgressWheel_circleColor = 0x00000008;
		public static final int ProgressWheel_circleOuterColor = 0x0000000e;
		public static final int ProgressWheel_circleOuterWidth = 0x0000000f;
		public static final int ProgressWheel_contourColor = 0x0000000c;
		public static final int ProgressWheel_contourSize = 0x0000000d;
		public static final int ProgressWheel_delayMillis = 0x00000007;
		public static final int ProgressWheel_radius = 0x00000009;
		public static final int ProgressWheel_rimColor = 0x00000004;
		public static final int ProgressWheel_rimWidth = 0x00000005;
		public static final int ProgressWheel_spinSpeed = 0x00000006;
		public static final int ProgressWheel_text = 0x00000000;
		public static final int ProgressWheel_textColor = 0x00000001;
		public static final int ProgressWheel_textSize = 0x00000002;
		public static final int[] ProgressWheel = {
			0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
			0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
			0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c
		};

		/**
		 * StrokedFontTextView_fontPath is 3, the last of four slots, so it maps to 0x7f010020.
		 */
		public static final int StrokedFontTextView_fontPath = 0x00000003;
		public static final int StrokedFontTextView_strokeColor = 0x00000000;
		public static final int StrokedFontTextView_strokeTextColor = 0x00000001;
		public static final int StrokedFontTextView_strokeWidth = 0x00000002;
		public static final int[] StrokedFontTextView = {
			0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020
		};

		/**
		 * SwitchToggleButton_background is 7 and maps to the final entry, 0x7f010028; the two
		 * names sit at 0 and 1 and the mark name at 2.
		 */
		public static final int SwitchToggleButton_allTextSize = 0x00000006;
		public static final int SwitchToggleButton_background = 0x00000007;
		public static final int SwitchToggleButton_firstName = 0x00000000;
		public static final int SwitchToggleButton_firstTextColor = 0x00000003;
		public static final int SwitchToggleButton_markName = 0x00000002;
		public static final int SwitchToggleButton_markTextColor = 0x00000005;
		public static final int SwitchToggleButton_secondName = 0x00000001;
		public static final int SwitchToggleButton_secondTextColor = 0x00000004;
		public static final int[] SwitchToggleButton = {
			0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
			0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028
		};

		/**
		 * These index names repeat the chatplug prefix, once for the table and once for the
		 * attribute; values span 0 to 10 over the eleven-entry array, with ptrPaddingBottom last
		 * at 0x7f010033.
		 */
		public static final int chatplug_PullToRefresh_chatplug_ptrAdapterViewBackground = 0x00000000;
		public static final int chatplug_PullToRefresh_chatplug_ptrDrawable = 0x00000006;
		public static final int chatplug_PullToRefresh_chatplug_ptrHeaderBackground = 0x00000001;
		public static final int chatplug_PullToRefresh_chatplug_ptrHeaderSubTextColor = 0x00000003;
		public static final int chatplug_PullToRefresh_chatplug_ptrHeaderTextColor = 0x00000002;
		public static final int chatplug_PullToRefresh_chatplug_ptrMode = 0x00000004;
		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingBottom = 0x0000000a;
		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingLeft = 0x00000007;
		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingRight = 0x00000009;
		public static final int chatplug_PullToRefresh_chatplug_ptrPaddingTop = 0x00000008;
		public static final int chatplug_PullToRefresh_chatplug_ptrShowIndicator = 0x00000005;
		/**
		 * The index constants are positions, so inserting an entry in the middle of any array
		 * shifts every later index and each must be renumbered with it.
		 */
		public static final int[] chatplug_PullToRefresh = {
			0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
			0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
			0x7f010031, 0x7f010032, 0x7f010033
		};

	}
}
