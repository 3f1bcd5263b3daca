/*
 * Builds a 192 by 256 portrait bitmap of a character by layering sprite slices cut from five
 * drawable sheets when the class loads. get(Man) turns a character's traits, age, rank, holdings
 * and liege into private static fields, then calls get(), which reads only those fields and paints
 * every layer back to front through three shared Paint objects. get() sets their colour filters on
 * each call and sets alpha for some layers. PortraitView is an editor whose buttons step the same
 * static fields through their ranges and redraw with get(), so it starts from whatever the last
 * get(Man) call left. Because all of this state is static, two calls running at once would mix
 * each other's values.
 */
package cyberix.product.amegashitashiru.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

/**
 * Holds only static members, so the sprite slices, paints and portrait settings are shared by
 * every caller and by every PortraitView.
 */
public final class Portrait
{
	/**
	 * Jaw codes are stored in the int field typeOfJaw; the editor cycles it over 0 to 4, so each
	 * code has both a male and a female slice.
	 */
	final static byte JAW_OVAL = 0;
	final static byte JAW_INVERTED_TRIANGLE = 1;
	final static byte JAW_HEART = 2;
	final static byte JAW_SQUARE = 3;
	final static byte JAW_TRIANGLE = 4;
	
	/**
	 * Nose codes; NOSE_SMALL maps to the single noseSmall slice, while the other three each have a
	 * male and a female slice.
	 */
	final static byte NOSE_GREEK = 0;
	final static byte NOSE_AQUILINE = 1;
	final static byte NOSE_SNUB = 2;
	final static byte NOSE_SMALL = 3;
	
	/**
	 * Eye codes; besides choosing the eye slices, UPWARD and DOWNWARD also shift the wrinkle and
	 * eyeshadow rows in get().
	 */
	final static byte EYES_ALMOND = 0;
	final static byte EYES_UPWARD = 1;
	final static byte EYES_DOWNWARD = 2;
	final static byte EYES_ROUND = 3;
	
	/**
	 * Eyebrow codes; the editor cycles typeOfEyebrows over 0 to 2, so all three codes have a
	 * slice.
	 */
	final static byte EYEBROWS_FLAT = 0;
	final static byte EYEBROWS_UPWARD = 1;
	final static byte EYEBROWS_DOWNWARD = 2;
	
	/**
	 * Values of colorOfClothes; get(Man) picks among brown, red, green, blue, black and purple,
	 * while the editor button cycles through the first five codes.
	 */
	final static byte SYMBOL_COLOR_BROWN = 0;
	final static byte SYMBOL_COLOR_RED = 1;
	final static byte SYMBOL_COLOR_GREEN = 2;
	final static byte SYMBOL_COLOR_BLUE = 3;
	final static byte SYMBOL_COLOR_BLACK = 4;
	final static byte SYMBOL_COLOR_PURPLE = 5;
	final static byte SYMBOL_COLOR_GOLD = 6;
	
	/**
	 * A LightingColorFilter multiplies each colour channel by the first argument's channel and
	 * then adds the second's; get() attaches these to the skin, hair and texture paints.
	 */
	final static LightingColorFilter skinWhite = new LightingColorFilter(0xFFFFFFFF, 0xFF222222);
	final static LightingColorFilter skinBrown = new LightingColorFilter(0xFFCCCCCC, 0xFF222222);
	final static LightingColorFilter hairGray = new LightingColorFilter(0xFFCCCCCC, 0xFF888888);
	final static LightingColorFilter hairWhite = new LightingColorFilter(0xFF444444, 0xFFCCCCCC);
	final static LightingColorFilter clothesBrown = new LightingColorFilter(0xFFAA9900, 0xFF000000);
	final static LightingColorFilter clothesRed = new LightingColorFilter(0xFFFF0000, 0xFF444444);
	final static LightingColorFilter clothesBlue = new LightingColorFilter(0xFF0000FF, 0xFF000000);
	final static LightingColorFilter clothesGreen = new LightingColorFilter(0xFF00FF00, 0xFF000000);
	final static LightingColorFilter clothesBlack = new LightingColorFilter(0xFFCCCCCC, 0xFF000000);
	final static LightingColorFilter clothesPurple = new LightingColorFilter(0x00CC00CC, 0xFF000000);
	final static LightingColorFilter clothesGold = new LightingColorFilter(0xFFFFFF25, 0xFF000000);
	
	// 背景
	final static Bitmap neckMale;
	/**
	 * Set once in the static block; get() picks the female neck for women and for children alike.
	 */
	final static Bitmap neckFemale;
	final static Bitmap head;
	final static Bitmap chunkOfJaw;
	final static Bitmap chunkOfCheek;
	
	// あご
	final static Bitmap jawOvalMale;
	/**
	 * Each jaw code has a male and a female slice, and all are 96 by 64 and drawn at the same
	 * spot.
	 */
	final static Bitmap jawSquareMale;
	final static Bitmap jawHeartMale;
	final static Bitmap jawInvertedTriangleMale;
	final static Bitmap jawTriangleMale;
	final static Bitmap jawOvalFemale;
	final static Bitmap jawSquareFemale;
	final static Bitmap jawHeartFemale;
	final static Bitmap jawInvertedTriangleFemale;
	final static Bitmap jawTriangleFemale;
	
	// 頭髪
	final static Bitmap hairMale1;
	/**
	 * hairMale1 to hairMale3 are for adult men, chosen by typeOfHair % 3; hairMale4 is drawn for
	 * every boy; the chignons are drawn behind the head before the neck.
	 */
	final static Bitmap hairMale2;
	final static Bitmap hairMale3;
	final static Bitmap hairMale4;
	final static Bitmap sidelocks;
	final static Bitmap chignon1;
	final static Bitmap chignon2;
	final static Bitmap chignon3;
	final static Bitmap chignon4;
	final static Bitmap beardShort;
	final static Bitmap beardLong;
	final static Bitmap beardNarrow;
	final static Bitmap beardWide;
	final static Bitmap mustache1;
	final static Bitmap mustache2;
	final static Bitmap mustache3;
	final static Bitmap whiskers1;
	final static Bitmap whiskers2;
	final static Bitmap whiskers3;
	/**
	 * For women, get() picks the front piece by typeOfHair / 4 and the rear piece by typeOfHair %
	 * 4, which gives 12 combinations over the editor's 0 to 11 range.
	 */
	final static Bitmap hairFrontFemale1;
	final static Bitmap hairFrontFemale2;
	final static Bitmap hairFrontFemale3;
	final static Bitmap hairRearFemale1;
	final static Bitmap hairRearFemale2;
	final static Bitmap hairRearFemale3;
	final static Bitmap hairRearFemale4;
	/**
	 * eyebrowsElder is drawn on top of the normal brows only for men with thick hair and an age
	 * bucket above 2.
	 */
	final static Bitmap eyebrowsFlat;
	final static Bitmap eyebrowsDownward;
	final static Bitmap eyebrowsUpward;
	final static Bitmap eyebrowsElder;
	/**
	 * Stubble; get() uses the wide slice for square and triangle jaws and the narrow one for the
	 * others.
	 */
	final static Bitmap unshavedNarrow;
	final static Bitmap unshavedWide;
	
