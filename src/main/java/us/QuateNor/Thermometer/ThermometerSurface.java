/*
 * Draws a full-screen thermometer picture with a temperature reading in two units on an Android
 * SurfaceView. The constructor sets up both text paints with an asset font and stores the drawable
 * scaled to the display size. setValue rounds the incoming Celsius value, builds a main and a
 * secondary string and invalidates, and onDraw then paints the bitmap with both centred lines. The
 * bitmap and screen size are static, so all instances share the values from the most recent
 * constructor.
 */
package us.QuateNor.Thermometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ThermometerSurface extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private String Cals = "°C", Fahr = "°F", setValues = null,
			setValues2 = null;
	private static Bitmap thermometerBitmap;
	private static int screenWidth, screenHeight;
	private Paint paint, paint2;
	private SharedPreferences prefs;
	/**
	 * Last reading rounded to one decimal, in Celsius.
	 */
	private float temmp;

	public ThermometerSurface(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ThermometerSurface.screenWidth = dm.widthPixels;
		ThermometerSurface.screenHeight = dm.heightPixels;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.myFontSize));
		final Typeface solaris = Typeface.createFromAsset(context.getAssets(),
				"Solaris.otf");
		paint.setTypeface(solaris);
		paint2 = new Paint();
		// The secondary paint is grey and half the main font size, for the smaller second line.
		paint2.setColor(Color.parseColor("#C0C0C0"));
		paint2.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.myFontSize) / 2);
		paint2.setTypeface(solaris);
		prefs = context
				.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// If decoding runs out of memory, thermometerBitmap keeps its earlier static value (null on
		// first use) and onDraw then draws nothing.
		try {
			thermometerBitmap = getResizedBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.thermometer),
					ThermometerSurface.screenWidth,
					ThermometerSurface.screenHeight);
		} catch (OutOfMemoryError e) {
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (canvas != null && ThermometerSurface.thermometerBitmap != null) {
			canvas.drawBitmap(ThermometerSurface.thermometerBitmap, 0, 0, null);
			// The x position centres the text by subtracting half its measured width from the
			// screen midpoint. The baseline sits one font size below the vertical midpoint.
			if (this.setValues != null)
				canvas.drawText(this.setValues, ThermometerSurface.screenWidth
						/ 2 - this.paint.measureText(this.setValues) / 2,
						ThermometerSurface.screenHeight / 2
								+ getResources().getDimensionPixelSize(
										R.dimen.myFontSize), this.paint);
			// The second line's baseline sits two font sizes below the midpoint, so it falls under
			// the main reading.
			if (this.setValues2 != null)
				canvas.drawText(this.setValues2,
						ThermometerSurface.screenWidth / 2
								- this.paint2.measureText(this.setValues2) / 2,
						ThermometerSurface.screenHeight / 2
								+ getResources().getDimensionPixelSize(
										R.dimen.myFontSize) * 2, this.paint2);
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder sh, final int format,
			final int width, final int height) {
	}

	@Override
	public void surfaceCreated(final SurfaceHolder sh) {
		try {
			// SurfaceView skips onDraw by default, so clearing this flag is what lets invalidate
			// in setValue repaint.
			setWillNotDraw(false);
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder sh) {
	}

	public Bitmap getResizedBitmap(final Bitmap bm, final int newWidth,
			final int newHeight) {
		if (bm != null) {
			final int width = bm.getWidth();
			final int height = bm.getHeight();
			// Each axis is scaled on its own, so the aspect ratio can change. For example, a
			// 400x800 image scaled to 1080x1920 gives factors 2.7 and 2.4.
			final float scaleWidth = ((float) newWidth) / width;
			final float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			final Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width,
					height, matrix, false);
			return resizedBitmap;
		} else {
			// A failed decode passes null here, so the stored bitmap stays null and onDraw draws
			// nothing.
			return null;
		}
	}

	public void setValue(final float f, final boolean fahrCels) {
		// Rounds to one decimal. For example, 36.66 becomes 366.6, which rounds to 367 and gives
		// 36.7.
		temmp = Math.round(f * 10) / 10f;
		// fahrCels shows Fahrenheit as the main reading
		if (fahrCels) {
			setValues = CalcFahr(temmp) + Fahr;
			setValues2 = temmp + Cals;
		} else {
			setValues = temmp + Cals;
			setValues2 = CalcFahr(temmp) + Fahr;
		}
		invalidate();
	}

	private String CalcFahr(float temp) {
		// Converts Celsius to Fahrenheit and rounds to one decimal. For example, 36.7 gives 98.06,
		// then 980.6, which rounds to 981 and gives "98.1".
		return "" + Math.round((float) (temp * 1.8 + 32.0) * 10.0F) / 10.0F;
	}
}
