/*
 * Draws a weekly schedule as a grid of seven day columns by twelve two-hour rows, and lets the
 * user change it by touch. A boolean array indexed [day][interval] holds each cell's state; it is
 * built in initView and passed to ScheduleHelper. The helper is asked for today, the selected day
 * and the active and schedulable flags, and it converts the schedule to and from a query string.
 * Each public mode setter changes those flags and the mode string, requests a redraw and reports
 * the schedule string to the listener. Layout is recomputed from the canvas size on every onDraw,
 * and touch mapping uses the sizes from the latest draw.
 */
package crop.computer.askey.scheduleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 Weekly schedule grid of seven days by twelve two-hour intervals. In edit
 mode the user selects intervals by touching and dragging on the grid; the
 other modes show the schedule read-only in different states.
 */

public class ScheduleView extends View {

    // constant values for heading labels
    private static final String[] timeLabels = {
            "00", "02", "04", "06",
            "08", "10", "12", "14",
            "16", "18", "20", "22",
            "24"
    };

    // 0123456 : 7 dayLabels: mon~sun
    private static final String[] dayLabels = {"M", "T", "W", "T", "F", "S", "S"};

    /**
     * The grid is indexed [day][interval] with day 0 as Monday; twelve two-hour rows cover 24
     * hours, so timeLabels has one more entry, for the bottom edge.
     */
    private static final int NUMBER_OF_DAYS = 7;
    private static final int NUMBER_OF_INTERVAL = 12;

    private boolean grid[][];
    /**
     * Pixel position of the grid's top-left corner, recomputed in initGridParameter on every draw
     * and used to map touches back to cells.
     */
    private int init_x = 0;
    private int init_y = 0;

    /**
     * Pixel size of one cell, derived from the canvas size in initGridParameter.
     */
    private int grid_w = 0;
    private int grid_h = 0;

    /**
     * Pixel extent of the whole grid; height is snapped to a whole multiple of grid_h so the last
     * row line meets the column borders.
     */
    private int width = 0;
    private int height = 0;

    /**
     * A single Paint and Rect are reused by every draw step, so each step must set the paint
     * properties it depends on.
     */
    private Paint paint;
    private Rect rect;
    private final String LOG_TAG = "ScheduleView";

    private static String ASKEY_RED = "#e2231a";
    /**
     * A colour string with eight hex digits is read by Color.parseColor as alpha then RGB, which
     * gives a half-transparent version of ASKEY_RED.
     */
    private static String ASKEY_TRANS_RED = "#80e2231a";  // note: first 2 char for alpha
    private static String ASKEY_GRAY_LIGHT = "#c9caca";
    private static String ASKEY_GRAY_DARK = "#727171";

    /**
     * Row of the last handled touch event; ACTION_MOVE measures the drag in rows from here and
     * then moves it up.
     */
    private int startY;

    // used for set paint depending on the context
    private static final int GRID_UNIT_IN_COLOR_PAINT_MODE = 0;
    /**
     * Selectors for setPaint; each stands for one style of the shared paint.
     */
    private static final int GRID_LINE_PAINT_MODE = 1;
    private static final int SELECT_DAY_PAINT_MODE = 2;
    private static final int DAY_LABELS_PAINT_MODE = 3;
    private static final int HOUR_LABELS_PAINT_MODE = 4;

    // stroke widths scaled by pixel density
    private int strokeWidthNormal = covertPx(1);
    /**
     * These are computed in field initializers, which run after the super constructor, so
     * getContext() is already available to covertPx.
     */
    private int strokeWidthThick = covertPx(2);

    // store present view mode
    private String mode;
    /**
     * One of "inactive_mode", "infinite_mode", "on_edit_mode", "on_schedule_mode" or
     * "for_today_mode"; the draw methods compare it only against the last three.
     */
    public String getMode() {
        return mode;
    }