	// 顔面
	final static Bitmap noseGreekMale;
	final static Bitmap noseAquilineMale;
	final static Bitmap noseSnubMale;
	final static Bitmap noseGreekFemale;
	final static Bitmap noseAquilineFemale;
	final static Bitmap noseSnubFemale;
	final static Bitmap noseSmall;
	/**
	 * The Folded variants are used when isLongLashed is set, and get(Man) sets it for every woman.
	 */
	final static Bitmap eyeRightRound;
	final static Bitmap eyeRightAlmond;
	final static Bitmap eyeRightDownward;
	final static Bitmap eyeRightUpward;
	final static Bitmap eyeRightRoundFolded;
	final static Bitmap eyeRightAlmondFolded;
	final static Bitmap eyeRightDownwardFolded;
	final static Bitmap eyeRightUpwardFolded;
	final static Bitmap eyeLeftRound;
	final static Bitmap eyeLeftAlmond;
	final static Bitmap eyeLeftDownward;
	final static Bitmap eyeLeftUpward;
	final static Bitmap eyeLeftRoundFolded;
	final static Bitmap eyeLeftAlmondFolded;
	final static Bitmap eyeLeftDownwardFolded;
	final static Bitmap eyeLeftUpwardFolded;
	final static Bitmap eyeshadowRight;
	final static Bitmap eyeshadowLeft;
	/**
	 * Chosen by sizeOfLips, which runs from 0 to 2, with a separate male and female set.
	 */
	final static Bitmap lipsSmallMale;
	final static Bitmap lipsMediumMale;
	final static Bitmap lipsLargeMale;
	final static Bitmap lipsSmallFemale;
	final static Bitmap lipsMediumFemale;
	final static Bitmap lipsLargeFemale;
	/**
	 * Drawn with the skin paint at partial alpha once the age bucket passes 1, so they show as
	 * faint lines over the face.
	 */
	final static Bitmap wrinklesForehead;
	final static Bitmap wrinklesBelowRightEye;
	final static Bitmap wrinklesBelowLeftEye;
	final static Bitmap wrinklesEyeCorner;
	final static Bitmap wrinklesBelowCheek;
	final static Bitmap wrinklesAroundMouthRight;
	final static Bitmap wrinklesAroundMouthLeft;
	
	// 服
	final static Bitmap clothesMaleUnder;
	/**
	 * All clothes slices share one size and are drawn at the same spot; the Under slices are
	 * always drawn first, untinted.
	 */
	final static Bitmap clothesMaleCasual;
	final static Bitmap clothesMaleFormal;
	final static Bitmap clothesMaleRitual;
	final static Bitmap clothesMalePriest;
	final static Bitmap clothesFemaleUnder;
	final static Bitmap clothesFemale1;
	final static Bitmap clothesFemale2;
	final static Bitmap clothesFemale3;
	/**
	 * surface1 is the front layer that get() draws over women's clothes, without a tint.
	 */
	final static Bitmap surface1;
	final static Bitmap surface2;
	final static Bitmap surface3;
	
	// 頭飾
	final static Bitmap headgearMaleRitual;
	final static Bitmap headgearMalePriest;
	final static Bitmap headgearMaleFormal;
	final static Bitmap headgearMaleCasual;
	final static Bitmap headgearFemale1;
	final static Bitmap headgearFemale2;
	final static Bitmap headgearFemale3;
	
	/**
	 * Shared by every get() call. Colour filters are set again on each call, but alpha changes
	 * must be put back to 255 before returning, or the next portrait would inherit them.
	 */
	final static Paint skin;
	final static Paint hair;
	final static Paint texture;
	
