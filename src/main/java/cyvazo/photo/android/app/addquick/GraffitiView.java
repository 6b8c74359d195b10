/*
 * Shows an image loaded from a Uri as two stacked layers: the sharp source and a smaller blurred
 * copy made with a native blur. Each layer is drawn through its own color-matrix paint, followed
 * by a faint SCREEN-blended pass of the blur. With filter type 0, or while a finger is down, only
 * the unfiltered source is drawn. Brightness, effect level, warmth, filter type and blur alpha all
 * reach buildColorMatrix through applyColorFilter, which refreshes both paints. Zoom, rotation,
 * offsets and mirroring live in shared fields that updateMatrices turns into the two draw
 * matrices, and getSaveImg repeats the same stack off screen at source resolution.
 */
package cyvazo.photo.android.app.addquick;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cyvazo.photo.android.app.addquickfzns.R;

public class GraffitiView extends View implements View.OnTouchListener {
	
	// data for saturation
	private static final float RED_VALUE_SAT = 0.212671f;
	private static final float GREEN_VALUE_SAT = 0.715160f;
	private static final float BLUE_VALUE_SAT = 0.072169f;
	
	/**
	 * Per-filter default effect levels: setDefaultValueSatFilter gives slot 0 NORMAL, slot 1
	 * VIVID, slot 2 GRAYSCALE and every higher slot SEPIA, so filter 8 also starts at 1.22.
	 */
	private static final float DEFAULT_VALUE_SAT_NORMAL = 1.0f;
	private static final float DEFAULT_VALUE_SAT_VIVID = 1.1f;
	private static final float DEFAULT_VALUE_SAT_GRAYSCALE = 1.2f;
	private static final float DEFAULT_VALUE_SAT_SEPIA = 1.22f;
	
	private static final float DEFAULT_VALUE_BRIGHTNESS = 0.0f;
	/**
	 * Written into element 18 of the blur paint's color matrix, which is the alpha row's alpha
	 * coefficient, so the blurred layer starts at half opacity over the source.
	 */
	private static final float DEFAULT_VALUE_PAINT_ALPHA = 0.5f;
	
	/**
	 * getViewSnapshot fills viewCache with the drawing cache and viewSnapshot with a copy of it;
	 * getSaveImg falls back to that copy when its full-size render runs out of memory.
	 */
	private Bitmap viewSnapshot;
	private Bitmap viewCache;
	private Bitmap sourceBitmap; // source image
	private Bitmap blurBitmap; // blurred copy of the image
	/**
	 * Allocated at blurBitmap's size in setupCanvas and cleared at each single-finger down when
	 * panning is off.
	 */
	private Bitmap overlayBitmap; // bitmap to drawing on
	private Bitmap tempBlurBitmap; // temp to change blur bitmap
	private Canvas overlayCanvas;
	private Context context;
	
	/**
	 * baseMatrix places sourceBitmap and blurMatrix places blurBitmap; only updateMatrices
	 * rebuilds them, so any change to scale, rotation, offsets or mirror needs that call before
	 * invalidate shows it.
	 */
	private Matrix baseMatrix;
	private Matrix blurMatrix;
	private Paint basePaint;
	private Paint blurPaint;
	
	private float offsetX = 0f;
	private float offsetY = 0f;
	/**
	 * current zoom amount; 1.0 is original size; > 1 enlarges image; < 1 shrinks image
	 */
	private float scale = 1f;
	/**
	 * angle of current rotation.
	 */
	private float rotation = 0;

	/**
	 * Fit-to-view state recorded by setupCanvas and rotateImage; restoreBaseState and
	 * restoreDefaultView copy it back into the live fields.
	 */
	private float savedOffsetX = 0f;
	private float savedOffsetY = 0f;
	private float savedScale = 1f;
	private float savedRotation = 0f;
	
	/**
	 * Rotation committed by rotateImage; it selects the mirror-compensating translation in
	 * updateMatrices and getSaveImg, and decides which mirror setFlip toggles.
	 */
	private float baseRotation = 0f;
	/**
	 * Offset minus touch point at gesture start; adding it to the current touch point keeps the
	 * grabbed spot under the finger.
	 */
	private float dragOffsetX;
	private float dragOffsetY;
	
	/**
	 * Finger spacing and scale when the second finger went down; a pinch scales by the ratio of
	 * current to starting spacing.
	 */
	private float startDistance;
	private float startScale;
	
	private float lastTouchX;
	private float lastTouchY;
	private float anchorX;
	private float anchorY;
	
	/**
	 * Set on each single-finger down and cleared whenever two fingers are seen, so after a pinch
	 * the remaining finger does not pan until it is lifted and pressed again.
	 */
	private boolean canDrag = true;
	private boolean isLocked = false;
	/**
	 * One effect level per filter type, 11 slots; setEffect overwrites the current type's slot and
	 * resetEffect restores its built-in value.
	 */
	private float[] defaultEffectValues;
	private float redWeight = RED_VALUE_SAT;
	private float greenWeight = GREEN_VALUE_SAT;
	private float blueWeight = BLUE_VALUE_SAT;
	private float brightness = DEFAULT_VALUE_BRIGHTNESS;
	/**
	 * Blur layer opacity from 0 to 1, reapplied by every applyColorFilter call.
	 */
	private float paintAlpha = DEFAULT_VALUE_PAINT_ALPHA;
	private float effectLevel = DEFAULT_VALUE_SAT_NORMAL;
	/**
	 * Selects the case in buildColorMatrix; 0 also means the source is drawn with no color filter
	 * and no blur layer.
	 */
	private int filterType = 1;
	
	/**
	 * Channel offsets in 0-255 color units, added to the brightness in the matrix translation
	 * column; set by setWarmth.
	 */
	private float warmthRed = 0f;
	private float warmthGreen = 0f;
	private float warmthBlue = 0f;
	
	/**
	 * After setImage, imageWidth and imageHeight hold half the source's size, which is also
	 * blurBitmap's size; viewWidth and viewHeight are the measured view size, scale times the
	 * image size.
	 */
	private float imageWidth;
	private float imageHeight;
	private float viewWidth;
	private float viewHeight;
	