    private void initView() {
        rect = new Rect(0, 0, 0, 0);
        paint = new Paint();
        // Mode starts inactive until a public mode setter is called.
        mode = "inactive_mode";
        initGridData();
        initScheduleHelper();
    }

    private void initGridData() {
        grid = new boolean[NUMBER_OF_DAYS][NUMBER_OF_INTERVAL];
        for (int x = 0; x < NUMBER_OF_DAYS; x++) {
            for (int y = 0; y < NUMBER_OF_INTERVAL; y++) {
                grid[x][y] = false;
            }
        }
    }

    private ScheduleHelper scheduleHelper;
    private void initScheduleHelper() {
        // The helper gets the grid array that initGridData has just built, so it must be created
        // after that call.
        scheduleHelper = new ScheduleHelper(grid);
        scheduleHelper.setGridDataWithConfigs();
    }

    private OnScheduleChangedListener onScheduleChangedListener;
    public void setOnScheduleChangedListener(OnScheduleChangedListener listener) {
        onScheduleChangedListener = listener;
    }

    // constructor
    public ScheduleView(Context context) {
        super(context);
        initView();
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    // DRAWING PART --------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("TAG","onDraw()");

        super.onDraw(canvas);
        // The draw order matters: cells first, then the today column over them, then grid lines
        // and the selection border on top, then the labels outside the grid.
        initGridParameter(canvas);
        drawGridUnits(canvas);
        drawTodayBlocking(canvas);
        drawGridLines(canvas);
        drawSelectDay(canvas);
        drawDayLabels(canvas);
        drawHourLabels(canvas);
    }

    private void initGridParameter(Canvas canvas) {
        // Example: a 1000 by 800 canvas gives width 800 and height 680, so grid_w 114 and grid_h
        // 56; height then becomes 672, init_x is 142 and init_y is 84, leaving margins for the
        // labels.
        width = (int) (canvas.getWidth() * 0.80);
        height = (int) (canvas.getHeight() * 0.85);
        grid_w = width / NUMBER_OF_DAYS;
        grid_h = height / NUMBER_OF_INTERVAL;
        height = grid_h * NUMBER_OF_INTERVAL;
        init_x = (int) (grid_w * 1.25);
        init_y = (int) (grid_h * 1.5);
        // Today is refreshed on every draw, so the highlighted day follows the date while the view
        // stays on screen.
        setToday();
    }

    /**
     * getCurrentDayOfWeek gives Sunday as 0; shifting by six days (mod 7) makes Monday 0 and
     * Sunday 6, matching dayLabels.
     */
    private void setToday() {
        int today = getCurrentDayOfWeek();
        scheduleHelper.setToday((today + 6) % 7);
    }

    // draw grids and grid-unit-lines
    private void drawGridLines(Canvas canvas) {
        setPaint(GRID_LINE_PAINT_MODE);

        // draw vertical lines
        drawGridColumnLines(canvas);

        //draw horizontal lines
        drawGridRowLines(canvas);
    }