	/**
	 * Runs once, on the first use of Portrait, so Game.resources() must already be usable by then;
	 * the log lines mark progress through the five sheets.
	 */
	static
	{
		// 肌部分読み込み
		System.out.println("Skins");
		// Each sheet is decoded whole and then sliced with createBitmap(source, x, y, width,
		// height); the coordinates must stay inside the sheet's pixel size or createBitmap throws.
		Bitmap b = BitmapFactory.decodeResource(Game.resources(), R.drawable.skins);
		neckMale = Bitmap.createBitmap(b, 0, 0, 64, 128);
		neckFemale = Bitmap.createBitmap(b, 64, 0, 64, 128);
		head = Bitmap.createBitmap(b, 128, 0, 96, 96);
		chunkOfJaw = Bitmap.createBitmap(b, 128, 96, 32, 32);
		chunkOfCheek = Bitmap.createBitmap(b, 160, 96, 32, 32);
		jawOvalMale = Bitmap.createBitmap(b, 224, 0, 96, 64);
		jawSquareMale = Bitmap.createBitmap(b, 224, 64, 96, 64);
		jawHeartMale = Bitmap.createBitmap(b, 320, 0, 96, 64);
		jawInvertedTriangleMale = Bitmap.createBitmap(b, 320, 64, 96, 64);
		jawTriangleMale = Bitmap.createBitmap(b, 416, 0, 96, 64);
		jawOvalFemale = Bitmap.createBitmap(b, 416, 64, 96, 64);
		jawSquareFemale = Bitmap.createBitmap(b, 512, 0, 96, 64);
		jawHeartFemale = Bitmap.createBitmap(b, 512, 64, 96, 64);
		jawInvertedTriangleFemale = Bitmap.createBitmap(b, 608, 0, 96, 64);
		jawTriangleFemale = Bitmap.createBitmap(b, 608, 64, 96, 64);
		// The sheet is recycled and dropped before the next one is decoded, so only one full sheet
		// is held at a time while slicing.
		b.recycle();
		b = null;
		System.gc();
		
		// 頭髪部分読み込み
		System.out.println("Hairs");
		b = BitmapFactory.decodeResource(Game.resources(), R.drawable.hairs);
		hairMale1 = Bitmap.createBitmap(b, 0, 0, 32, 128);
		hairMale2 = Bitmap.createBitmap(b, 0, 128, 32, 128);
		hairMale3 = Bitmap.createBitmap(b, 32, 0, 96, 128);
		hairMale4 = Bitmap.createBitmap(b, 32, 128, 96, 128);
		sidelocks = Bitmap.createBitmap(b, 128, 0, 32, 64);
		chignon1 = Bitmap.createBitmap(b, 160, 0, 32, 32);
		chignon2 = Bitmap.createBitmap(b, 160, 32, 32, 32);
		chignon3 = Bitmap.createBitmap(b, 128, 64, 32, 32);
		chignon4 = Bitmap.createBitmap(b, 128, 128, 64, 96);
		beardShort = Bitmap.createBitmap(b, 128, 96, 32, 32);
		beardLong = Bitmap.createBitmap(b, 160, 64, 32, 64);
		beardNarrow = Bitmap.createBitmap(b, 192, 0, 64, 32);
		beardWide = Bitmap.createBitmap(b, 192, 32, 64, 32);
		mustache1 = Bitmap.createBitmap(b, 192, 64, 48, 16);
		mustache2 = Bitmap.createBitmap(b, 192, 80, 32, 16);
		mustache3 = Bitmap.createBitmap(b, 192, 96, 48, 16);
		whiskers1 = Bitmap.createBitmap(b, 240, 64, 16, 32);
		whiskers2 = Bitmap.createBitmap(b, 192, 128, 32, 32);
		whiskers3 = Bitmap.createBitmap(b, 192, 160, 64, 32);
		hairFrontFemale1 = Bitmap.createBitmap(b, 256, 32, 128, 192);
		hairFrontFemale2 = Bitmap.createBitmap(b, 384, 32, 128, 192);
		hairFrontFemale3 = Bitmap.createBitmap(b, 512, 32, 128, 192);
		hairRearFemale1 = Bitmap.createBitmap(b, 640, 0, 128, 128);
		hairRearFemale2 = Bitmap.createBitmap(b, 640, 128, 128, 128);
		hairRearFemale3 = Bitmap.createBitmap(b, 768, 0, 128, 128);
		hairRearFemale4 = Bitmap.createBitmap(b, 768, 128, 128, 128);
		eyebrowsFlat = Bitmap.createBitmap(b, 896, 0, 64, 16);
		eyebrowsDownward = Bitmap.createBitmap(b, 896, 16, 64, 16);
		eyebrowsUpward = Bitmap.createBitmap(b, 896, 32, 64, 16);
		eyebrowsElder = Bitmap.createBitmap(b, 896, 48, 64, 16);
		unshavedNarrow = Bitmap.createBitmap(b, 896, 64, 64, 64);
		unshavedWide = Bitmap.createBitmap(b, 896, 128, 64, 64);
		b.recycle();
		b = null;
		System.gc();
		
		// 顔面部分読み込み
		System.out.println("Faces");
		b = BitmapFactory.decodeResource(Game.resources(), R.drawable.faces);
		noseGreekMale = Bitmap.createBitmap(b, 0, 0, 32, 32);
		noseAquilineMale = Bitmap.createBitmap(b, 0, 32, 32, 32);
		noseSnubMale = Bitmap.createBitmap(b, 0, 64, 32, 32);
		noseGreekFemale = Bitmap.createBitmap(b, 0, 96, 32, 32);
		noseAquilineFemale = Bitmap.createBitmap(b, 0, 128, 32, 32);
		noseSnubFemale = Bitmap.createBitmap(b, 0, 160, 32, 32);
		noseSmall = Bitmap.createBitmap(b, 0, 192, 32, 32);
		eyeRightRound = Bitmap.createBitmap(b, 32, 0, 32, 16);
		eyeRightAlmond = Bitmap.createBitmap(b, 32, 16, 32, 16);
		eyeRightDownward = Bitmap.createBitmap(b, 32, 32, 32, 16);
		eyeRightUpward = Bitmap.createBitmap(b, 32, 48, 32, 16);
		eyeRightRoundFolded = Bitmap.createBitmap(b, 32, 64, 32, 16);
		eyeRightAlmondFolded = Bitmap.createBitmap(b, 32, 80, 32, 16);
		eyeRightDownwardFolded = Bitmap.createBitmap(b, 32, 96, 32, 16);
		eyeRightUpwardFolded = Bitmap.createBitmap(b, 32, 112, 32, 16);
		eyeLeftRound = Bitmap.createBitmap(b, 64, 0, 32, 16);
		eyeLeftAlmond = Bitmap.createBitmap(b, 64, 16, 32, 16);
		eyeLeftDownward = Bitmap.createBitmap(b, 64, 32, 32, 16);
		eyeLeftUpward = Bitmap.createBitmap(b, 64, 48, 32, 16);
		eyeLeftRoundFolded = Bitmap.createBitmap(b, 64, 64, 32, 16);
		eyeLeftAlmondFolded = Bitmap.createBitmap(b, 64, 80, 32, 16);
		eyeLeftDownwardFolded = Bitmap.createBitmap(b, 64, 96, 32, 16);
		eyeLeftUpwardFolded = Bitmap.createBitmap(b, 64, 112, 32, 16);
		eyeshadowRight = Bitmap.createBitmap(b, 32, 128, 32, 16);
		eyeshadowLeft = Bitmap.createBitmap(b, 64, 128, 32, 16);
		lipsSmallMale = Bitmap.createBitmap(b, 32, 144, 32, 16);
		lipsMediumMale = Bitmap.createBitmap(b, 32, 160, 32, 16);
		lipsLargeMale = Bitmap.createBitmap(b, 32, 176, 32, 16);
		lipsSmallFemale = Bitmap.createBitmap(b, 64, 144, 32, 16);
		lipsMediumFemale = Bitmap.createBitmap(b, 64, 160, 32, 16);
		lipsLargeFemale = Bitmap.createBitmap(b, 64, 176, 32, 16);
		wrinklesForehead = Bitmap.createBitmap(b, 96, 0, 32, 16);
		wrinklesBelowRightEye = Bitmap.createBitmap(b, 96, 16, 8, 8);
		wrinklesBelowLeftEye = Bitmap.createBitmap(b, 104, 16, 16, 8);
		wrinklesEyeCorner = Bitmap.createBitmap(b, 120, 16, 8, 8);
		wrinklesBelowCheek = Bitmap.createBitmap(b, 104, 24, 16, 16);
		wrinklesAroundMouthRight = Bitmap.createBitmap(b, 96, 24, 8, 8);
		wrinklesAroundMouthLeft = Bitmap.createBitmap(b, 96, 32, 8, 16);
		b.recycle();
		b = null;
		System.gc();
		
		// 服部分読み込み
		System.out.println("Clothes");
		b = BitmapFactory.decodeResource(Game.resources(), R.drawable.clothes);
		clothesMaleUnder = Bitmap.createBitmap(b, 0, 0, 192, 128);
		clothesMaleCasual = Bitmap.createBitmap(b, 192, 0, 192, 128);
		clothesMaleFormal = Bitmap.createBitmap(b, 384, 0, 192, 128);
		clothesMaleRitual = Bitmap.createBitmap(b, 576, 0, 192, 128);
		clothesMalePriest = Bitmap.createBitmap(b, 768, 0, 192, 128);
		clothesFemaleUnder = Bitmap.createBitmap(b, 960, 0, 192, 128);
		clothesFemale1 = Bitmap.createBitmap(b, 1152, 0, 192, 128);
		clothesFemale2 = Bitmap.createBitmap(b, 1344, 0, 192, 128);
		clothesFemale3 = Bitmap.createBitmap(b, 1536, 0, 192, 128);
		surface1 = Bitmap.createBitmap(b, 1728, 0, 192, 128);
		surface2 = Bitmap.createBitmap(b, 1920, 0, 192, 128);
		surface3 = Bitmap.createBitmap(b, 2112, 0, 192, 128);
		b.recycle();
		b = null;
		System.gc();
		
		// 頭飾部分読み込み
		System.out.println("Headgears");
		b = BitmapFactory.decodeResource(Game.resources(), R.drawable.headgears);
		headgearMaleRitual = Bitmap.createBitmap(b, 0, 0, 128, 160);
		headgearMalePriest = Bitmap.createBitmap(b, 128, 0, 160, 192);
		headgearMaleFormal = Bitmap.createBitmap(b, 288, 0, 128, 128);
		headgearMaleCasual = Bitmap.createBitmap(b, 288, 128, 128, 64);
		headgearFemale1 = Bitmap.createBitmap(b, 416, 0, 64, 32);
		headgearFemale2 = Bitmap.createBitmap(b, 416, 32, 64, 64);
		headgearFemale3 = Bitmap.createBitmap(b, 416, 96, 64, 96);
		b.recycle();
		b = null;
		System.gc();
		
		System.out.println("Bitmaps Created");
		
		// The paints are created with no filter; get() sets their filters before it draws
		// anything.
		skin = new Paint();
		hair = new Paint();
		texture = new Paint();
	}
	