	private boolean invert = false;
	private ColorMatrix colorMatrix;
	private ColorMatrixColorFilter colorMatrixFilter;
	
	private boolean flagSelectedImg = true;
	private boolean isDrawing;
	private boolean isTouching;
	private boolean saveTime = false;
	private boolean outOfMemory = false;
	private boolean touchMove = false;
	private boolean isCapturing = false;
	private boolean flippedHorizontal = false;
	private boolean flippedVertical = false;
	/**
	 * +1 or -1 multipliers applied to the scale in each matrix.
	 */
	private int mirrorX = 1;
	private int mirrorY = 1;
	private ImageBounds imageBounds;
	float[] origin;
	private Matrix transformMatrix;

	float pivotX;
	float pivotY;
	private Paint screenPaint;
	/**
	 * Target box from shared preferences; setupCanvas and rotateImage fit the image inside it.
	 */
	private float prefWidth;
	private float prefHeight;
	private float prefLayoutHeight;
	
	static {
		// Loads the native library that implements nativeBlur once, when the class is initialized,
		// before any instance can call it.
		System.loadLibrary("CyvaZo");
	}
	/**
	 * initPaints runs first so the matrices, paints and colorMatrix exist when setImage ends in
	 * setupCanvas and updateMatrices. The pivot is then computed from the fitted scale;
	 * baseRotation is still 0 here, so the width branch is taken for pivotX.
	 */
	public GraffitiView(Context context, Uri imageUri) {
		super(context);
		this.context = context;

		Resources res = context.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefWidth = prefs.getInt(res.getString(R.string.set_view_width), 300);
		prefHeight = prefs.getInt(res.getString(R.string.set_view_height), 300);
		// The same preference keys, each defaulting to 300, feed the preference box and the
		// initial view size; setupCanvas later replaces viewWidth and viewHeight with the fitted
		// size.
		viewWidth = prefs.getInt(res.getString(R.string.set_view_width), 300);
		viewHeight = prefs.getInt(res.getString(R.string.set_view_height), 300);
		prefLayoutHeight = prefs.getInt(res.getString(R.string.set_view_height), 300);
		initPaints();
		setImage(imageUri);
		pivotX = (baseRotation == 0 ? imageWidth : imageHeight) * scale / 2f;
		pivotY = (baseRotation == 0 ? imageHeight : imageWidth) * scale / 3f;
		setOnTouchListener(this);
	}

	/**
	 * Implemented in the loaded library; setImage calls it with a radius of 1 to 8 and mode 0 or
	 * 1, reading the first bitmap and writing the second, which are the same size there.
	 */
	public native void nativeBlur(Bitmap bitmap, Bitmap out,  int radius, int mode);