    private void drawGridColumnLines(Canvas canvas) {
        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            // Each day column is stroked as its own rectangle, which draws the vertical lines and
            // the top and bottom borders.
            rect.set(
                    init_x + grid_w * i,
                    init_y,
                    init_x + grid_w * (i + 1),
                    init_y + height);
            canvas.drawRect(rect, paint);
        }
    }

    private void drawGridRowLines(Canvas canvas) {
        for (int i = 0; i < NUMBER_OF_INTERVAL; i++) {
            // Only the line under each row is drawn; the top border comes from the column
            // rectangles.
            canvas.drawLine(
                    init_x,
                    init_y + grid_h * (i + 1),
                    init_x + width,
                    init_y + grid_h * (i + 1),
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not schedulable also makes the view decline the rest of the
        // gesture.
        if (!scheduleHelper.isSheduleable())
            return false;

        int x = getPosX(event.getX());
        int y = getPosY(event.getY());

        // Touches outside the seven by twelve cells go to View's default handling and do not
        // change the schedule.
        if (!isWithinGrid(x, y))
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press selects a cell and records its row as the anchor for later drag steps.
                startY = y;
                scheduleHelper.selectDayAndInterval(x, y);
                invokeScheduleChangedListener();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag is passed as a row count relative to the anchor; for example, moving
                // from row 3 to row 5 passes 2. The anchor only moves when the helper accepts the
                // change, so a rejected step is measured again from the old row.
                if (scheduleHelper.updateInterval(y - startY)) {
                    startY = y;
                    invokeScheduleChangedListener();
                    // The schedule is read back as a query string and applied again to the helper
                    // before the redraw.
                    String schedule = scheduleHelper.getScheduleCgiQuery();
                    scheduleHelper.setSchedule(schedule);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void invokeScheduleChangedListener() {
        // Nothing is reported when no listener has been set; otherwise it gets this view and the
        // current query string.
        if (onScheduleChangedListener != null) {
            String skd = scheduleHelper.getScheduleCgiQuery();
            Log.d("schedule changed", "skd: " + skd);
            onScheduleChangedListener.onScheduleChanged(this, skd);
        }
    }

    private void togglePos(int x, int y) {
        grid[x][y] = !grid[x][y];
    }

    private int getPosY(float y) {
        // Truncates the pixel offset to a row index; with init_y 84 and grid_h 56, a touch at y
        // 200 gives (200 - 84) / 56 = 2.07, which is row 2.
        return (int) ((y - init_y) / grid_h);
    }

    private int getPosX(float x) {
        // Same mapping for columns; with init_x 142 and grid_w 114, x 494 gives 3.08, which is
        // column 3 (Thursday).
        return (int) ((x - init_x) / grid_w);
    }

    // draw grid units with different colors on different status of the scheduler
    private void drawGridUnitInRed(int x, int y, Canvas canvas) {
        // Set cells are solid red while the helper is active, and half-transparent red otherwise.
        if (scheduleHelper.isActive())
            drawGirdUnitInColor(x, y, Color.parseColor(ASKEY_RED), canvas);
        else
            drawGirdUnitInColor(x, y, Color.parseColor(ASKEY_TRANS_RED), canvas);
    }

    // draw grid units in white
    private void drawGridUnitInWhite(int x, int y, Canvas canvas) {
        drawGirdUnitInColor(x, y, Color.WHITE, canvas);
    }

    private void drawGirdUnitInColor(int x, int y, int color, Canvas canvas) {
        // The fill is also stroked at normal width, so neighbouring cells touch without gaps
        // before the grid lines are drawn over them.
        setPaint(GRID_UNIT_IN_COLOR_PAINT_MODE, color);
        int left = init_x + x * grid_w;
        int top = init_y + y * grid_h;
        int right = left + grid_w;
        int bottom = top + grid_h;
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, paint);
    }

    // draw day labels
    private void drawDayLabels(Canvas canvas) {
        setPaint(DAY_LABELS_PAINT_MODE);
        // With init_x 142 the first label sits at x 198, close to the centre of column 0 at 199;
        // the paint is centre-aligned, so each label is centred on its column.
        int dayLabels_x = (int) (init_x * 1.4);
        int dayLabels_y = (int) (init_y * 0.8);
        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            // This must come after setPaint, which sets the style to FILL; in schedule mode the
            // selected day is drawn filled and stroked so it looks bolder.
            if ((i == scheduleHelper.getDaySelected()) && mode.equals("on_schedule_mode"))
                paint.setStyle(Style.FILL_AND_STROKE);
            else
                paint.setStyle(Style.FILL);
            if (i == scheduleHelper.getToday()) {
                // Today's label is red; all other labels are dark gray.
                paint.setColor(Color.parseColor(ASKEY_RED));
            }
            else {
                paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
            }
            canvas.drawText(dayLabels[i], dayLabels_x + grid_w * i, dayLabels_y, paint);
        }
    }

    // draw time labels
    private void drawHourLabels(Canvas canvas) {
        setPaint(HOUR_LABELS_PAINT_MODE);
        int timeLabels_x = (int) (init_x * 0.5);
        int timeLabels_y = (int) (init_y * 1.2);
        // The loop runs to NUMBER_OF_INTERVAL inclusive, giving 13 labels, one per row boundary;
        // with grid_h 56 and init_y 84 the first baseline is at y 100, just below the top border
        // at 84.
        for (int i = 0; i <= NUMBER_OF_INTERVAL; i++) {
            canvas.drawText(timeLabels[i], timeLabels_x, grid_h * i + timeLabels_y, paint);
        }
    }

    // draw active grid units with red color according to its status at grid[][]
    private void drawGridUnits(Canvas canvas) {
        for (int x = 0; x < NUMBER_OF_DAYS; x++) {
            for (int y = 0; y < NUMBER_OF_INTERVAL; y++) {
                // Every cell is painted, clear ones white, which covers what the previous frame
                // drew.
                if (grid[x][y]) {
                    drawGridUnitInRed(x, y, canvas);
                } else {
                    drawGridUnitInWhite(x, y, canvas);
                }
            }
        }
    }

    // indicate today column
    private void drawTodayBlocking(Canvas canvas) {
        // In today mode the whole column for today is painted red over the cells, whatever the
        // grid holds.
        if (mode.equals("for_today_mode")) {
            int today = scheduleHelper.getToday();
            for (int i = 0; i < NUMBER_OF_INTERVAL; i++) {
                drawGirdUnitInColor(today, i, Color.parseColor(ASKEY_RED), canvas);
            }
        }
    }

    // to set thick border around selected day column
    private void drawSelectDay(Canvas canvas) {
        // The thick border appears only in edit mode and only when the helper reports a selected
        // day.
        if ((scheduleHelper.getDaySelected() != ScheduleHelper.NOT_DAY) && mode.equals("on_edit_mode")) {
            setPaint(SELECT_DAY_PAINT_MODE);
            rect.set(
                    init_x + grid_w * scheduleHelper.getDaySelected(),
                    init_y,
                    init_x + grid_w * (scheduleHelper.getDaySelected() + 1),
                    init_y + height);
            canvas.drawRect(rect, paint);
        }
    }

    // convert dp to px
    private int covertPx(int value) {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // A density of -1 marks missing display metrics and leaves the value unscaled.
        final int px_density = (metrics != null) ? metrics.densityDpi : -1;

        if (px_density > 0) {
            // Scales against the 160 dpi baseline with integer maths; for example, 2 at 480 dpi
            // gives 2 * 480 / 160 = 6 pixels.
            return value * px_density / DisplayMetrics.DENSITY_DEFAULT;
        }
        return value;
    }

    private void setPaint(int type) {
        // The colour argument is used only by GRID_UNIT_IN_COLOR_PAINT_MODE, so 0 is passed here.
        setPaint(type, 0);
    }

    private void setPaint(int type, int color) {
        // Each case sets only some properties, so the others carry over from the previous call;
        // for instance, hour labels keep the stroke width set for the day labels.
        switch (type) {
            case GRID_UNIT_IN_COLOR_PAINT_MODE:
                paint.setStyle(Style.FILL_AND_STROKE);
                paint.setStrokeWidth(strokeWidthNormal);
                paint.setAntiAlias(true);
                paint.setColor(color);
                break;
            case GRID_LINE_PAINT_MODE:
                paint.setColor(Color.parseColor(ASKEY_GRAY_LIGHT));
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(strokeWidthNormal);
                break;
            case SELECT_DAY_PAINT_MODE:
                paint.setColor(Color.parseColor(ASKEY_GRAY_LIGHT));
                paint.setStyle(Style.STROKE);
                // The selection border is four times the thick width, in pixels scaled by density.
                paint.setStrokeWidth(strokeWidthThick * 2);
                break;
            case DAY_LABELS_PAINT_MODE:
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(strokeWidthNormal);
                paint.setTextSize(covertPx(15));
                paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
                paint.setTextAlign(Align.CENTER);
                break;
            case HOUR_LABELS_PAINT_MODE:
                paint.setStyle(Style.FILL);
                paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
                paint.setTextSize(covertPx(12));
                paint.setTextAlign(Align.CENTER);
                break;
        }
    }

    void setScheduleable(boolean scheduleable) {
        // Package-level access to the helper's schedulable flag, which onTouchEvent checks before
        // handling any touch.
        this. scheduleHelper.setScheduleable(scheduleable);
    }

    boolean isSheduleable() {
        return this. scheduleHelper.isSheduleable();
    }

    // ----------------- Public interfaces ------------------------------------------------------//

    public void setIndefiniteMode() {
        // Every mode setter follows the same order: update the helper flags and schedule, store
        // the mode, request a redraw, then report the schedule string.
        scheduleHelper.setActive(true);
        scheduleHelper.setScheduleable(false);
        scheduleHelper.setIndefiniteSchedule();
        mode = "infinite_mode";
        invalidate();
        invokeScheduleChangedListener();
    }

    public void setOnEditMode(boolean active) {
        scheduleHelper.setActive(active);
        scheduleHelper.setScheduleable(true);
        mode = "on_edit_mode";
        // Entering edit mode selects today's column, converted to the Monday-first index, and the
        // last interval, index 11.
        scheduleHelper.selectDayAndInterval((getCurrentDayOfWeek() + 6) % 7, NUMBER_OF_INTERVAL - 1);
        invalidate();
        invokeScheduleChangedListener();
    }

    public void setOnScheduleMode() {
        scheduleHelper.setActive(true);
        scheduleHelper.setScheduleable(false);
        mode = "on_schedule_mode";
        invalidate();
        invokeScheduleChangedListener();
    }

    public void setTodayMode() {
        // Today mode is inactive, so set cells are drawn half-transparent, while drawTodayBlocking
        // paints today's column solid red.
        scheduleHelper.setActive(false);
        scheduleHelper.setScheduleable(false);
        scheduleHelper.setTodaySchedule();
        mode = "for_today_mode";
        invalidate();
        invokeScheduleChangedListener();
    }

    public void setInactiveMode() {
        scheduleHelper.setActive(false);
        scheduleHelper.setScheduleable(false);
        mode = "inactive_mode";
        invalidate();
        invokeScheduleChangedListener();
    }

    public void setSchedule(String skd) {
        // The string is handed to the helper; the grid is redrawn and the listener is notified
        // with the helper's resulting query string.
        scheduleHelper.setSchedule(skd);
        invalidate();
        invokeScheduleChangedListener();
    }

    public String getSchedule() {
        return scheduleHelper.getScheduleCgiQuery();
    }

    // ------------------------------------------------------------------------------------------//

    // get current day of week and chang return format from Calendar.XXX to 0~6
    private int getCurrentDayOfWeek() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so subtracting one gives Sunday 0
        // through Saturday 6.
        return (cal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    // clear the whole grid and trigger re-draw
    public void clearAllSchedule() {
        scheduleHelper.clearGrid();
        invalidate();
        invokeScheduleChangedListener();
    }

    // clear the selected part of the grid and trigger re-draw
    public void clearSelectedSchedule() {
        scheduleHelper.clearSelectedGridPart();
        invalidate();
        invokeScheduleChangedListener();
    }

    private boolean isWithinGrid(int x, int y) {
        // Valid cells have days 0 to 6 and intervals 0 to 11, the bounds of the grid array.
        if (x < 0 || x >= NUMBER_OF_DAYS)
            return false;

        if (y < 0 || y >= NUMBER_OF_INTERVAL)
            return false;

        return true;
    }

    public interface OnScheduleChangedListener {
        public void onScheduleChanged(View view, String skd);
    }
}
