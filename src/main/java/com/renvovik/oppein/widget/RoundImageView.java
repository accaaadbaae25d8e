/*
 * Takes over drawing completely and never calls the ImageView drawing code, so scale type and
 * image matrix are ignored. Each ring is drawn as a filled circle, and the next smaller circle
 * covers its middle, so only a band of borderThickness stays visible. The image is then painted as
 * a circle inside the innermost ring. A colour of 0 skips its ring, so the image grows by one
 * thickness.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvovik.oppein.R;

/**
 * 圆形头像: 图片裁成圆形, 外面可画两圈边框(外圈 border_outside_color, 内圈 border_inside_color,
 * 每圈宽 border_thickness)。
 */
public class RoundImageView extends ImageView {

	/**
	 * The three values stay 0 with the one-argument constructor, so such a view draws no rings and
	 * the image fills the whole circle.
	 */
	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Nothing at all is drawn before layout or without a drawable, not even the rings.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle fits the shorter side: a 200×100 view has radius 50 centred at (100, 50).
		float radius = Math.min(cx, cy);
		int rings = 0;
		if (outsideColor != 0) {
			// Example: thickness 4 with both colours and radius 50 gives an outer circle of 50, an
			// inner circle of 46 and an image circle of 42.
			drawRing(canvas, cx, cy, radius - borderThickness * rings, outsideColor);
			rings++;
		}
		if (insideColor != 0) {
			drawRing(canvas, cx, cy, radius - borderThickness * rings, insideColor);
			rings++;
		}
		drawCircleBitmap(canvas, toBitmap(drawable), cx, cy, radius - borderThickness * rings);
	}

	private void drawRing(Canvas canvas, float cx, float cy, float outerRadius, int color) {
		// The shader is cleared because the same paint also carries the bitmap shader from an
		// earlier draw.
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, outerRadius, paint);
	}

	/** 按中间裁剪把图片缩放到圆里 */
	private void drawCircleBitmap(Canvas canvas, Bitmap bitmap, float cx, float cy, float radius) {
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The shorter side of the bitmap is scaled to the diameter: a 400×300 bitmap in a circle
		// of radius 42 gets 84/300 = 0.28, so it becomes 112×84, and the overflow falls outside
		// the circle.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The translation puts the centre of the scaled bitmap on (cx, cy).
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables that are not bitmaps are rendered into a new bitmap at least as large as the
		// view; an intrinsic size of -1 falls back to the view size.
		int w = Math.max(drawable.getIntrinsicWidth(), getWidth());
		int h = Math.max(drawable.getIntrinsicHeight(), getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
