/*
 * Dims the whole view with a semi-transparent dark mask and cuts a fully transparent rectangle,
 * one screen wide and one action bar tall, at the (left, top) offset. init builds every shader
 * once from the action bar height and the screen width. onDraw then draws into an offscreen layer:
 * it first fills the view with the XOR composite of the mask and the alpha-only rectangle bitmap,
 * then overwrites the rectangle with the all-transparent gradient in SRC mode, and finally
 * restores the layer.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.ScreenUtil;

public class GuideGradientView extends View {
	private Matrix matrix = new Matrix();
	private Paint paint;
	private Shader composeShader;
	private Shader fadeShader;
	private Shader bitmapShader;
	
	private ShapeDrawable shapeDrawable;
	private int actionBarHeight;
	private int screenWidth = ScreenUtil.getScreenWidth();
	private int top;
	private int left;
	
	public GuideGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Draws the drawable at its intrinsic size into an alpha-only bitmap, so only its coverage is
	 * kept and not its colour. createBitmap rejects a size of 0, which is why init sets the
	 * intrinsic size before calling this.
	 */
	private Bitmap drawableToBitmap(Drawable drawable){
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0,1,width,height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	private void init(){
		
		actionBarHeight = (int) getContext().getResources().getDimension(R.dimen.actionbar_height);
		//用透明色填充顶上的一块矩形区域
		fadeShader = new LinearGradient(0f, 0f, 0f, actionBarHeight,
				new int[]{0x00000000, 0x00000000, 0x00000000, 0x00000000}, null, Shader.TileMode.CLAMP);
		shapeDrawable = new ShapeDrawable(new RectShape());
	    shapeDrawable.setIntrinsicWidth(Math.round(screenWidth));
	    shapeDrawable.setIntrinsicHeight(Math.round(actionBarHeight));

	    // REPEAT tiles the rectangle bitmap across the width, and CLAMP stretches its edge rows
	    // past its height.
	    bitmapShader = new BitmapShader(drawableToBitmap(shapeDrawable), Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
	    
	    //绘制半透明的矩形区域
	    Shader mask = new LinearGradient(0f, 0f, 2f, 2f,
                new int[]{0xb4000000, 0xb4000000}, null, Shader.TileMode.REPEAT);
	    
	    //利用XOR组合半透明区域和位图区域,得到顶上那块透明色
	    composeShader = new ComposeShader(mask, bitmapShader, PorterDuff.Mode.XOR);
		paint = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The layer makes the SRC draw below replace this view's own pixels rather than what is
		// already on the canvas.
		int count = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		paint.setShader(composeShader);
		bitmapShader.setLocalMatrix(matrix);
		canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setShader(fadeShader);
        fadeShader.setLocalMatrix(matrix);
        canvas.drawRect(left, top, screenWidth + left, actionBarHeight + top, paint);
        // paint is reused, so SRC must be cleared here, or the next frame's first rect would also
        // overwrite instead of blending.
        paint.setXfermode(null);
		canvas.restoreToCount(count);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}
	

}
