/*
 * Static lookup tables read by DrawableCache, each indexed by the last three digits of an id.
 * iconIds gives the layer ids for the 2000 range. The gradient arrays give type, colors, stops and
 * insets for the 3000 range. solidColors, cornerRadii and strokeWidths serve the 4000 range. Every
 * table is filled once in the static initializer.
 */
package com.unionpay.drawables;

import com.unionpay.view.res.dimens.Dimens;

public final class IconConfig {
	public static final int[][] iconIds;
	public static final float[][] gradientInsets;
	public static final int[][] gradientColors;
	public static final int[] gradientTypes;
	public static final int[] solidColors;
	public static final int[] cornerRadii;
	public static final float[] strokeWidths;
	public static final float[][] gradientStops;
	static {
		// Entries are ids again, and -1 marks an empty layer. For example, row 1 stacks solid
		// color 0 under solid color 1. Only the first four entries of a row are read, so the fifth
		// entry in rows 7 and 8 is never used.
		iconIds = new int[][] { 
				{ 1018, 1019, -1, -1 }, // 0
				{ 4000, 4001, -1, -1 }, // 1
				{ 4002, 4003, -1, -1 }, // 2
				{ 1036, 1037, -1, -1 }, // 3
				{ 1007, -1, -1, 1008 }, // 4
				{ 4005, 4006, -1, -1 }, // 5
				{ 4007, 4008, -1, -1 }, // 6
				{ 1006, 1005, 1004, -1, -1 }, // 7
				{ 1006, 1005, 1004, -1, -1 }, // 8
				{ 1024, 1024, -1, -1 }, // 9
				{ 1025, 1025, -1, -1 }, // 10
				{ 4012, 4013, -1, -1 }, // 11
				{ 4014, 4015, -1, -1 }, // 12
				{ 1013, 1013, -1, -1 }, // 13
				{ 1013, 1014, 1014, -1 } // 14
		};

		// Each stops row has as many entries as the colors row at the same index; row 8 has four
		// of each.
		gradientStops = new float[][] {
		{ 0.0f, 0.95f, 1.0f }, // 0
				{ 0.0f, 0.95f, 1.0f }, // 1
				{ 0.0f, 0.5f, 1.0f }, // 2
				{ 0.0f, 0.5f, 1.0f }, // 3
				{ 0.0f, 0.5f, 1.0f }, // 4
				{ 0.0f, 0.5f, 1.0f }, // 5
				{ 0.0f, 0.5f, 1.0f }, // 6
				{ 0.0f, 0.5f, 1.0f }, // 7
				{ 0.0f, 0.25f, 0.5f, 1.0f }, // 8
				{ 0.0f, 0.5f, 1.0f }, // 9
		};
		
		// The four values of a row are passed in order as the last four arguments of
		// createGradientDrawable; only the fourth is non-zero here.
		gradientInsets = new float[][] { { 0.0f, 0.0f, 0.0f, Dimens.firstGradientInset }, // 0
				{ 0.0f, 0.0f, 0.0f, Dimens.firstGradientInset }, // 1
				{ 0.0f, 0.0f, 0.0f, Dimens.firstGradientInset }, // 2
				{ 0.0f, 0.0f, 0.0f, Dimens.firstGradientInset }, // 3
				{ 0.0f, 0.0f, 0.0f, Dimens.secondGradientInset }, // 4
				{ 0.0f, 0.0f, 0.0f, Dimens.secondGradientInset }, // 5
				{ 0.0f, 0.0f, 0.0f, Dimens.secondGradientInset }, // 6
				{ 0.0f, 0.0f, 0.0f, Dimens.secondGradientInset }, // 7
				{ 0.0f, 0.0f, 0.0f, Dimens.thirdGradientInset }, // 8
				{ 0.0f, 0.0f, 0.0f, Dimens.fourthGradientInset } // 9
		};

		// Packed ARGB color ints written as signed decimals.
		gradientColors = new int[][] {
		{ -10303937, -13655552, -9584818 }, // 0
				{ -11881683, -14513662, -14513662 }, // 1
				{ -12805904, -14186789, -15568442 }, // 2
				{ -13991189, -15045681, -16033611 }, // 3
				{ -11818241, -13067277, -14053914 }, // 4
				{ -14582560, -13726992, -12804866 }, // 5
				{ -854539, -1643540, -2367263 }, // 6
				{ -2892837, -1972505, -855309 }, // 7
				{ -10705958, -10705958, -10705958, -10705958 }, // 8
				{ -16746013, -16751172, -16758134 } // 9
		};

		gradientTypes = new int[] { -1, // 0
				-1, // 1
				-1, // 2
				-1, // 3
				0, // 4
				0, // 5
				0, // 6
				0, // 7
				0, // 8
				0, // 9
		};

		// solidColors, cornerRadii and strokeWidths run in parallel with 16 entries each, and all
		// three are read at the same index.
		solidColors = new int[] { -16749391, -16761484, -16749391, -16766120,
				-1, -16749391, -16761484, -194295, -6873052,
				-15568442, -16033611, -6965796, -657931, -3355444,
				-1, -3355444 };

		cornerRadii = new int[] { 8, 8, 4, 4, // 0-3
				-1, // 4
				12, 12, -1, // 5-7
				-1, -1, -1, // 8-10
				-1, 0, 0, // 11-13
				0, 0 // 14-15
		};

		strokeWidths = new float[] { 3, 3, 3, 3, // 0-3
				5,// 4
				3, 3, 18, // 5-7
				18, 5, 5, // 8-10
				5, 0, 0, // 11-13
				0, 0 // 14-15
		};
	}
}