	/**
	 * Recycles only a live bitmap, so null or an already recycled bitmap may be passed again; the
	 * caller's field still refers to the bitmap afterwards. Each call also requests a garbage
	 * collection.
	 */
	private void recycleBitmap(Bitmap bmp){
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
		}
		System.gc();
	}
	private void initPaints() {
		// Fills every slot with its built-in default through setDefaultValueSatFilter.
		defaultEffectValues = new float[11];
		for(int i=0; i < defaultEffectValues.length; i++){
			setDefaultValueSatFilter(i);
		}
		blurMatrix = new Matrix();
		baseMatrix = new Matrix();
		
		basePaint = new Paint();
		basePaint.setDither(true);
		basePaint.setFilterBitmap(true);
		basePaint.setAntiAlias(true);
		
		blurPaint = new Paint();
		blurPaint.setDither(true);
		blurPaint.setFilterBitmap(true);
		blurPaint.setAntiAlias(true);
		
		screenPaint = new Paint();
		screenPaint.setDither(true);
		screenPaint.setFilterBitmap(true);
		screenPaint.setAntiAlias(true);
		// SCREEN blending lightens wherever the blur is light; an alpha of 10 out of 255 keeps
		// that pass faint.
		screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		screenPaint.setAlpha(10);

		// Order matters: resetWarmth makes the first applyColorFilter call and creates
		// colorMatrix, which resetPaintAlpha then edits. With filterType 1, resetEffect sets
		// effectLevel to 1.1 and resetBrightness sets the offset to 20, so the view starts as
		// vivid 1.1 with +20 brightness and the blur at 0.5 alpha.
		resetWarmth();
		resetPaintAlpha();
		resetBrightness();
		resetEffect();
		
		setFilterType(filterType);
	}

	/**
	 * A negative mirror scale flips the image about the origin, which would put it left of or
	 * above the view. The extra translation moves it back by the scaled size along the axis that
	 * points that way after baseRotation. Example: imageWidth 555, scale 0.54 and mirrorX -1 at
	 * baseRotation 0 give tempTransX of about 300, so the flipped image spans 0 to 300 instead of
	 * -300 to 0.
	 */
	private void updateMatrices() {
		float tempTransX = 0;
		float tempTransY = 0;
		if(mirrorX == -1) {
			if(baseRotation == 0) {
				tempTransX = imageWidth * scale;
			} else if(baseRotation == 90) {
				tempTransY = imageWidth * scale;
			} else if(baseRotation == 180) {
				tempTransX = imageWidth * -1 * scale;
			} else if(baseRotation == 270) {
				tempTransY = imageWidth * -1 * scale;
			}
		}
		if(mirrorY == -1) {
			if(baseRotation == 0) {
				tempTransY = imageHeight * scale;
			} else if(baseRotation == 90) {
				tempTransX = imageHeight * -1 * scale;
			} else if(baseRotation == 180) {
				tempTransY = imageHeight * -1 * scale;
			} else if(baseRotation == 270) {
				tempTransX = imageHeight * scale;
			}
		}
		
		// The composed matrix is translate × rotate × scale. Points are scaled with the mirror
		// signs, rotated about the centre of the unmirrored scaled image, and then moved by the
		// offsets plus the mirror correction.
		if(blurMatrix != null) {
			blurMatrix.reset();
		    blurMatrix.preRotate(rotation, scale * imageWidth / 2f, scale * imageHeight / 2f);
		    blurMatrix.preScale(scale * mirrorX, scale  * mirrorY);
		    blurMatrix.postTranslate(offsetX + tempTransX, offsetY + tempTransY);
		
		}
		// The source is twice the blur's size, so half the scale draws it at the same on-screen
		// size, and the pivot expression reduces to the blur's pivot. Example: a 1110-wide source
		// at scale 0.54 is drawn at 0.27, about 300 pixels wide, matching the 555-wide blur at
		// 0.54.
		if(baseMatrix != null) {
			float halfScale = scale/2f;
			baseMatrix.reset();
			baseMatrix.preRotate(rotation, halfScale * imageWidth * 2 / 2f, halfScale * imageHeight * 2/ 2f);
			baseMatrix.preScale(halfScale * mirrorX, halfScale  * mirrorY);
			baseMatrix.postTranslate(offsetX + tempTransX, offsetY + tempTransY);
		}
		
	}

	// checks if current rotation is a multiple of 90
	private boolean isRightAngle() {
		// Float remainder: 180 and -90 pass, while 45 and 100 do not.
		return rotation % 90 == 0;
	}

	/**
	 * resets zoom, rotation and offsets to the original untouched state
	 */
	private void resetTransform() {

		scale = 1f;
		rotation = 0;
		offsetX = 0f;
		offsetY = 0f;
	}

	/**
	 * Fits the blurred bitmap into the preference box using the smaller of the two ratios and
	 * sizes the view to exactly that, so both offsets come out as 0. Example: a 300 x 300 box and
	 * a 555 x 370 image give a scale of about 0.54 and a view of about 300 x 200. The fitted
	 * values become the base state for later restores.
	 */
	private void setupCanvas() {
		imageWidth = blurBitmap.getWidth();
		imageHeight = blurBitmap.getHeight();
		imageBounds = new ImageBounds(this, imageWidth, imageHeight);
		rotation = 0;
		scale = Math.min(prefWidth / imageWidth, prefHeight / imageHeight);
		viewWidth = scale * imageWidth;
		viewHeight = scale * imageHeight;
		offsetX =  (viewWidth - (scale * imageWidth))/2f;
		offsetY = (viewHeight - (scale * imageHeight))/2f;
		baseRotation = rotation;
		savedScale = scale;
		savedOffsetX = offsetX;
		savedOffsetY = offsetY;
		
		updateMatrices();
		
		// init overlay bitmap
		recycleBitmap( overlayBitmap);
		
		try{
			overlayBitmap = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError err) {
			outOfMemory = true;
		}
		overlayCanvas = new Canvas(overlayBitmap);
		overlayCanvas.drawColor(Color.argb(0x0, 0x0, 0x0, 0x0));
		invalidate();
	}

	 

	/**
	 * An index past the end of the array leaves effectLevel unchanged.
	 */
	private void setDefaultValueByType(int i) {
		if(i < defaultEffectValues.length)
			effectLevel = defaultEffectValues[i];
	}
	/**
	 * Restores the built-in value for one slot only; resetEffect relies on this to discard a level
	 * stored by setEffect.
	 */
	private void setDefaultValueSatFilter(int i) {
		if(i < defaultEffectValues.length){
		if(i == 0)
			defaultEffectValues[i] = DEFAULT_VALUE_SAT_NORMAL;
		else if(i ==1)
			defaultEffectValues[i] = DEFAULT_VALUE_SAT_VIVID;
		else if(i ==2)
			defaultEffectValues[i] = DEFAULT_VALUE_SAT_GRAYSCALE;
		else
			defaultEffectValues[i] = DEFAULT_VALUE_SAT_SEPIA;
		}
	}
	/**
	 * Chooses a maximum side for loading, builds the blurred copy, then calls setupCanvas, which
	 * reads blurBitmap.
	 */
	private void setImage(Uri imageUri) {
		
		float maxSize = 3000f;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			maxSize = 1600f;	
		} else {
			maxSize = 3000f;	
		}
		
		// Set size by Memory class
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
	    int memClass = am.getMemoryClass();
	    // The loop shrinks maxSize by 10% until maxSize squared times 32 fits in 30% of the memory
	    // class in bytes. Example: a memory class of 64 gives a budget of about 20.1 million
	    // bytes; starting from 3000, it takes 13 shrinks to reach about 763, and the later cap of
	    // 740 then applies.
	    float tmpSize = maxSize * 8f * maxSize * 4f;
	    while(true){
	    	if(tmpSize > ((1024*1024*memClass) / 100) *30)
	    		maxSize = maxSize * 0.9f;
	    	else
	    		break;
	    	tmpSize = maxSize * 8f * maxSize * 4f;
	    }

	    recycleBitmap(sourceBitmap);
		System.gc();
		
		savedRotation = rotation;
		origin = new float[] { 0f, 0f };
		transformMatrix = new Matrix();
		
		sourceBitmap = BitmapLoader.loadThumbnail(context, imageUri, maxSize); 
		if (sourceBitmap != null) {
			float bitmapWidth = sourceBitmap.getWidth();
			float bitmapHeight = sourceBitmap.getHeight();
			// Set upper size limit depending on device OS
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				if (maxSize > 640f){
					maxSize = 640f;	
				}
			} else {
				if (maxSize > 740f){
					maxSize = 740f;	
				}
			}
			
			// Images whose longer side is under the cap (640 before Honeycomb, 740 after) are
			// enlarged until the shorter side equals the cap, because that ratio is the larger of
			// the two. Example: 600 x 400 with a cap of 740 gives a factor of 1.85 and about 1110
			// x 740.
			if (Math.max(bitmapWidth, bitmapHeight) < maxSize) {
				float maxProportion = maxSize / Math.max(bitmapWidth, bitmapHeight);
				float bitmapProportion = Math.min(bitmapWidth, bitmapHeight);
				float k = maxSize / bitmapProportion;
				int w = (int) (bitmapWidth * Math.max(maxProportion, k));
				int h = (int) (bitmapHeight * Math.max(maxProportion, k));
				
				sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, w, h, true);
			}
			// Converts the bitmap to a mutable ARGB_8888 copy when the decoded config differs.
			if (sourceBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		
		// view scale 
		imageWidth = sourceBitmap.getWidth() / 2f;
		// The blur work below runs at half of these values again, a quarter of the source.
		imageHeight = sourceBitmap.getHeight() / 2f;
		
		// Use of catch to avoid View from not being displayed because of out of memory
		try{
			// Example: a 1110 x 740 source gives imageWidth 555 and buffers of 277 x 185, because
			// the cast happens before the integer division.
			tempBlurBitmap = Bitmap.createBitmap((int) imageWidth / 2, (int) imageHeight / 2, Bitmap.Config.ARGB_8888);
			blurBitmap = Bitmap.createBitmap((int) imageWidth / 2, (int) imageHeight / 2, Bitmap.Config.ARGB_8888);
			Bitmap tempBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) imageWidth / 2, (int) imageHeight / 2, true);
			// A radius-1, mode-0 pass goes from the scaled copy into tempBlurBitmap. A mode-0 pass
			// at the computed radius follows into blurBitmap, then four mode-1 round trips end
			// back in blurBitmap.
			nativeBlur(tempBitmap, tempBlurBitmap, 1, 0);
			// The radius grows by one step per 66 pixels of the working bitmap's longer side,
			// clamped to 1..8. For 277 x 185 buffers the side is 277.5, which gives a radius of 4.
			float maxSide = Math.max(imageWidth, imageHeight) / 2f;
			int blurSize = (int) maxSide / 66;
			Log.e("blursize", "blursize is " +blurSize);
			if(blurSize <= 0) {
				blurSize = 1;
			} else if(blurSize > 8) {
				blurSize = 8;
			}
			Log.e("blursize", "blursize is " +blurSize);
			nativeBlur(tempBlurBitmap, blurBitmap, blurSize, 0);
			for(int i=0; i<4; i++){
				nativeBlur(blurBitmap, tempBlurBitmap,blurSize, 1);
				nativeBlur(tempBlurBitmap, blurBitmap, blurSize, 1);
			}
			
			// The result is scaled back up to imageWidth x imageHeight and copied into a mutable
			// ARGB_8888 bitmap, so blurBitmap matches the size the matrices assume.
			blurBitmap = Bitmap.createScaledBitmap(blurBitmap, (int) imageWidth, (int) imageHeight, true);
			tempBlurBitmap = Bitmap.createScaledBitmap(blurBitmap, (int) imageWidth, (int) imageHeight, true);
			
			blurBitmap = tempBlurBitmap.copy(Bitmap.Config.ARGB_8888, true);

		}catch(OutOfMemoryError err) {
			// Without room for the blur, the unblurred picture at the blur layer's size stands in.
			blurBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) imageWidth, (int) imageHeight, true);
		}
		setupCanvas();
	}
	public float getViewW(){
		return viewWidth;
	}
	public float getViewH(){
		return viewHeight;
	}
	
	/**
	 * set the type of Color Filter filter
	 * @param pos
	 */
	public int setFilterType(int pos) {
		filterType = pos;
		setDefaultValueByType(filterType);
		applyColorFilter(filterType, brightness, effectLevel,
				warmthRed, warmthGreen, warmthBlue);
		invalidate();
		return (int) ((effectLevel - 1.0f) * 255);
	}

	
	/**
	 * Free angles snap to the nearest multiple of 90, and right angles advance by 90; a multiple
	 * of 360 is first folded to 0. Example: 140 leaves 50, which is over 45, so it becomes 180;
	 * 130 leaves 40 and becomes 90. The matrices are not rebuilt here, so callers must run
	 * updateMatrices.
	 */
	public void rotate() {
		// to keep it within 360 degrees, otherwise it keeps growing

		if (rotation % 360 == 0) {
			rotation = 0;
			
		}
		if (isRightAngle()) {
			rotation += 90;
		} else {

			float pad = rotation % 90;
			if (pad > 45) {
				rotation = 90 - pad + rotation;
			} else {
				rotation -= pad;
			}

		}
		invalidate();
	}
	
	/**
	 * apply the current ColorMatrix Filter (and resulting <code>Paint</code> objec) to our Bitmap
	 * @param type -- filter type (same param as setFilterType
	 * @param brightness -- brightness matrix param that gets applied along with @param defaultValue
	 */
	public void applyColorFilter(int type, float brightness, float defaultValue,
			float warmthRed, float warmthGreen, float warmthBlue) {
		if (colorMatrix != null) {
			colorMatrix.reset();

		}
		colorMatrix = buildColorMatrix(type, brightness, defaultValue, 
				warmthRed, warmthGreen, warmthBlue);
		
		colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		basePaint.setColorFilter(colorMatrixFilter);
		float[] temp = colorMatrix.getArray();
		temp[18] = paintAlpha;
		colorMatrix.set(temp);
		colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		blurPaint.setColorFilter(colorMatrixFilter);
	}
	
	/**
	 * to clear Bitmaps and Canvas objects used in current image; also utalizes setImage to build new Bitmap,canvas
	 * 
	 * @param imageUri image to load
	 */
	public void setImageUri(Uri imageUri) {
		
		// clear out everything 
		recycleBitmap(overlayBitmap);
		recycleBitmap(blurBitmap);
		recycleBitmap(viewSnapshot);
		recycleBitmap(viewCache);
		
		overlayCanvas = null;
		System.gc();
		
		resetTransform();
		System.gc();
		setImage(imageUri);
		
		invalidate();
	}
	/**
	 * Builds a preview filter for another type from the current brightness and warmth and that
	 * type's stored level. effectLevel is put back afterwards, so the view's own state is
	 * unchanged; blur alpha is not part of the preview.
	 */
	public ColorFilter createColorFilter(int type) {
				  ColorMatrix previewMatrix;
				  float shownLevel = effectLevel;
				  setDefaultValueByType(type);
				  previewMatrix = buildColorMatrix(type, brightness, effectLevel, 
							warmthRed, warmthGreen, warmthBlue);
				  effectLevel = shownLevel;
				  return (new ColorMatrixColorFilter(previewMatrix));
	}

	/**
	 * Toggles the flag and maps it to the sign of mirrorX; flipVertical does the same for mirrorY.
	 */
	public void flipHorizontal(){
		flippedHorizontal = !flippedHorizontal;
		if(flippedHorizontal) {
			mirrorX = -1;
		} else {
			mirrorX = 1;
		}
		
		updateMatrices();
		invalidate();
	}
	public void flipVertical(){
		flippedVertical = !flippedVertical;
		if(flippedVertical) {
			mirrorY = -1;
		} else {
			mirrorY = 1;
		}
		
		updateMatrices();
		invalidate();
	}
	
	/**
	 * returns image state to saved state (before pinch zoom/drags/rotations)
	 */
	public void restoreBaseState(){
		if (!isRightAngle()){
			rotation = baseRotation;
		}

		scale = savedScale;
		offsetX = savedOffsetX;
		offsetY = savedOffsetY;
				
		updateMatrices();
		invalidate();
	}

	/**
	 * Leaves the filter type and effect level as they are.
	 */
	public void resetFilters(){
		resetWarmth();
		resetPaintAlpha();
		resetBrightness();
	}
	/**
	 * restore warmth to neutral and reapply the color filter
	 */
	public void resetWarmth() {
		warmthRed = 0f; 
		warmthGreen = 0f;
		warmthBlue = 0f;
		applyColorFilter(filterType, brightness, effectLevel, 
				warmthRed, warmthGreen, warmthBlue);
	}

	/**
	 * sets paint alpha to DEFAULT_VALUE_PAINT_ALPHA
	 */
	public void resetPaintAlpha() {
		paintAlpha = DEFAULT_VALUE_PAINT_ALPHA;
		float[] temp = colorMatrix.getArray();
		temp[18] = paintAlpha;
		colorMatrix.set(temp);
		colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		blurPaint.setColorFilter(colorMatrixFilter);
		
		invalidate();
	}

	public boolean getFlagSelectedImg() {
		return flagSelectedImg;
	}
	
	/**
	 * renders the current image with its filters into a new Bitmap at saved resolution;
	 * falls back to a view snapshot when out of memory
	 */
	public Bitmap getSaveImg() {
		
		Bitmap returnedBitmap = null;
		try {
		// zoom is the factor at which the source fits the view, so dividing the view size by it
		// gives source-pixel dimensions. Example: a 1110 x 740 source fitted at 0.54 into 300 x
		// 200 gives zoom 0.27 and a 1110 x 740 output; with scale unchanged, the blur is drawn at
		// 2 and the source at 1.
		float zoom = savedScale/2f;
		int width = Math.round(viewWidth/ zoom);
		int height = Math.round(viewHeight/ zoom);
		returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Matrix newMatrix = new Matrix();
		float newScale = (scale) / zoom;
		float tempTransX = 0;
		float tempTransY = 0;
		if(mirrorX == -1) {
			if(baseRotation == 0) {
				tempTransX = imageWidth;
			} else if(baseRotation == 90) {
				tempTransY = imageWidth;
			} else if(baseRotation == 180) {
				tempTransX = imageWidth * -1;
			} else if(baseRotation == 270) {
				tempTransY = imageWidth * -1;
			}
		}
		if(mirrorY == -1) {
			if(baseRotation == 0) {
				tempTransY = imageHeight;
			} else if(baseRotation == 90) {
				tempTransX = imageHeight * -1;
			} else if(baseRotation == 180) {
				tempTransY = imageHeight * -1;
			} else if(baseRotation == 270) {
				tempTransX = imageHeight;
			}
		}
		// Mirror corrections are taken in unscaled image units and doubled, which is the blur's
		// draw scale when scale equals savedScale.
		tempTransX = tempTransX * 2;
		tempTransY = tempTransY * 2;
	    newMatrix.preRotate(rotation, newScale * imageWidth / 2f, newScale * imageHeight / 2f);
	    newMatrix.preScale(newScale * mirrorX, newScale  * mirrorY);
	    newMatrix.postTranslate(offsetX / zoom + tempTransX, offsetY / zoom + tempTransY);

		// Same layout as baseMatrix: half the blur scale for the double-size source, rotated about
		// the same point and shifted by the offsets in output pixels.
		Matrix smallerSrcMatrix = new Matrix();
		float halfScale = (scale / 2f) / zoom;
 	    smallerSrcMatrix.preRotate(rotation, newScale * imageWidth /2f, newScale * imageHeight /2f);
 	   smallerSrcMatrix.preScale(halfScale * mirrorX,  halfScale  * mirrorY);
 	   smallerSrcMatrix.postTranslate(offsetX / (zoom / 1f) + tempTransX, offsetY / (zoom / 1f) + tempTransY);
		// Filter 0 draws the plain source with no color filter and no blur, as onDraw does.
		if(filterType == 0) {
			Paint savePaint = new Paint();
			savePaint.setFilterBitmap(true);
			savePaint.setAntiAlias(true);
			canvas.drawBitmap(sourceBitmap, smallerSrcMatrix, savePaint);
		} else {
	    canvas.drawBitmap(sourceBitmap, smallerSrcMatrix, basePaint);
	    canvas.drawBitmap(blurBitmap, newMatrix, blurPaint);
	    canvas.drawBitmap(blurBitmap, newMatrix, screenPaint);
		}
		}catch(OutOfMemoryError err) {
			returnedBitmap = getViewSnapshot();
		}

	    return returnedBitmap;
	}
	
	/**
	 * used to get View snapshot without saving
	 * */
	public Bitmap getViewSnapshot() {
		// Turns on the drawing cache, copies it into a new bitmap and turns caching off again;
		// returns null when no cache could be built.
		isCapturing = true;
		invalidate();
		recycleBitmap(viewCache);
		setDrawingCacheEnabled(true);
		viewCache = getDrawingCache();
		
		if(viewCache == null) {
			return null;
		}
		viewSnapshot = Bitmap.createBitmap(viewCache);
		setDrawingCacheEnabled(false);
		isCapturing = false;
		return viewSnapshot;
	}
	/**
	 * restores brightness matrix param to default and resets Paint and ColorMatrixFilter
	 */
	public void resetBrightness() {
		// The default is a +20 offset, the midpoint of setBrightPaint's 0-40 range, reached by a
		// slider value of about 127.
		brightness = DEFAULT_VALUE_BRIGHTNESS + 20;
		applyColorFilter(filterType, brightness, effectLevel, 
				warmthRed, warmthGreen, warmthBlue);
	
		invalidate();
	}

	public int resetEffect() {
		setDefaultValueSatFilter(filterType);
		effectLevel = defaultEffectValues[filterType];
		applyColorFilter(filterType, brightness, effectLevel, 
				warmthRed, warmthGreen, warmthBlue);
	
		invalidate();
		// Returns the restored level as a slider value, computed the same way as in setFilterType.
		return (int) ((effectLevel - 1) * 255);
	}

	public void restoreOriginal() {
      overlayBitmap.eraseColor(Color.TRANSPARENT);
	  // From here on the blur layer holds the unblurred source until setImage runs again.
	  recycleBitmap(blurBitmap);

	  // Scaled to imageWidth x imageHeight, half the source, the size the matrices draw it at.
	  blurBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) imageWidth, (int) imageHeight, true);
	  restoreDefaultView();

      invalidate();
	}
	
	public void restoreDefaultView(){
		// Unlike restoreBaseState, this always returns rotation to baseRotation.
		rotation = baseRotation;
		scale = savedScale;
		offsetX = savedOffsetX;
		offsetY =  savedOffsetY;

		updateMatrices();
	
		invalidate();
	}
	
	public void release() {
		  recycleBitmap(overlayBitmap);
		  recycleBitmap(blurBitmap);
		  recycleBitmap(sourceBitmap);
		  recycleBitmap(tempBlurBitmap);
		  recycleBitmap(viewSnapshot);
		  recycleBitmap(viewCache);

		  overlayCanvas = null;
		  // After release the context is null, so rotateImage and setImageUri can no longer be
		  // used on this view.
		  context = null;
	}

	/**
	 * rotates the image by 90 degrees and resizes the view to fit it
	 */
	public void rotateImage() {
		// A square image keeps its fit, so only the angle advances. Otherwise the angle becomes
		// baseRotation + 90 and the fit is redone. While rotation still equals baseRotation,
		// moving to 0 or 180 fits the image as it is, and moving to 90 or 270 swaps the box sides.
		// The context must be an AEdit, which receives the new size through setImageSize.
		imageWidth = blurBitmap.getWidth();
		imageHeight = blurBitmap.getHeight();
		if(imageWidth == imageHeight){
			rotate();
			if(rotation==360){
				rotation = 0f;
			}
			baseRotation = rotation;
			updateMatrices();
			invalidate();
		} else {
				imageBounds = new ImageBounds(this, imageWidth, imageHeight);
				if(baseRotation != 0 && rotation != 180) {
					rotation = this.baseRotation +90f;
					if(rotation==360){
						rotation = 0f;
					}
					scale = Math.min(prefWidth / imageWidth, prefHeight / imageHeight);
					viewWidth = scale * imageWidth;
					viewHeight = scale * imageHeight;
					offsetX =  (viewWidth - (scale * imageWidth))/2f;
					offsetY = (viewHeight - (scale * imageHeight))/2f;
					((AEdit)context).setImageSize((int) viewWidth, (int) viewHeight);
				} else {
					rotation = this.baseRotation +90f;
					if(rotation==360){
						rotation = 0f;
					}
					// Example: a 555 x 370 image in a 300 x 300 box gives scale 0.54 and a 200 x
					// 300 view. Offsets of -50 and 50 move the image, rotated about its centre
					// (150, 100), into 0..200 by 0..300.
					scale = Math.min(prefHeight / imageWidth, prefWidth / imageHeight);
					viewHeight = scale * imageWidth;
					viewWidth = scale * imageHeight;
					offsetX =  (viewWidth - (scale * imageWidth))/2f;
					offsetY = (viewHeight - (scale * imageHeight))/2f;
					((AEdit)context).setImageSize((int) viewWidth, (int) viewHeight);
				}
		      ((AEdit)context).setImageSize((int) viewWidth, (int) viewHeight);
		      baseRotation = rotation;
			  savedScale = scale;
			  savedOffsetX = offsetX;
			  savedOffsetY = offsetY;
			  updateMatrices();
		}
	}
	
	/**
	 * While touching, or with filter 0, only the unfiltered source is drawn. Otherwise the
	 * filtered source is drawn, then the blur at paintAlpha, then the faint SCREEN pass. Any
	 * exception while drawing is caught, which leaves the frame partly drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		try{
		  if (blurBitmap != null && sourceBitmap != null){
			  if(isTouching || filterType == 0){// while touching or without filter, draw the plain source
		    	  canvas.drawBitmap(sourceBitmap, baseMatrix, new Paint());
		      } else {
		      canvas.drawBitmap(sourceBitmap, baseMatrix, basePaint);
		      canvas.drawBitmap(blurBitmap, blurMatrix, blurPaint);
		      if(filterType != 0) {
		    	  canvas.drawBitmap(blurBitmap, blurMatrix, screenPaint);
		      }
		      }
		  }
		}catch(Exception err) {}

		super.onDraw(canvas);
	}
	
	/**
	 * Ignores the parent's measure specs; the size is always viewWidth x viewHeight, truncated to
	 * whole pixels.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension((int)viewWidth, (int)viewHeight);
	}
	


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    // With one finger, touchMove selects panning or the other mode, which only tracks the
	    // pivot and touch flag and clears overlayBitmap. Two fingers pinch-zoom about their
	    // midpoint, and three or more are ignored. Only a single-finger down returns true, which
	    // keeps the later events of that gesture coming.
	    int action = event.getActionMasked();
	    int pointerCount = event.getPointerCount();
	    int actionIndex = event.getActionIndex();
	    
	    if( pointerCount == 1){
			action = event.getAction() ;
			if (touchMove) {
		        float iX = event.getX();
		        float iY = event.getY();

		        lastTouchX = event.getX();
		        lastTouchY = event.getY();
		        switch (action) {
		        case MotionEvent.ACTION_DOWN:
		          isTouching = true;
		          canDrag = true;
		          anchorX = iX;
		          anchorY = iY;

		          // Example: offset (0, 0) and a touch at (100, 50) store (-100, -50); moving the
		          // finger to (130, 70) puts the offset at (30, 20).
		          dragOffsetX = (this.offsetX - anchorX);
		          dragOffsetY = (this.offsetY - anchorY);

		          return true;
		        case MotionEvent.ACTION_UP:

		          isTouching = false;
		          if (canDrag) {
		            anchorX = iX - this.offsetX;
		            anchorY = iY - this.offsetY;
		          }

		          break;
		        case MotionEvent.ACTION_MOVE:
		          if(canDrag) {
		            // follow the finger, keeping the grab offset
		            this.offsetX = (anchorX - (anchorX - lastTouchX)) + dragOffsetX;
		            this.offsetY = (anchorY - (anchorY - lastTouchY)) + dragOffsetY;
		            
		            updateMatrices();
		    		invalidate();
		          }
		          break;
		        }
			} else {
				pivotX = event.getX();
				pivotY = event.getY();
				switch (action) {
		        case MotionEvent.ACTION_DOWN:
		          this.isTouching = true;
		          invalidate();
		          
		          canDrag = true;
		          isDrawing = true;

		          // Each stroke starts on an emptied overlay.
		          overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		          return true;
		        case MotionEvent.ACTION_UP:

		          isDrawing = false;
		          this.isTouching = false;
		          invalidate();

		          if (canDrag) {
		            invalidate();
		          }
		          break;
		        }
			}
		} else if(pointerCount == 2){
			// The distance is measured between pointer indices 0 and 1; canDrag is cleared so the
			// pan branch ignores later single-finger moves.
			int pointerId1 = 0;
			float dx = event.getX(pointerId1) - event.getX(1 - pointerId1);
			float dy = event.getY(pointerId1) - event.getY(1 - pointerId1);
			float dis = (float) Math.sqrt(dx * dx + dy * dy);
			canDrag = false;
			lastTouchX = (event.getX(0) + event.getX(1)) / 2f;
			lastTouchY = (event.getY(0) + event.getY(1)) / 2f;
	
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Anchors the pinch at the finger midpoint and records the starting scale, the
				// spacing and the offset-to-midpoint vector.
				anchorX = (event.getX(0) + event.getX(1)) / 2f;
				anchorY = (event.getY(0) + event.getY(1)) / 2f;
	
				startScale = scale;
				startDistance = dis;
	
				dragOffsetX = (this.offsetX - anchorX);
				dragOffsetY = (this.offsetY - anchorY);
			  break;
			case MotionEvent.ACTION_POINTER_UP:
				isTouching = false;
				// The event still reports two pointers, so 1 - actionIndex is the finger that
				// stays down.
				anchorX = event.getX(1 - actionIndex) - this.offsetX;
				anchorY = event.getY(1 - actionIndex) - this.offsetY;
				savedRotation = 0;
		        invalidate();
				break;
			  
			case MotionEvent.ACTION_MOVE:
				// Scaling the stored vector by the spacing ratio keeps the image point under the
				// midpoint fixed. Example: offset (0, 0), midpoint (150, 100) and spacing going
				// from 100 to 200 at scale 0.5 give scale 1 and offset (-150, -100). The guard
				// avoids dividing by a zero spacing.
				if (dis > 0.0f && startDistance > 0.0f) {
				//   after drag & scale
				scale = startScale * (dis / startDistance);
				this.offsetX = (anchorX - (anchorX - lastTouchX)) + dragOffsetX * (dis / startDistance);
				this.offsetY = (anchorY - (anchorY - lastTouchY)) + dragOffsetY * (dis / startDistance);
			}
			   
			updateMatrices();
	  		invalidate();
			    break;
			}
		}
		return false;
	}	

	@SuppressLint("NewApi")
	public void setBrightPaint(float brightness) {
		// Maps a 0-255 slider to a 0-40 channel offset; 255 gives 40.
		float initialValue = brightness / 255;
		this.brightness = 40 * initialValue;
		applyColorFilter(filterType, this.brightness, effectLevel, 
				warmthRed, warmthGreen, warmthBlue);
	
		invalidate();
	}

	public void setEffect(float effect) {
		// Maps a 0-255 slider to an effect level from 1 to 2 and stores it for the current type,
		// so switching back to that type recalls it. Example: 51 gives 1.2.
		effect /=  255;
		effectLevel = effect + 1f;
		defaultEffectValues[filterType] = effectLevel;
		applyColorFilter(filterType, brightness, effectLevel, 
				warmthRed, warmthGreen, warmthBlue);
	
		invalidate();
	}

	public void setFlip(int direction) {
		// At a base rotation of 0 or 180, direction 1 calls flipHorizontal and direction 2 calls
		// flipVertical. At 90 or 270 the image axes are swapped on screen, so the pair is
		// exchanged. Other values do nothing.
		switch(direction){
		case 1: {
			if(baseRotation % 180 == 0) {
				flipHorizontal();
			} else {
				flipVertical();
			}
			break;
		}
		case 2:{
			if(baseRotation % 180 == 0) {
				flipVertical();
			} else {
				flipHorizontal();
			}
			
			break;
		}		
		}
		
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
		invalidate();
	}

	public void setMoveZoom(float factor) {
		// Multiplies the scale by factor and moves the offsets back by half the size change, so
		// the image grows around its centre. Example: a width of 300 at factor 1.2 becomes 360,
		// and offsetX drops by 30.
		float oldWidth = imageWidth * scale;
		float oldHeight = imageHeight * scale;
		scale = scale * factor;
		
		this.offsetX = this.offsetX - (((imageWidth * scale) - oldWidth) / 2f);
		this.offsetY = this.offsetY - (((imageHeight * scale) - oldHeight) / 2f);
		updateMatrices();
		invalidate();
	}

	public void setPaintAlpha(int alpha) {
		// Maps 0-255 to a 0-1 blur alpha; for example, 128 gives about 0.5. Only the blur paint
		// changes, and later applyColorFilter calls keep the value.
		paintAlpha = alpha;
		paintAlpha /= 255f;
		float[] temp = colorMatrix.getArray();
		temp[18] = paintAlpha;
		colorMatrix.set(temp);
		colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		blurPaint.setColorFilter(colorMatrixFilter);
		
		invalidate();
		
	}
	
	/**
	 * builds the color matrix for the given filter type
	 * @param type filter type
	 * @param brightness offset added to each color channel
	 * @param saturation saturation/effect level
	 * @param warmthRed red warmth offset
	 * @param warmthGreen green warmth offset
	 * @param warmthBlue blue warmth offset
	 * @return the resulting matrix; identity for unknown types
	 */
	private ColorMatrix buildColorMatrix(int type, float brightness,
			float saturation, float warmthRed, float warmthGreen, float warmthBlue) {
		// ColorMatrix rows are red, green, blue and alpha, with five entries each; the fifth
		// column adds brightness plus warmth in 0-255 units. Types 0 and 1 scale all three
		// channels by saturation. Types 2 to 7 apply part of (saturation - 1) to chosen channels;
		// type 2 applies half of it to red and green, so 1.2 gives a gain of 1.1. Type 8 scales by
		// 0.9, 0.7 and 0.4 times saturation. Type 9 gives every channel the same weighted sum,
		// with only the red weight scaled.
		ColorMatrix result = new ColorMatrix();
		float[] temp;
		
		switch(type) {
		case 0: // normal
			temp = new float[] {
					1 * saturation , 0, 0, 0, brightness + warmthRed,
					0, 1 * saturation, 0, 0, brightness + warmthGreen,
					0, 0, 1 * saturation, 0,  brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 1: // vivid
			temp = new float[] {
					1 * saturation , 0, 0, 0, brightness + warmthRed,
					0, 1 * saturation, 0, 0, brightness + warmthGreen,
					0, 0, 1 * saturation, 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 2:
			temp = new float[] {
					((saturation - 1) / 2f + 1) * 1, 0, 0, 0, brightness + warmthRed,
					0,((saturation - 1) / 2f + 1) * 1, 0, 0,  brightness + warmthGreen,
					0, 0, 1, 0,  brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 3:
			temp = new float[] {
					((saturation - 1) * 0.8f + 1) * 1, 0, 0, 0, brightness + warmthRed,
					0,((saturation - 1) * 0.2f + 1) * 1, 0, 0, brightness + warmthGreen,
					0, 0, 1, 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 4:
			temp = new float[] {
					((saturation - 1) / 2f + 1) * 1, 0, 0, 0, brightness + warmthRed,
					0, 1, 0, 0, brightness + warmthGreen,
					0, 0, ((saturation - 1) / 2f + 1) * 1, 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 5:
			temp = new float[] {
					1 , 0, 0, 0, brightness + warmthRed,
					0, 1, 0, 0, brightness + warmthGreen,
					0, 0, 1 * saturation, 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 6:
			temp = new float[] {
					1 , 0, 0, 0, brightness + warmthRed,
					0, ((saturation - 1) / 2f + 1) * 1, 0, 0, brightness + warmthGreen,
					0, 0, ((saturation - 1) / 2f + 1) * 1, 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 7:
			temp = new float[] {
					1 , 0, 0, 0, brightness + warmthRed,
					0, 1 * saturation, 0, 0, brightness + warmthGreen,
					0, 0, 1 , 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 8://SEPIA
			temp = new float[] {
					0.9f * saturation , 0, 0, 0, brightness + warmthRed,
					0, 0.7f * saturation, 0, 0, brightness + warmthGreen,
					0, 0, 0.4f * saturation, 0, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		case 9: //BLACK AND WHITE
			temp = new float[] {
					0.298912f * saturation, 0.586611f, 0.114478f, 0f, brightness + warmthRed,
					0.298912f * saturation, 0.586611f, 0.114478f, 0f, brightness + warmthGreen,
					0.298912f * saturation, 0.586611f, 0.114478f, 0f, brightness + warmthBlue,
					0, 0, 0, 1, 0
					};
			result.set(temp);
			break;
		}
		return result;
	}
	public void setSaveTime(boolean saveTime) {
		this.saveTime = saveTime;
	}
	public void setTouchMove(boolean touchMove) {
		// True selects single-finger panning in onTouch; false selects the mode that only tracks
		// touches and clears the overlay.
		this.touchMove = touchMove;
	}
	
	public void setWarmth(float warmth) {
		// 127 is neutral. Above it, red rises by up to about 40, green by about 10, and blue falls
		// by up to about 40. Below it, red falls and blue rises, while green still rises. Example:
		// 255 gives about +40.3 red, +10.1 green and -40.3 blue; 0 gives -40, +10 and +40.
		float mins = warmth - 127f;
		
		if(mins == 0) {
			warmthRed = 0;
			warmthGreen = 0;
			warmthBlue = 0;
		} else if(mins > 0) {
			warmthRed = (mins / 127f) * 40f;
			warmthGreen = (mins / 127f) * 10f;
			warmthBlue = (mins / 127f) * -40f;
		} else {
			warmthRed = (Math.abs((mins / 127f) * 40f)) * -1f;
			warmthGreen = Math.abs((mins / 127f) * 10f);
			warmthBlue = Math.abs((mins / 127f) * 40f);
		}
		applyColorFilter(filterType, brightness, effectLevel,
				warmthRed, warmthGreen, warmthBlue);
		invalidate();
	}
}