	/**
	 * Portrait settings, written by get(Man) and by PortraitView.onClick and read only by get();
	 * hasWhiteHair and height have no editor button, so they keep the last get(Man) values.
	 */
	private static boolean isFemale;
	private static boolean isChild;
	private static boolean hasThickHair;
	private static boolean isBald;
	private static boolean isLongLashed;
	private static boolean hasWhiteHair;
	/**
	 * Vertical shift subtracted from every y coordinate, so a more negative value moves the whole
	 * figure down. For example, a girl of 9 gets -2 - 2 - 5 + 3 = -6, which draws the neck at 105
	 * + 6 = 111.
	 */
	private static int height;
	/**
	 * get(Man) leaves 0 to 2 for women and boys and 0, 2 or 4 for adult men; every face layer
	 * moves up by it and the jaw and mouth move down by it.
	 */
	private static int lengthOfFace = 0;
	private static int typeOfJaw;
	private static int typeOfNose;
	private static int typeOfEyes;
	private static int typeOfEyebrows;
	/**
	 * Starts at 1 so that the lips switch in get() finds a slice even before any get(Man) call.
	 */
	private static int sizeOfLips = 1;
	private static int distanceOfEyes = 1;
	private static int colorOfSkin = 1;
	/**
	 * Starts at 0, the brown code, so get() has a matching filter on its first call.
	 */
	private static int colorOfClothes;
	private static int age;
	/**
	 * Editor range is 0 to 11; get(Man) sets 2 for girls, 3 for boys, 0 for women and 0 or 1 for
	 * men.
	 */
	private static int typeOfHair;
	private static int typeOfClothes;
	private static int typeOfHeadgear;
	/**
	 * get(Man) adds one for each refined trait and subtracts one for each martial trait, giving -2
	 * to 3. Below 0 it picks beards and chignon3; above 0 it picks chignon1.
	 */
	private static int finess;
	private static boolean isFat;
	
	/**
	 * Editor panel that lets the user flip through portrait features; it writes straight into
	 * Portrait's static fields.
	 */
	public final static class PortraitView extends LinearLayout implements View.OnClickListener
	{
		/**
		 * Inflates the layout into itself, registers as click listener for each table cell, then
		 * shows the portrait for the current static settings.
		 */
		public PortraitView(Game activity)
		{
			super(activity);
			LayoutInflater.from(activity).inflate(R.layout.view_portrait, this, true);
			TableLayout table = (TableLayout) findViewById(R.id.portraitTable);
			
			// Every child of portraitTable must be a TableRow and every cell a Button, or the
			// casts throw ClassCastException.
			for (int i = 0, r = table.getChildCount(); i < r; i++)
			{
				TableRow row = (TableRow) table.getChildAt(i);
				
				for (int j = 0, b = row.getChildCount(); j < b; j++)
				{
					Button button = (Button) row.getChildAt(j);
					button.setOnClickListener(this);
				}
			}
			
			((ImageView) findViewById(R.id.portraitImage)).setImageBitmap(get());
		}
		
		@Override
		public void onClick(View v)
		{
			// Each button id changes exactly one field; an unknown id changes nothing, and the
			// portrait is still redrawn.
			switch (v.getId())
			{
				case R.id.portraitIsFemale:
					// Boolean buttons toggle the flag; these flags are read directly by get() on
					// every redraw.
					isFemale = !isFemale;
					break;
				case R.id.portraitIsChild:
					isChild = !isChild;
					break;
				case R.id.portraitHasThickHair:
					hasThickHair = !hasThickHair;
					break;
				case R.id.portraitIsBald:
					isBald = !isBald;
					break;
				case R.id.portraitIsLongLashed:
					isLongLashed = !isLongLashed;
					break;
				case R.id.portraitLangthOfFace:
					// Steps through 0, 2 and 4, the values get(Man) gives adult men. An odd value
					// left by a woman's or child's portrait wraps to 0 once it passes 4.
					lengthOfFace = lengthOfFace + 2;
					if (lengthOfFace >= 6) lengthOfFace = 0;
					break;
				case R.id.portraitTypeOfJaw:
					// Each modulus matches the number of cases get() handles for that field, so
					// cycling can never leave a value that selects no bitmap.
					typeOfJaw = (typeOfJaw + 1) % 5;
					break;
				case R.id.portraitTypeOfNose:
					typeOfNose = (typeOfNose + 1) % 4;
					break;
				case R.id.portraitTypeOfEyes:
					typeOfEyes = (typeOfEyes + 1) % 4;
					break;
				case R.id.portraitTypeOfEyebrows:
					typeOfEyebrows = (typeOfEyebrows + 1) % 3;
					break;
				case R.id.portraitSizeOfLips:
					sizeOfLips = (sizeOfLips + 1) % 3;
					break;
				case R.id.portraitDistanceOfEyes:
					distanceOfEyes = (distanceOfEyes + 1) % 3;
					break;
				case R.id.portraitAge:
					// Cycles the age bucket from 0 to 4; in get(), 3 greys the hair and 4 whitens
					// it unless hasWhiteHair adds one more step.
					age = (age + 1) % 5;
					break;
				case R.id.portraitColorOfSkin:
					colorOfSkin = (colorOfSkin + 1) % 3;
					break;
				case R.id.portraitColorOfClothes:
					colorOfClothes = (colorOfClothes + 1) % 5;
					break;
				case R.id.portraitTypeOfHair:
					// 12 values cover the 4 rear by 3 front hair styles for women; men use
					// typeOfHair % 3.
					typeOfHair = (typeOfHair + 1) % 12;
					break;
				case R.id.portraitTypeOfClothes:
					typeOfClothes = (typeOfClothes + 1) % 4;
					break;
				case R.id.portraitTypeOfHeadgear:
					typeOfHeadgear = (typeOfHeadgear + 1) % 3;
					break;
				case R.id.portraitLevelOfFiness:
					// Cycles -1, 0 and 1; a value from get(Man) outside them joins the cycle.
					finess = (finess + 2) % 3 - 1;
					break;
				case R.id.portraitIsFat:
					isFat = !isFat;
					break;
			}
			
			((ImageView) findViewById(R.id.portraitImage)).setImageBitmap(get());
		}
	}
	
