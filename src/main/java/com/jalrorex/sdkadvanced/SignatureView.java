/*
 * Lets the user draw a signature with a finger over a background picture. Touch events become
 * points and line segments painted through mCanvas into the off-screen mBitmap. onDraw only copies
 * that bitmap to the screen after each invalidate.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signing area. The finger's strokes are drawn onto mBitmap, a mutable copy of the
 * background, through mCanvas; isSign turns true once something is drawn.
 */
class SignatureView extends View {

	Bitmap mBitmap = null;
	Canvas mCanvas = null;
	boolean isSign = false;

	private final Paint mPaint = new Paint();
	private float mLastX = 0;
	private float mLastY = 0;

	SignatureView(Context context, Bitmap background) {
		super(context);
		// copy makes a new mutable bitmap, so the strokes never touch the caller's background,
		// which may itself be immutable.
		mBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCanvas.drawPoint(x, y, mPaint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The points batched into one move event are drawn first, each one joined to the last,
			// so a fast stroke stays a line and not a row of gaps.
			for (int i = 0; i < event.getHistorySize(); i++) {
				mCanvas.drawLine(mLastX, mLastY, event.getHistoricalX(i), event.getHistoricalY(i), mPaint);
				mLastX = event.getHistoricalX(i);
				mLastY = event.getHistoricalY(i);
			}
			mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
			break;
		default:
			// Other actions, such as cancel, draw nothing and leave isSign and the last point as
			// they were.
			return false;
		}
		// Stored after every handled event, so the next move continues the line from this point.
		mLastX = x;
		mLastY = y;
		isSign = true;
		invalidate();
		return true;
	}
}
