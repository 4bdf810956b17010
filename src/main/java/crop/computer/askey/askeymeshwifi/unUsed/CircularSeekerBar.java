/*
 * Draws a 24-hour dial as a custom View and lets the user drag two thumbs around it to pick a
 * start and an end time. onDraw recomputes the radius and centre from the canvas size and stores
 * the canvas in mCanvas. It then calls the draw helpers, which read those fields, so the helpers
 * only work inside onDraw. Touch handling picks a thumb on ACTION_DOWN and turns each ACTION_MOVE
 * into a signed angle step snapped to 15 degrees; the step is applied to the pressed thumb within
 * the limits of canMoveAtStart and canMoveAtEnd, then reported to the optional listener before a
 * redraw. Angles are in degrees with 0 at three o'clock, growing clockwise, so -90 is the top.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class CircularSeekerBar extends View {

    private Paint mPaint;
    /**
     * Set from the canvas size on each onDraw, so touch hit tests use the values from the latest
     * draw.
     */
    private int mRadius;
    private int mThickness;
    private int mCenterX, mCenterY;
    /**
     * Squared-pixel limit for thumb hit tests: InRangeOfThumb compares squared distance with it,
     * so 2500 means a touch within 50 px of a thumb centre.
     */
    private int mRangeBond;
    private float mStartAngle, mEndAngle;
    /**
     * Anchor for measuring rotation: set on ACTION_DOWN on a thumb, and moved to the current touch
     * only after a full step has been handled.
     */
    private float mFirstPointX = 0, mFirstPointY = 0;
    /**
     * At most one of these is true after ACTION_DOWN; ACTION_UP leaves them as they are.
     */
    private boolean mStartPressed = false;
    private boolean mEndPressed = false;
    /**
     * Only valid during onDraw; every draw helper paints through it.
     */
    private Canvas mCanvas;
    private Context mContext;
    private Bitmap sun, sunset, moonAndStar;
    /**
     * Width of the sun bitmap, used to centre all three decorator bitmaps.
     */
    private int bitmapW;
    private boolean isSelectable;

    /**
     * The dial spans 24 hours in 360 degrees, with labels 45 degrees apart, so DELTA_ANGLE of 15
     * degrees is one hour; it serves as both the drag step and the one-hour limit.
     */
    private static final float UNIT = 60;
    /**
     * Scales each applied step; at 1 a thumb moves by exactly the snapped step.
     */
    private static final float SENSITIVITY = 1;
    private static final float DELTA_ANGLE = UNIT / 4;

    public CircularSeekerBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CircularSeekerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CircularSeekerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * May be null; every call through it is guarded.
     */
    OnSeekBarChangeListener mCallback;

    /**
     * Receives thumb and period changes of the seek bar
     */
    public interface OnSeekBarChangeListener {
        void onThumbsInit(float mStartAngle, float mEndAngle, float mPeriod);
        void onStartThumbChange(float startAngle);
        void onEndThumbChange(float endAngle);
        void onPeriodChange(float period);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mCallback = listener;
    }

    public void setSelectable(boolean flag) {
        isSelectable = flag;
    }

    /**
     * Both thumbs start at -90, the 00:00 mark at the top; because they are equal, a full ring is
     * drawn and the period is reported as 360.
     */
    private void init() {
        mStartAngle = -90;
        mEndAngle = mStartAngle;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Below API 21 the drawables are decoded straight to bitmaps; from 21 on they are cast to
        // VectorDrawable and rasterised by getBitmap.
        if (Build.VERSION.SDK_INT < 21) {
            mThickness = Utility.covertPx(10, mContext);
            sun = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sun);
            sunset = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sunset);
            moonAndStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_moon_star);
        } else {
            mThickness = Utility.covertPx(10, mContext);
            sun = getBitmap((VectorDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_sun));
            sunset = getBitmap((VectorDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_sunset));
            moonAndStar = getBitmap((VectorDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_moon_star));
        }
        mRangeBond = 2500;
        bitmapW = sun.getWidth();
        isSelectable = true;
    }

    /**
     * Stores the angle as given, without wrapping or limits, and schedules a redraw, which also
     * reports onThumbsInit.
     */
    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    public void setEndAngle(float endAngle) {
        mEndAngle = endAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 19/56 of the shorter side: a 560 px side gives 190, which leaves room for
        // labels at 1.25 times that, 237.5 px from the centre.
        mRadius = Math.min(canvas.getWidth(), canvas.getHeight()) * 19 / 56;
        mCenterX = canvas.getWidth() / 2;
        mCenterY = canvas.getHeight() / 2;

        mCanvas = canvas;

        String timestamps[] = {"00:00", "03:00", "06:00", "09:00", "12:00", "15:00", "18:00", "21:00"};
        // Placed 90 degrees apart from the top: moon and stars at 00:00, sunset at 06:00, sun at
        // 12:00 and sunset at 18:00.
        Bitmap[] decorators = {moonAndStar, sunset, sun, sunset};

        // Later draws cover earlier ones, so the red arc lies over the grey ring and the thumbs
        // lie over both.
        drawTimestamp(timestamps);
        drawDecorators(decorators);
        drawSeekBarBackground(ContextCompat.getColor(mContext, R.color.colorAskeyGrayDark));
        drawStripe(mStartAngle, mEndAngle);

        // draw start & end thumb
        drawThumbPoint(mStartAngle, ContextCompat.getColor(mContext, R.color.colorCircularSeekBarStratThumb), ContextCompat.getColor(mContext, R.color.colorCircularSeekBarStratThumbHalo));
        // The end thumb is painted last, so it covers the start thumb when both sit at the same
        // spot.
        drawThumbPoint(mEndAngle, ContextCompat.getColor(mContext, R.color.colorCircularSeekBarEndThumb), ContextCompat.getColor(mContext, R.color.colorCircularSeekBarEndThumbHalo));
        if (mCallback != null) {
            // Equal positions report a full day (360) rather than 0. Otherwise the clockwise
            // sweep from start to end, in (0, 360), as drawStripe draws it.
            float period = isSamePos(mStartAngle, mEndAngle) ? 360 : clockwiseGap(mStartAngle, mEndAngle);
            mCallback.onThumbsInit(mStartAngle, mEndAngle, period);
        }
    }

    /**
     * Spreads the bitmaps evenly from the top at 0.8 times the radius, inside the ring. 360 /
     * length is integer division, giving 90 for four bitmaps, and half of bitmapW is subtracted to
     * centre each bitmap on its point.
     */
    private void drawDecorators(Bitmap[] decorators) {
        int length = decorators.length;
        float angle = 360 / length;

        float r = mRadius * 0.8f;

        for (int i = 0 ; i < length ; i++) {
            float degree = angle * i + (-90);

            double x = (r * Math.cos(Math.toRadians(degree)));
            double y = (r * Math.sin(Math.toRadians(degree)));
            mCanvas.drawBitmap(decorators[i], (float) (x - bitmapW / 2) + mCenterX, (float) (y - bitmapW / 2) + mCenterY, null);
        }
    }

    private void drawSeekBarBackground(int backgroundColor) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(backgroundColor);
        mPaint.setStrokeWidth(mThickness);
        mCanvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
    }

    /**
     * Returns the angle in degrees between the vectors from the centre to the two points: acos of
     * their normalised inner product gives 0 to 180, and the cross product sets the sign. With
     * centre (100,100), first (200,100) and second (200,200), the vectors are (100,0) and
     * (100,100); the inner and cross products are both 10000 and cos is 0.7071, so the result is
     * +45, a clockwise move on screen. A point at the centre has zero length and gives NaN.
     */
    private double calcDeltaAngle(float x1, float y1, float x2, float y2) {
        Point center2FirstPoint = new Point(x1 - mCenterX, y1 - mCenterY);
        Point center2SecondPoint = new Point(x2 - mCenterX, y2 - mCenterY);

        double length_c2fp = Math.sqrt(center2FirstPoint.x * center2FirstPoint.x + center2FirstPoint.y * center2FirstPoint.y);
        double length_c2sp = Math.sqrt(center2SecondPoint.x * center2SecondPoint.x + center2SecondPoint.y * center2SecondPoint.y);
        double innerProduct = center2FirstPoint.x * center2SecondPoint.x + center2FirstPoint.y * center2SecondPoint.y;
        double crossProduct = center2FirstPoint.x * center2SecondPoint.y - center2FirstPoint.y * center2SecondPoint.x;

        double cosValue = innerProduct / (length_c2fp * length_c2sp);
        double deltaAngle = Math.toDegrees(Math.acos(cosValue));


        // determine the rotate direction base on cross product of two vectors
        if (!((innerProduct > 0 && crossProduct > 0) || (innerProduct < 0 && crossProduct > 0))) {
            if (innerProduct < 0) {
                int ccwValue;
                ccwValue = (crossProduct < 0 ? -1 : (crossProduct == 0 ? 0 : 1));
            }
            deltaAngle = -deltaAngle;
        }

        return deltaAngle;
    }

    /**
     * Compares squared distance with mRangeBond, so no square root is needed.
     */
    private boolean InRangeOfThumb(Point thumbPoint, float x2, float y2) {
        return ((x2 - thumbPoint.x) * (x2 - thumbPoint.x) + (y2 - thumbPoint.y) * (y2 - thumbPoint.y) < mRangeBond);
    }

    /**
     * Wraps both angles into [0, 360) before comparing, because Java's % keeps the sign of the
     * dividend: -90 % 360 is -90, which becomes 270 and so matches 270. Angles within 0.05 degrees
     * of each other count as equal.
     */
    private boolean isSamePos(float pos1, float pos2) {
        float pos_1 = pos1 % 360;
        float pos_2 = pos2 % 360;

        if (pos_1 < 0)
            pos_1 += 360;
        if (pos_2 < 0)
            pos_2 += 360;

        return Math.abs(pos_2 - pos_1) < 0.05f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves the gesture unconsumed.
        if (!isSelectable)
            return false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // detect which thumb point is touched
                Point startThumbPoint = getThumbPoint(mRadius, mStartAngle);
                Point endThumbPoint = getThumbPoint(mRadius, mEndAngle);

                if (InRangeOfThumb(startThumbPoint, x, y)) {
                    LOG.e("_LOG", "touch at start thumb");
                    mFirstPointX = x;
                    mFirstPointY = y;
                    mStartPressed = true;
                    mEndPressed = false;
                } else if (InRangeOfThumb(endThumbPoint, x, y)) {
                    LOG.e("_LOG", "touch at end thumb");
                    mFirstPointX = x;
                    mFirstPointY = y;
                    mStartPressed = false;
                    mEndPressed = true;
                } else {
                    // A touch away from both thumbs clears the flags, so later moves change
                    // neither angle but still report the period and redraw.
                    mStartPressed = false;
                    mEndPressed = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaAngle = (float) calcDeltaAngle(mFirstPointX, mFirstPointY, x, y);
                // Truncates toward zero to a multiple of 15: 37.5 becomes 30, -20 becomes -15 and
                // 10 becomes 0.
                float rotate = deltaAngle - (deltaAngle % DELTA_ANGLE);

                // Float.compare is needed because NaN never equals itself under ==; a NaN step is
                // dropped and the event is not consumed.
                if (Float.compare(rotate, Float.NaN) == 0) {
                    LOG.d("_LOG", "NaN occurred!!\n");
                    return false;
                } else {
                    // Moves under one step leave the anchor unchanged, so small drags add up until
                    // they reach 15 degrees.
                    if (rotate >= DELTA_ANGLE || rotate <= -DELTA_ANGLE) {
                        if (mStartPressed) {
                            LOG.d("_LOG", "From SP, Rotate: " + rotate);
                            // When the move is refused the angle stays put, but the anchor still
                            // moves to the current point below, so the refused drag is discarded.
                            if (canMoveAtStart(mStartAngle, mEndAngle, rotate)) {

                                mStartAngle += rotate * SENSITIVITY;
                            }
                            // Keeps the angle within (-360, 360) with its sign, so both -90 and
                            // 270 stand for the top.
                            mStartAngle %= 360;
                            LOG.d("_LOG", "startAngle: " + mStartAngle + ", endAngle: " + mEndAngle);

                            // Copying the value makes both angles exactly equal, which drawStripe
                            // and the period report treat as a full ring.
                            if (isSamePos(mStartAngle, mEndAngle)) {
                                LOG.d("_LOG", "the Same Position!!");
                                mEndAngle = mStartAngle;
                            }

                            mFirstPointX = x;
                            mFirstPointY = y;
                            if (mCallback != null) {
                                mCallback.onStartThumbChange(mStartAngle);
                            }

                        } else if (mEndPressed) {
                            LOG.d("_LOG", "From EP, Rotate: " + rotate);
                            if (canMoveAtEnd(mStartAngle, mEndAngle, rotate)) {
                                mEndAngle += rotate * SENSITIVITY;
                            }
                            mEndAngle %= 360;
                            LOG.d("_LOG", "startAngle: " + mStartAngle + ", endAngle: " + mEndAngle);

                            if (isSamePos(mStartAngle, mEndAngle)) {
                                LOG.d("_LOG", "the Same Position!!");
                                mStartAngle = mEndAngle;
                            }

                            mFirstPointX = x;
                            mFirstPointY = y;

                            if (mCallback != null) {
                                mCallback.onEndThumbChange(mEndAngle);
                            }
                        }
                    }

                    // Reported on every move, even when no thumb is pressed or no step was
                    // applied.
                    if (mCallback != null) {

                        if (isSamePos(mEndAngle, mStartAngle)) {
                            mCallback.onPeriodChange(360);
                        }
                        else {
                            mCallback.onPeriodChange(clockwiseGap(mStartAngle, mEndAngle));
                        }
                    }

                    // refresh display
                    invalidate();
                }
                break;
            }
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Places the labels every 360 / count degrees (45 for eight) from the top, at 1.25 times the
     * radius, outside the ring. Align.CENTER centres each text horizontally, and the added y
     * offset lowers it because drawText positions text by its baseline.
     */
    private void drawTimestamp(String[] timestamps) {
        int count = timestamps.length;
        float timestampDegree = 360 / count;
        float r = mRadius * 1.25f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorAskeyGrayDark));
        mPaint.setTextSize(Utility.covertPx(11, mContext));
        mPaint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0 ; i < count ; i++) {
            float degree = timestampDegree * i + (-90);

            double x = (r * Math.cos(Math.toRadians(degree)));
            double y = (r * Math.sin(Math.toRadians(degree)));
            mCanvas.drawText(timestamps[i], (float) x + mCenterX, (float) y + mCenterY + Utility.covertPx(5, mContext), mPaint);
        }

    }

    private void drawStripe(float startAngle, float endAngle) {
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorAskeyRed));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mThickness);

        RectF rectF = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        // Sweeps clockwise from start to end. Start -90 and end 0 give 90. Start 0 and end -90
        // give -90 % 360 = -90, plus 360 = 270.
        float delta = endAngle - startAngle;
        float sweepAngle;

        if (isSamePos(startAngle, endAngle)) {
            sweepAngle = 360;
        } else {
            sweepAngle = delta % 360;
            if (sweepAngle < 0) {
                sweepAngle += 360;
            }
        }
        mCanvas.drawArc(rectF, startAngle, sweepAngle, false, mPaint);
    }

    /**
     * Uses the same formula as drawThumbPoint, so the hit test matches the drawn thumb.
     */
    private Point getThumbPoint(int radius, float degree) {
        Point point = new Point();
        point.x = (float) (radius * Math.cos(Math.toRadians(degree))) + mCenterX;
        point.y = (float) (radius * Math.sin(Math.toRadians(degree))) + mCenterY;
        return point;
    }

    private void drawThumbPoint(float degree, int pointColor, int pointHaloColor) {
        mPaint.setColor(pointHaloColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(Utility.covertPx(0, mContext));
        // The halo radius is 1.5 times the dot's; mThickness / 2 is integer division, so a
        // thickness of 30 gives a 15 px dot and a 22.5 px halo.
        mCanvas.drawCircle((float) (mRadius * Math.cos(Math.toRadians(degree))) + mCenterX, (float) (mRadius * Math.sin(Math.toRadians(degree))) + mCenterY, mThickness / 2 * 1.5f, mPaint);

        mPaint.setColor(pointColor);
        mCanvas.drawCircle((float) (mRadius * Math.cos(Math.toRadians(degree))) + mCenterX, (float) (mRadius * Math.sin(Math.toRadians(degree))) + mCenterY, mThickness / 2, mPaint);
    }

    /**
     * Rasterises the vector at its intrinsic width and height into a new ARGB_8888 bitmap.
     */
    private Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap
                .createBitmap(vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * A start thumb at the top (-90 or 270, the 00:00 mark) cannot move counter-clockwise. Any
     * other start thumb cannot move clockwise when the end is at most one hour ahead: with start
     * 30 and end 45 the gap is 15, so a +15 step is refused.
     */
    private boolean canMoveAtStart(float startAngle, float endAngle, float rotate) {
        if ((startAngle == -90 || startAngle == 270) && rotate <= 0)
            return false;
        if (startAngle != -90 && startAngle != 270 && isLessThanOneHour(startAngle, endAngle) && rotate >= 0)
            return false;
        return true;
    }

    /**
     * The end thumb follows the mirror rule: at the top it cannot move clockwise, and when it is
     * at most one hour after the start it cannot move counter-clockwise.
     */
    private boolean canMoveAtEnd(float startAngle, float endAngle, float rotate) {
        if ((endAngle == -90 || endAngle == 270) && rotate >= 0)
            return false;
        if (isLessThanOneHour(startAngle, endAngle) && rotate <= 0)
            return false;
        return true;
    }

    /**
     * True when end is after start by more than 0 and at most 15 degrees, measured clockwise
     * around the ring. For example, start 30 and end 45 give true; start 45 and end 30 give false;
     * start 225 and end -120 (the same spot as 240) give true.
     */
    private boolean isLessThanOneHour(float startAngle, float endAngle) {
        float gap = clockwiseGap(startAngle, endAngle);

        return gap > 0 && gap <= DELTA_ANGLE;
    }

    /** The clockwise sweep from start to end around the ring, in [0, 360), whatever their signs. */
    private float clockwiseGap(float startAngle, float endAngle) {
        // Adding 360 and taking % again turns a negative remainder positive: start 225 and end
        // -120 give -345 % 360 = -345, then 15 % 360 = 15.
        return ((endAngle - startAngle) % 360 + 360) % 360;
    }

    /**
     * An inner, non-static class, so each Point holds a reference to its view; it serves for both
     * centre vectors and thumb positions.
     */
    public class Point {
        float x, y;

        Point() {}
        Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