	/**
	 * Overwrites every portrait field from man, so nothing from an earlier call or from the editor
	 * survives, then renders.
	 */
	public static Bitmap get(Man man)
	{
		// Sex comes from the runtime type, so any subclass of Woman also counts as female.
		isFemale = man instanceof Woman;
		isChild = man.traits.contains(R.string.traitChild);
		hasThickHair = man.traits.contains(R.string.traitHairThick);
		// Monks and priests are drawn shaven; the separate baldness trait is handled below and
		// only changes the male hair style.
		isBald = man.traits.contains(R.string.traitMonk) || man.traits.contains(R.string.traitPriest);
		// Every woman gets the folded, long-lashed eye slices; for men only the trait does it.
		isLongLashed = man instanceof Woman || man.traits.contains(R.string.traitIsLongLashed);
		isFat = man.traits.contains(R.string.traitFat);
		hasWhiteHair = man.traits.contains(R.string.traitHairWhite);
		// Integer division buckets the age into 15-year bands: 0 to 14 gives 0, and 47 gives 3.
		age = man.age() / 15;
		
		// 顔の高さ設定
		height = -2;
		// Starts at -2, with 2 less for women. Under 15, it takes 5 off and adds one for every 3
		// years of age, so a boy of 9 gets -2 - 5 + 3 = -4.
		if (isFemale) height -= 2;
		if (age == 0)
		{
			height -= 5;
			height += (man.age() / 3);
		}
		if (man.traits.contains(R.string.traitTall)) height += 2;
		if (man.traits.contains(R.string.traitShort)) height -= 2;
		
		// Long and short face traits together cancel back to 1.
		lengthOfFace = 1;
		if (man.traits.contains(R.string.traitFaceLong)) lengthOfFace++;
		if (man.traits.contains(R.string.traitFaceShort)) lengthOfFace--;
		// Adult men double the value, so 0, 1 and 2 become 0, 2 and 4; women and boys keep 0 to 2.
		if (!isFemale && age != 0) lengthOfFace *= 2;
		
		// あごの形式決定
		typeOfJaw = JAW_OVAL;
		// First matching trait wins, so a character with both the square and the triangle jaw
		// trait is drawn with a square jaw.
		if (man.traits.contains(R.string.traitJawSquare))
		{
			typeOfJaw = JAW_SQUARE;
		}
		else if (man.traits.contains(R.string.traitJawTriangle))
		{
			typeOfJaw = JAW_TRIANGLE;
		}
		else if (man.traits.contains(R.string.traitJawInvertedTriangle))
		{
			typeOfJaw = JAW_INVERTED_TRIANGLE;
		}
		else if (man.traits.contains(R.string.traitJawHeart))
		{
			typeOfJaw = JAW_HEART;
		}
		
		// 鼻形式決定
		typeOfNose = NOSE_GREEK;
		// Same first-match rule: snub wins over small, and small wins over aquiline.
		if (man.traits.contains(R.string.traitNoseSnub))
		{
			typeOfNose = NOSE_SNUB;
		}
		else if (man.traits.contains(R.string.traitNoseSmall))
		{
			typeOfNose = NOSE_SMALL;
		}
		else if (man.traits.contains(R.string.traitNoseAquiline))
		{
			typeOfNose = NOSE_AQUILINE;
		}
		
		// 瞳形式決定
		typeOfEyes = EYES_ALMOND;
		// Upward wins over downward and round; almond is the default when no eye trait is present.
		if (man.traits.contains(R.string.traitEyesUpward))
		{
			typeOfEyes = EYES_UPWARD;
		}
		else if (man.traits.contains(R.string.traitEyesDownward))
		{
			typeOfEyes = EYES_DOWNWARD;
		}
		else if (man.traits.contains(R.string.traitEyesRound))
		{
			typeOfEyes = EYES_ROUND;
		}
		
		// 眉毛形式決定
		typeOfEyebrows = EYEBROWS_FLAT;
		// Upward wins over downward; flat is the default when no eyebrow trait is present.
		if (man.traits.contains(R.string.traitEyebrowsUpward))
		{
			typeOfEyebrows = EYEBROWS_UPWARD;
		}
		else if (man.traits.contains(R.string.traitEyebrowsDownward))
		{
			typeOfEyebrows = EYEBROWS_DOWNWARD;
		}
		
		// 唇の大きさ決定
		sizeOfLips = 1;
		// Large and small lips traits cancel to the medium size, 1.
		if (man.traits.contains(R.string.traitLipsLarge)) sizeOfLips++;
		if (man.traits.contains(R.string.traitLipsSmall)) sizeOfLips--;
		
		// 目の幅決定
		distanceOfEyes = 1;
		// Wide-set and close-set traits cancel to 1; the value then shifts the eyes and their
		// wrinkles sideways.
		if (man.traits.contains(R.string.traitEyesWideSet)) distanceOfEyes++;
		if (man.traits.contains(R.string.traitEyesCloseSet)) distanceOfEyes--;
		
		// 肌の色決定
		if (isFemale)
		{
			// Women always get code 0; men start at 1 and move by one for the brown and the white
			// skin traits, staying within 0 to 2.
			colorOfSkin = 0;
		}
		else
		{
			colorOfSkin = 1;
			if (man.traits.contains(R.string.traitSkinBrown)) colorOfSkin++;
			if (man.traits.contains(R.string.traitSkinWhite)) colorOfSkin--;
		}
		
		// 服の色決定
		colorOfClothes = SYMBOL_COLOR_BROWN;
		// Death or a shaven head forces black and skips all trait colours.
		if (!man.isAlive() || isBald)
		{
			colorOfClothes = SYMBOL_COLOR_BLACK;
		}
		else
		{
			// Trait checks run in order, so a warrior who is also a tactician gets red; with no
			// matching trait the colour stays brown.
			if (man.traits.contains(Trait.WARRIOR) || man.traits.contains(R.string.traitKabuki))
			{
				colorOfClothes = SYMBOL_COLOR_RED;
			}
			else if (man.traits.contains(Trait.TACTICIAN) || man.traits.contains(Trait.BUREAUCRAT))
			{
				colorOfClothes = SYMBOL_COLOR_GREEN;
			}
			else if (man.traits.contains(Trait.DUELIST) || man.traits.contains(Trait.SCHEMER))
			{
				colorOfClothes = SYMBOL_COLOR_BLUE;
			}
			else if (man.traits.contains(Trait.SUKI))
			{
				colorOfClothes = SYMBOL_COLOR_PURPLE;
			}
		}
		
		// 頭髪状態決定
		if (isChild)
		{
			// Children get fixed styles: 2 for girls and 3 for boys, where boys are drawn with
			// hairMale4 and chignon4 whatever the value.
			if (isFemale)
			{
				typeOfHair = 2;
			}
			else
			{
				typeOfHair = 3;
			}
		}
		else
		{
			if (isFemale)
			{
				typeOfHair = 0;
			}
			else
			{
				typeOfHair = 1;
				// The baldness trait only takes effect from the 30-to-44 age band up, and it
				// switches the adult male style from hairMale2 to hairMale1.
				if (man.traits.contains(R.string.traitHairBald) && age > 1) typeOfHair = 0;
			}
		}
		
		// 服装決定
		typeOfClothes = 0;
		// Reset first so that a branch matching nothing leaves casual clothes and no headgear.
		typeOfHeadgear = 0;
		if (isFemale)
		{
			// Only a living female monk changes type, based on her guardian's rank: rank 3 gives
			// type 1 and any other rank keeps type 0.
			if (man.isAlive() && man.traits.contains(R.string.traitMonk))
			{
				switch (man.guardian.rank)
				{
					case 2:
						typeOfClothes = 0;
						break;
					case 3:
						typeOfClothes = 1;
						break;
				}
			}
		}
		else
		{
			// Shaven men wear the priest robe; eminence takes precedence over the suki trait in
			// choosing the headgear.
			if (isBald)
			{
				typeOfClothes = 3;
				if (man.isEminent())
				{
					typeOfHeadgear = 1;
				}
				else if (man.traits.contains(Trait.SUKI))
				{
					typeOfHeadgear = 2;
				}
			}
			else
			{
				// A man without provinces is dressed formally only when his liege exists and has
				// rank 3.
				if (man.provinces.isEmpty())
				{
					if (man.liege != null && man.liege.rank == 3) typeOfClothes = 1;
				}
				else
				{
					// A landholder's own rank picks the clothes: rank 2 is formal, rank 3 ritual,
					// and any other rank stays casual.
					switch (man.rank)
					{
						case 2:
							typeOfClothes = 1;
							break;
						case 3:
							typeOfClothes = 2;
							break;
					}
				}
			}
		}
		
		// 体格決定
		finess = 0;
		// For example, a priest with the suki trait ends with finess 2, and a warrior-duelist ends
		// with -2.
		if (man.traits.contains(R.string.traitPriest)) finess++;
		if (man.traits.contains(Trait.CONFUSCIAN)) finess++;
		if (man.traits.contains(Trait.SUKI)) finess++;
		if (man.traits.contains(Trait.DUELIST)) finess--;
		if (man.traits.contains(Trait.WARRIOR)) finess--;
		
		// Renders from the fields just set; the result is the same as an editor redraw with those
		// values.
		return get();
	}
	
	/**
	 * Paints layers back to front from the static fields, so a later draw covers an earlier one
	 * where they overlap.
	 */
	public static Bitmap get()
	{
		// Creates a new bitmap on each call, using 16 bits per pixel; the caller gets the only
		// reference.
		final Bitmap frame = Bitmap.createBitmap(192, 256, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(frame);
		
		// Women and children get 2, which nudges the head, lips and, doubled to 4, the eyes, brows
		// and hair downward.
		int offsetChild = (isFemale || isChild) ? 2 : 0;
		
		// Age bucket plus one for white hair picks the tone: below 3 is natural, exactly 3 is
		// grey, above 3 is white; a man of 47 with white hair gets 3 + 1 = 4.
		if (age + (hasWhiteHair ? 1 : 0) < 3)
		{
			hair.setColorFilter(null);
		}
		else if (age + (hasWhiteHair ? 1 : 0) == 3)
		{
			hair.setColorFilter(hairGray);
		}
		else
		{
			hair.setColorFilter(hairWhite);
		}
		// Code 1 draws the skin sprites with no filter; codes 0 and 2 apply the white or the brown
		// filter.
		switch (colorOfSkin)
		{
			case 0:
				skin.setColorFilter(skinWhite);
				break;
			case 1:
				skin.setColorFilter(null);
				break;
			case 2:
				skin.setColorFilter(skinBrown);
				break;
		}
		// Sets the default clothes tint; the clothes switch below may replace it, so that switch
		// must run after this one.
		switch (colorOfClothes)
		{
			case SYMBOL_COLOR_BROWN:
				texture.setColorFilter(clothesBrown);
				break;
			case SYMBOL_COLOR_RED:
				texture.setColorFilter(clothesRed);
				break;
			case SYMBOL_COLOR_GREEN:
				texture.setColorFilter(clothesGreen);
				break;
			case SYMBOL_COLOR_BLUE:
				texture.setColorFilter(clothesBlue);
				break;
			case SYMBOL_COLOR_BLACK:
				texture.setColorFilter(clothesBlack);
				break;
			case SYMBOL_COLOR_PURPLE:
				texture.setColorFilter(clothesPurple);
				break;
			case SYMBOL_COLOR_GOLD:
				texture.setColorFilter(clothesGold);
				break;
		}
		
		// 頭髪描画
		if (!isBald)
		{
			// The rear hair is drawn first so the neck and head cover its lower part.
			if (isFemale)
			{
				switch (typeOfHair % 4)
				{
					case 0:
						canvas.drawBitmap(hairRearFemale1, 47, 80 - lengthOfFace + (offsetChild * 2) - height, hair);
						break;
					case 1:
						canvas.drawBitmap(hairRearFemale2, 46, 80 - lengthOfFace + (offsetChild * 2) - height, hair);
						break;
					case 2:
						canvas.drawBitmap(hairRearFemale3, 48, 80 - lengthOfFace + (offsetChild * 2) - height, hair);
						break;
					case 3:
						canvas.drawBitmap(hairRearFemale4, 36, 40 - lengthOfFace + (offsetChild * 2) - height, hair);
						break;
				}
			}
			else if (isChild)
			{
				// Every boy gets chignon4; the adult male branches below pick the chignon by
				// finess.
				canvas.drawBitmap(chignon4, 105, 45 - lengthOfFace + (offsetChild * 2) - height, hair);
			}
			else if (finess < 0)
			{
				// Adult chignons shift up by twice lengthOfFace, so the long-faced value 4 raises
				// them by 8 pixels.
				canvas.drawBitmap(chignon3, 110, 48 - (lengthOfFace * 2) - height, hair);
			}
			else if (finess == 0)
			{
				canvas.drawBitmap(chignon2, 110, 45 - (lengthOfFace * 2) - height, hair);
			}
			else
			{
				canvas.drawBitmap(chignon1, 96, 46 - (lengthOfFace * 2) - height, hair);
			}
		}
		
		// 首描画
		canvas.drawBitmap((isFemale || isChild) ? neckFemale : neckMale, 77, 105 - height, skin);
		
		// 衣装描画
		Bitmap bClothes = null;
		// Front layer drawn over women's clothes; the female robe in case 3 clears it.
		Bitmap bClothesFront = surface1;
		switch (typeOfClothes)
		{
			case 0:
				bClothes = isFemale ? clothesFemale1 : clothesMaleCasual;
				break;
			case 1:
				bClothes = isFemale ? clothesFemale2 : clothesMaleFormal;
				break;
			case 2:
				if (isFemale)
				{
					bClothes = clothesFemale3;
				}
				else
				{
					bClothes = clothesMaleRitual;
					// Ritual and priest robes for men are drawn untinted; this works only because
					// it runs after the colour switch above.
					texture.setColorFilter(null);
				}
				break;
			case 3:
				if (isFemale)
				{
					// Case 3 for women reuses the first dress with a black tint and no front
					// layer.
					bClothes = clothesFemale1;
					bClothesFront = null;
					texture.setColorFilter(clothesBlack);
				}
				else
				{
					bClothes = clothesMalePriest;
					texture.setColorFilter(null);
				}
				break;
		}
		// Under layer is drawn with a null paint, so no colour filter reaches it.
		canvas.drawBitmap(isFemale ? clothesFemaleUnder : clothesMaleUnder, 0, 128 - height, null);
		canvas.drawBitmap(bClothes, 0, 128 - height, texture);
		if (isFemale)
		{
			// Men have no front layer; for women it is skipped only when case 3 cleared it.
			if (bClothesFront != null) canvas.drawBitmap(bClothesFront, 0, 128 - height, null);
		}
		
		// 顎描画
		if (isFat || age > 2)
		{
			// Extra chin is drawn for fat characters and for everyone whose age bucket is above 2,
			// behind the jaw.
			canvas.drawBitmap(chunkOfJaw, 70, lengthOfFace + 140 - height, skin);
		}
		// Boys and women share the female jaw shapes
		canvas.drawBitmap((isFemale || age == 0) ?
				(typeOfJaw == JAW_OVAL ? jawOvalFemale :
					typeOfJaw == JAW_INVERTED_TRIANGLE ? jawInvertedTriangleFemale :
						typeOfJaw == JAW_HEART ? jawHeartFemale :
							typeOfJaw == JAW_SQUARE ? jawSquareFemale :
								jawTriangleFemale) :
									(typeOfJaw == JAW_OVAL ? jawOvalMale :
										typeOfJaw == JAW_INVERTED_TRIANGLE ? jawInvertedTriangleMale :
											typeOfJaw == JAW_HEART ? jawHeartMale :
												typeOfJaw == JAW_SQUARE ? jawSquareMale :
													jawTriangleMale), 50, lengthOfFace + 105 - height, skin);
		// Stubble only for adult men with thick hair who are not martial, because martial men get
		// full beards later.
		if (!isFemale && age != 0 && finess >= 0 && hasThickHair)
		{
			// Stubble is drawn at low alpha; the alpha is restored right after, since the hair
			// paint also draws brows and hair later.
			hair.setAlpha(60);
			if (typeOfJaw == JAW_SQUARE || typeOfJaw == JAW_TRIANGLE)
			{
				canvas.drawBitmap(unshavedWide, 57, lengthOfFace + 108 - height, hair);
			}
			else
			{
				canvas.drawBitmap(unshavedNarrow, 57, lengthOfFace + 108 - height, hair);
			}
			hair.setAlpha(255);
		}
		// The cheek chunk goes under the head so only its edge shows.
		if (isFat)
		{
			canvas.drawBitmap(chunkOfCheek, 92, 125 - height, skin);
		}
		
		// 顔
		canvas.drawBitmap(head, 49, 45 - lengthOfFace + offsetChild - height, skin);
		
		// 口
		Bitmap lips = null;
		// Values outside 0 to 2 would leave lips null; get(Man) and the editor keep it in range.
		switch (sizeOfLips)
		{
			case 0:
				lips = isFemale ? lipsSmallFemale : lipsSmallMale;
				break;
			case 1:
				lips = isFemale ? lipsMediumFemale : lipsMediumMale;
				break;
			case 2:
				lips = isFemale ? lipsLargeFemale : lipsLargeMale;
				break;
		}
		// Lips are drawn with a null paint, so the skin filter does not tint them.
		canvas.drawBitmap(lips, 62, lengthOfFace + 134 + offsetChild - height, null);
		
		// 鼻
		Bitmap nose = null;
		// Women and children share the female nose slices, except NOSE_SMALL, which has one slice.
		switch (typeOfNose)
		{
			case NOSE_GREEK:
				nose = (isFemale || isChild) ? noseGreekFemale : noseGreekMale;
				break;
			case NOSE_AQUILINE:
				nose = (isFemale || isChild) ? noseAquilineFemale : noseAquilineMale;
				break;
			case NOSE_SNUB:
				nose = (isFemale || isChild) ? noseSnubFemale : noseSnubMale;
				break;
			case NOSE_SMALL:
				nose = noseSmall;
				break;
		}
		// The nose is drawn with the skin paint so it matches the skin tone.
		canvas.drawBitmap(nose, 61, (offsetChild * 2) + 106 - height, skin);
		
		// しわ
		if (age > 1)
		{
			// Wrinkle opacity rises with age: bucket 2 gives alpha 50, 3 gives 75 and 4 gives 100.
			skin.setAlpha(age * 25);
			if (age > 2) canvas.drawBitmap(wrinklesForehead, 60, 90 - lengthOfFace - height, skin);
			
			int offset = 0;
			// Follows the slant of the eyes: upward eyes raise the corner wrinkle by one pixel and
			// drop the under-eye ones by one.
			if (typeOfEyes == EYES_UPWARD)
			{
				offset = -1;
			}
			else if (typeOfEyes == EYES_DOWNWARD)
			{
				offset = 1;
			}
			// The left-side wrinkles move outward by the full eye distance, the right-side ones by
			// half of it, matching the eye placement below.
			canvas.drawBitmap(wrinklesEyeCorner, 100 + distanceOfEyes, 108 - lengthOfFace + offset - height, skin);
			canvas.drawBitmap(wrinklesBelowRightEye, 63 + (distanceOfEyes / 2), 115 - lengthOfFace - offset - height, skin);
			canvas.drawBitmap(wrinklesBelowLeftEye, 84 + distanceOfEyes, 115 - lengthOfFace - offset - height, skin);
			if (age > 2) canvas.drawBitmap(wrinklesBelowCheek, 86, 120 - height, skin);
			canvas.drawBitmap(wrinklesAroundMouthRight, 64, lengthOfFace + 135 - height, skin);
			canvas.drawBitmap(wrinklesAroundMouthLeft, 88, lengthOfFace + 135 - height, skin);
			
			// Restores full opacity so the next call's neck, jaw and head are not drawn
			// translucent.
			skin.setAlpha(255);
		}
		
		// 目の隈
		if (isFemale && finess >= 0 && !isBald)
		{
			// Only women who are not martial and not shaven get eyeshadow; downward eyes push it
			// down one pixel.
			int offset = 0;
			if (typeOfEyes == EYES_DOWNWARD)
			{
				offset = 1;
			}
			canvas.drawBitmap(eyeshadowRight, 46 - (distanceOfEyes / 2), 101 - lengthOfFace + (offsetChild * 2) + offset - height, null);
			canvas.drawBitmap(eyeshadowLeft, 79 + distanceOfEyes, 100 - lengthOfFace + (offsetChild * 2) + offset - height, null);
		}
		
		// 目
		Bitmap eyeRight = null, eyeLeft = null;
		// isLongLashed picks the folded variant in each case.
		switch (typeOfEyes)
		{
			case EYES_ALMOND:
				eyeRight = isLongLashed ? eyeRightAlmondFolded : eyeRightAlmond;
				eyeLeft = isLongLashed ? eyeLeftAlmondFolded : eyeLeftAlmond;
				break;
			case EYES_UPWARD:
				eyeRight = isLongLashed ? eyeRightUpwardFolded : eyeRightUpward;
				eyeLeft = isLongLashed ? eyeLeftUpwardFolded : eyeLeftUpward;
				break;
			case EYES_DOWNWARD:
				eyeRight = isLongLashed ? eyeRightDownwardFolded : eyeRightDownward;
				eyeLeft = isLongLashed ? eyeLeftDownwardFolded : eyeLeftDownward;
				break;
			case EYES_ROUND:
				eyeRight = isLongLashed ? eyeRightRoundFolded : eyeRightRound;
				eyeLeft = isLongLashed ? eyeLeftRoundFolded : eyeLeftRound;
				break;
		}
		// Integer halving moves the right eye left by 0, 0 or 1 pixels for distance 0, 1 or 2,
		// while the left eye moves right by the full 0 to 2.
		canvas.drawBitmap(eyeRight, 49 - distanceOfEyes / 2, 103 - lengthOfFace + (offsetChild * 2) - height, null);
		canvas.drawBitmap(eyeLeft, 78 + distanceOfEyes, 103 - lengthOfFace + (offsetChild * 2) - height, null);
		
		// 眉毛
		Bitmap eyebrows = null;
		switch (typeOfEyebrows)
		{
			case EYEBROWS_FLAT:
				eyebrows = eyebrowsFlat;
				break;
			case EYEBROWS_UPWARD:
				eyebrows = eyebrowsUpward;
				break;
			case EYEBROWS_DOWNWARD:
				eyebrows = eyebrowsDownward;
				break;
		}
		// Brows use the hair paint, so they turn grey or white along with the hair.
		canvas.drawBitmap(eyebrows, 45, 98 - lengthOfFace + (offsetChild * 2) - height, hair);
		// Elder brows sit one pixel higher than the normal ones and are shifted down by 1 or 2
		// pixels to follow upward or downward brows.
		if (!isFemale && hasThickHair && age > 2)
		{
			int offset = 0;
			if (typeOfEyebrows == EYEBROWS_UPWARD)
			{
				offset = 1;
			}
			else if (typeOfEyebrows == EYEBROWS_DOWNWARD)
			{
				offset = 2;
			}
			canvas.drawBitmap(eyebrowsElder, 44, 97 - lengthOfFace + offset - height, hair);
		}
		
		// 頭髪
		if (!isFemale && hasThickHair)
		{
			// Sidelocks are drawn for thick-haired men, children included, since isChild is not
			// checked here.
			canvas.drawBitmap(sidelocks, 100, 80 - height, hair);
		}
		// Beards are drawn only for adult men with negative finess.
		if (!isFemale && age != 0 && finess < 0)
		{
			if (finess < 0)
			{
				// Narrow beard for oval, heart and inverted-triangle jaws; wide beard for square
				// and triangle jaws.
				if (typeOfJaw != JAW_SQUARE && typeOfJaw != JAW_TRIANGLE)
				{
					canvas.drawBitmap(beardNarrow, 52, lengthOfFace + 138 - height, hair);
				}
				else
				{
					canvas.drawBitmap(beardWide, 51, lengthOfFace + 140 - height, hair);
				}
				canvas.drawBitmap(whiskers3, 57, lengthOfFace + 122 - height, hair);
				// Thick hair adds the long beard and the larger mustache; otherwise the smaller
				// mustache is used.
				if (hasThickHair)
				{
					canvas.drawBitmap(beardLong, 65, lengthOfFace + 145 - height, hair);
					canvas.drawBitmap(mustache3, 60, lengthOfFace + 130 - height, hair);
				}
				else
				{
					canvas.drawBitmap(mustache2, 61, lengthOfFace + 127 - height, hair);
				}
			}
			else
			{
				canvas.drawBitmap(mustache1, 60, lengthOfFace + 130 - height, hair);
				canvas.drawBitmap(beardShort, 61, lengthOfFace + 146 - height, hair);
			}
			// From the 30-to-44 age band up, whiskers are added on the far cheek, larger for thick
			// hair.
			if (age > 1 && finess < 0)
			{
				if (hasThickHair)
				{
					canvas.drawBitmap(whiskers2, 100, lengthOfFace + 125 - height, hair);
				}
				else
				{
					canvas.drawBitmap(whiskers1, 105, lengthOfFace + 130 - height, hair);
				}
			}
		}
		// Female headgear is drawn only with rear hair style 3, and before the front hair so the
		// front hair overlaps it.
		if (isFemale && typeOfHair % 4 == 3)
		{
			if (typeOfHeadgear == 1)
			{
				canvas.drawBitmap(headgearFemale1, 76, 42 - height, null);
				canvas.drawBitmap(headgearFemale2, 110, 60 - height, null);
			}
			else if (typeOfHeadgear == 2)
			{
				canvas.drawBitmap(headgearFemale3, 120, 50 - height, null);
			}
		}
		
		// 頭髪
		if (!isBald)
		{
			if (isFemale)
			{
				Bitmap bHair = null;
				// typeOfHair / 4 picks the front piece: 0 to 3 gives the first, 4 to 7 the second
				// and 8 to 11 the third.
				switch (typeOfHair / 4)
				{
					case 0:
						bHair = hairFrontFemale1;
						break;
					case 1:
						bHair = hairFrontFemale2;
						break;
					case 2:
						bHair = hairFrontFemale3;
						break;
				}
				canvas.drawBitmap(bHair, 26, 35 - lengthOfFace + (offsetChild * 2) - height, hair);
			}
			else if (isChild)
			{
				// Boys get hairMale4 whatever typeOfHair holds.
				canvas.drawBitmap(hairMale4, 49, 37 - lengthOfFace + (offsetChild * 2) - height, hair);
			}
			else
			{
				// For adult men, typeOfHair 1 gives 1 % 3 = 1, so hairMale2, which is the usual
				// get(Man) value.
				if (typeOfHair % 3 == 0)
				{
					canvas.drawBitmap(hairMale1, 107, 40 - lengthOfFace - height, hair);
				}
				else if (typeOfHair % 3 == 1)
				{
					canvas.drawBitmap(hairMale2, 107, 40 - lengthOfFace - height, hair);
				}
				else
				{
					canvas.drawBitmap(hairMale3, 53, 40 - lengthOfFace - height, hair);
				}
			}
		}
		
		// 頭飾
		if (!isFemale)
		{
			// Shaven men get headgear from typeOfHeadgear, while the others get it from
			// typeOfClothes.
			if (isBald)
			{
				if (typeOfHeadgear == 1)
				{
					canvas.drawBitmap(headgearMalePriest, 35, 25 - lengthOfFace - height, null);
				}
				else if (typeOfHeadgear == 2)
				{
					// This cap uses the texture paint, so it takes whatever filter the clothes
					// switch left; with priest clothes that is no filter.
					canvas.drawBitmap(headgearMaleCasual, 34, 40 - lengthOfFace - height, texture);
				}
			}
			else
			{
				// Formal clothes add the formal cap and ritual clothes the ritual headpiece;
				// casual clothes have no headgear.
				if (typeOfClothes == 1)
				{
					canvas.drawBitmap(headgearMaleFormal, 35, 24 - lengthOfFace - height, null);
				}
				else if (typeOfClothes == 2)
				{
					canvas.drawBitmap(headgearMaleRitual, 53, 0 - lengthOfFace - height, null);
				}
			}
		}
		
		// The returned bitmap is not kept by Portrait.
		return frame;
	}
}
