/*
 * Keeps a weekly sleep schedule as seven per-day interval configs over twelve two-hour slots, and
 * mirrors them into a caller-supplied boolean grid indexed by day, then slot. A schedule string of
 * 21 semicolon-separated fields (enable flag, start hour and end hour for each day) is parsed into
 * the configs, which are then painted into the grid. Edits go the other way: selectDayAndInterval
 * picks a day and slot, then updateInterval moves the selected start or end by one slot and
 * repaints that day's row. getScheduleCgiQuery turns the configs back into hours separated by
 * percent-encoded semicolons.
 */
package crop.computer.askey.scheduleview;

import android.util.Log;

import java.util.Locale;

/**
 * Note
 * 就地休眠表的排程內容，由24小時共12個時段的顯示狀態，轉換成排程字串。
 *
 * @summary 處理休眠排程與UI的呈現狀態
 */

public class ScheduleHelper {
    private static final String LOG_TAG = "ScheduleHelper";
    /**
     * Seven days per week and twelve two-hour slots per day; slot k covers hours 2k up to 2k+2.
     */
    private static final int NUMBER_OF_DAYS = 7;
    private static final int NUMBER_OF_INTERVAL = 12;
    /**
     * Marker for no selected day; the public move methods and updateInterval return early on it,
     * and clearing any day row resets the selection to it.
     */
    static final int NOT_DAY = -1;
    /**
     * Three fields per day. Here the first five days sleep from hour 8 to 18 and the last two are
     * disabled, the same values getDefaultIntervalPairs builds.
     */
    private static final String DEFAULT_SKD = "1;8;18;1;8;18;1;8;18;"
            + "1;8;18;1;8;18;0;8;18;"
            + "0;8;18";
    /**
     * Every day enabled from hour 0 to 24, which parses to slots 0 through 11.
     */
    private static final String INDEFINITE_SKD = "1;0;24;1;0;24;1;0;24;"
            + "1;0;24;1;0;24;1;0;24;"
            + "1;0;24";
    /**
     * Same full-day range but every day disabled, so applying it clears every grid row.
     */
    private static final String TODAY_SKD = "0;0;24;0;0;24;0;0;24;"
            + "0;0;24;0;0;24;0;0;24;"
            + "0;0;24";
    /**
     * Used only when serializing: %3B is the percent-encoded semicolon. I_DIV below is the plain
     * separator used when parsing.
     */
    private static String O_DIV = "%3B";
    private static String I_DIV = ";";

    /**
     * Note 單日休眠時段的配置。
     * 紀錄一天中的休眠起始與終點時段，以及目前選取的是起始或終點。
     */
    private static class IntervalConfig {

        /**
         * Note 是否設定每日的休眠時段。
         */
        private boolean enable;
        /**
         * Note 起始時段，slot index。
         */
        private int sInterval;
        /**
         * Note 終點(包含)時段，slot index。
         */
        private int eInterval;
        /**
         * Note 是否選取為起始條件。
         */
        private boolean isStart;
        /**
         * Note 是否選取為結束條件。
         */
        private boolean isEnd;

        /**
         * Note 取得是否啟動預設配置。
         * <p>false表示停用。<p/>
         */
        boolean isEnable() {
            return enable;
        }

        /**
         * Note 是否啟動設定。
         * <p>enable為true表示單日的休眠時段設定。反之表是整天無休眠配置。<p/>
         *
         * @param enable true :那天有休眠時段。
         */
        void setEnable(boolean enable) {
            this.enable = enable;
        }

        /**
         * Note
         * 初始化配置，從08:00~18:00休眠。
         */
        IntervalConfig() {
            // Slot 4 starts at hour 8 and slot 8 ends at hour 18 once toString doubles them.
            this(4, 8);
        }

        /**
         * Note 無可視化排程物件的初始化配置。
         * 其isStart與isEnd為預設false。
         *
         * @param from 起始時段，轉換成slot index。
         * @param to   終點時段，轉換成slot index。
         */
        IntervalConfig(int from, int to) {
            this(true, from, to, false, false);
        }

        /**
         * Note 預設建構子。
         *
         * @param enable   是否休眠配置。
         * @param from     起始時段，轉換成slot index。
         * @param to       終點時段，轉換成slot index。
         * @param isStart  是否選取為起始。
         * @param isEnd    是否選取為結束。
         */
        IntervalConfig(boolean enable, int from, int to, boolean isStart,
                       boolean isEnd) {
            this.enable = enable;
            sInterval = from;
            eInterval = to;
            this.isStart = isStart;
            this.isEnd = isEnd;
        }

        /**
         * Note 設定休眠起始時段狀態為選取，結束時段清除狀態。
         */
        void setStartSelected() {
            setStartEndSelected(true, false);
        }

        /**
         * Note 設定休眠結束時段狀態為選取，起始時段清除狀態。
         */
        void setEndSelected() {
            setStartEndSelected(false, true);
        }

        /**
         * Note 清除選取狀態。
         */
        void clearSelected() {
            setStartEndSelected(false, false);
        }

        /**
         * Note 設定起始和結束的選取狀態。
         *
         * @param selectStart 設為休眠起始為true。
         * @param selectEnd   設為休眠結束為true。
         */
        void setStartEndSelected(boolean selectStart, boolean selectEnd) {
            isStart = selectStart;
            isEnd = selectEnd;
        }

        /**
         * Note 是否選取為起始狀態。
         * @return 休眠起始為true。
         */
        boolean isStartSelected() {
            return isStart;
        }

        /**
         * Note 是否選取為終點狀態。
         * @return 休眠結束為true。
         */
        boolean isEndSelected() {
            return isEnd;
        }

        /**
         * Note
         * 起始時段往下移動一格。
         * 若移動後起始點與終點相交，則起點與終點互換，選取狀態也一併互換。
         */
        void moveStartDown() {
            // Start may step down only while it is below end. When it reaches end, the selection
            // passes to the end: s=7, e=8 becomes s=e=8 with end selected, so further down moves
            // extend the end instead.
            if (!isStartSelected())
                return;

            if (startCanDown()) {
                startDown();
            }

            // Also runs when no step was taken, so on a one-slot interval a down move on the start
            // just hands the selection to the end.
            if(isStartAndEndOverlaid()){
                convertStartAndEnd();
            }
        }

        /**
         * Note 確認起始時段是否與結束時段在同一格。
         * @return 起始與終點在同一格為true。
         */
        private boolean isStartAndEndOverlaid() {
            return eInterval == sInterval;
        }

        /**
         * Note 判斷起始時段是否可以往下移動。
         * @return 可往下為true。
         */
        private boolean startCanDown() {
            // The sInterval < eInterval test stops start at end, so a start move never empties the
            // interval.
            return sInterval < NUMBER_OF_INTERVAL && sInterval < eInterval;
        }

        /**
         * Note 起始時段往下移動一格。
         */
        private void startDown() {
            sInterval++;
        }

        /**
         * Note
         * 起始時段往上移動一格。
         */
        void moveStartUp() {
            if (!isStartSelected())
                return;

            // Moving start up only widens the range, so no overlap check is needed here.
            if(startCanUp()) {
                startUp();
            }
        }

        /**
         * Note 判斷起始時段是否可以往上移動。
         * @return 不在第一格為true。
         */
        private boolean startCanUp() {
            return sInterval > 0;
        }

        /**
         * Note 起始時段往上一格。
         */
        private void startUp() {
            sInterval--;
        }

        /**
         * Note 移動結束時段往下一格。
         */
        void moveEndDown() {
            if(!isEndSelected())
                return;

            if(endCanDown()){
                endDown();
            }
        }

        private boolean endCanDown(){
            // The last slot is 11, so the end stops there.
            return eInterval < NUMBER_OF_INTERVAL - 1;
        }

        private void endDown(){
            eInterval++;
        }

        /**
         * Note
         * 結束點往上移動一格。
         * 若移動後與起始點相交，則起點與終點互換，選取狀態也一併互換。
         */
        void moveEndUp() {
            // End stops at start. Once they meet, the selection passes to the start: s=4, e=5
            // becomes s=e=4 with start selected, so further up moves extend the start.
            if(!isEndSelected())
                return;

            if(endCanUp()){
                endUp();
            }

            if(isStartAndEndOverlaid()){
                convertStartAndEnd();
            }
        }

        /**
         * Start and end are equal whenever this runs, so the swap changes no slot; the visible
         * effect is flipping which endpoint is selected. Callers reach here with exactly one flag
         * set, so toggling both moves the selection to the other endpoint.
         */
        private void convertStartAndEnd() {
            swapStartAndEnd();
            isEnd ^= true;
            isStart ^= true;
        }

        private void swapStartAndEnd() {
            int tmp = eInterval;
            eInterval = sInterval;
            sInterval = tmp;
        }

        private boolean endCanUp(){
            return eInterval > sInterval;
        }

        private void endUp(){
            eInterval--;
        }

        boolean atStartInterval(int position) {
            return position == sInterval;
        }

        boolean atEndInterval(int position) {
            return position == eInterval;
        }

        /**
         * False when a parsed end hour falls before the start slot; updateGridDataWithConfig then
         * leaves that row untouched.
         */
        boolean isStartEndValid() {
            return sInterval <= eInterval;
        }

        /**
         * Both ends are inclusive: s=4 and e=8 cover five slots.
         */
        boolean withinInterval(int position) {
            return position >= sInterval && position <= eInterval;
        }

        @Override
        public String toString() {
            // Converts slots back to hours with an exclusive end: s=4, e=8 on an enabled day gives
            // 1%3B8%3B18%3B. Every field, including the last, is followed by O_DIV, and
            // getScheduleCgiQuery trims the final one.
            return String
                    .format(Locale.US
                            , "%d%s%d%s%d%s"
                            , enable ? 1 : 0
                            , O_DIV
                            , sInterval * 2
                            , O_DIV
                            , (eInterval + 1) * 2
                            , O_DIV
                    );
        }

        boolean isMoveDown(int offset) {
            return offset > 0;
        }

        /**
         * Rejects only zero. Any nonzero offset counts as exactly one step, with its direction
         * taken from isMoveDown.
         */
        boolean isValidMove(int offset) {
            return offset >= 1 || offset <= -1;
        }

    }

    /******************************************************
     * ScheduleHelper Class Start
     ******************************************************/

    private String schedule;
    /**
     * Flag stored for callers; nothing in this class reads it.
     */
    private boolean isSheduleable;
    /**
     * Day-by-slot grid shared with the caller; this class writes its rows and never reads them
     * back.
     */
    private final boolean[][] grid;
    /**
     * One config per day, indexes 0 to 6. getScheduleCgiQuery serializes from these rather than
     * from the schedule string.
     */
    private final IntervalConfig[] configs;
    private int daySelected;
    private int today;
    private boolean isActive;

    /**
     * schedule starts as DEFAULT_SKD but is not parsed here. configs get the same values from
     * getDefaultIntervalPairs, and the grid is not painted until setGridDataWithConfigs or
     * setSchedule runs.
     */
    ScheduleHelper(boolean[][] grid) {

        this.grid = grid;
        schedule = DEFAULT_SKD;
        configs = getDefaultIntervalPairs();
        daySelected = NOT_DAY;
        isSheduleable = true;
    }

    void setScheduleable(boolean scheduleable) {
        isSheduleable = scheduleable;
    }

    boolean isSheduleable() {
        return isSheduleable;
    }

    int getDaySelected() {
        return daySelected;
    }

    private IntervalConfig[] getDefaultIntervalPairs() {
        IntervalConfig[] defaultConfigs = new IntervalConfig[NUMBER_OF_DAYS];
        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            defaultConfigs[i] = new IntervalConfig();
            // Days 5 and 6 are disabled, matching the zero flags in DEFAULT_SKD.
            if (i == 5 || i == 6) {
                defaultConfigs[i].setEnable(false);
            }
        }
        return defaultConfigs;
    }

    public void setToday(int day) {
        this.today = day;
    }

    public int getToday() {
        return today;
    }

    void selectDay(int day) {
        // Out-of-range days fall back to NOT_DAY instead of throwing.
        if (day < 0 || day >= NUMBER_OF_DAYS) {
            daySelected = NOT_DAY;
        } else {
            daySelected = day;
        }
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * A disabled day is re-enabled as a one-slot interval at the tapped position. Selection is set
     * after repainting. End is tested first, so a one-slot interval selects its end. A tap
     * elsewhere clears the selection, after which updateInterval does nothing.
     */
    private void selectInterval(int position) {
        IntervalConfig intervalConfig = configs[daySelected];
        if (!intervalConfig.isEnable()) {
            intervalConfig.setEnable(true);
            intervalConfig.eInterval = position;
            intervalConfig.sInterval = position;
        }

        updateGridDataWithConfig();
        if (intervalConfig.atEndInterval(position)) {
            intervalConfig.setEndSelected();
        } else if (intervalConfig.atStartInterval(position)) {
            intervalConfig.setStartSelected();
        } else {
            intervalConfig.clearSelected();
        }
    }

    /**
     * The day must be set first, because selectInterval reads configs through daySelected.
     */
    void selectDayAndInterval(int daySelected, int intervalSelected) {
        selectDay(daySelected);
        selectInterval(intervalSelected);
    }

    /**
     * These public moves do not repaint the grid, unlike updateInterval, so callers need
     * setGridDataWithConfigs afterwards to see the change.
     */
    public void moveStartDown() {
        if (daySelected == NOT_DAY)
            return;
        configs[daySelected].moveStartDown();
    }

    public void moveStartUp() {
        if (daySelected == NOT_DAY)
            return;
        configs[daySelected].moveStartUp();
    }

    public void moveEndDown() {
        if (daySelected == NOT_DAY)
            return;
        configs[daySelected].moveEndDown();
    }

    public void moveEndUp() {
        if (daySelected == NOT_DAY)
            return;
        configs[daySelected].moveEndUp();
    }

    void setGridDataWithConfigs() {
        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            updateGridDataWithConfig(i);
        }
    }

    private void updateGridDataWithConfig() {
        updateGridDataWithConfig(daySelected);
    }

    /**
     * A disabled day clears its whole row; an enabled day marks exactly the slots from start to
     * end inclusive. An inverted range leaves the row as it was.
     */
    private void updateGridDataWithConfig(int day) {
        IntervalConfig intervalConfig = configs[day];
        if (!intervalConfig.isStartEndValid())
            return;

        for (int i = 0; i < NUMBER_OF_INTERVAL; i++) {
            if (intervalConfig.isEnable()) {
                grid[day][i] = intervalConfig.withinInterval(i);
            } else {
                grid[day][i] = false;
            }
        }
    }

    /**
     * Returns true whenever an endpoint is selected, even if it sat at its limit and did not move.
     * Returns false when no day is selected, the offset is zero or neither endpoint is selected.
     */
    boolean updateInterval(int offset) {
        if (daySelected == NOT_DAY)
            return false;

        IntervalConfig intervalConfig = configs[daySelected];
        if (!intervalConfig.isValidMove(offset))
            return false;

        if (intervalConfig.isEndSelected()) {
            Log.d("TAG", "End Selected");
            if (intervalConfig.isMoveDown(offset)) {
                Log.d("TAG", "End Move Down()");
                intervalConfig.moveEndDown();
            } else {
                Log.d("TAG", "End Move Up()");
                intervalConfig.moveEndUp();
            }
            updateGridDataWithConfig();
            return true;
        }

        if (intervalConfig.isStartSelected()) {
            Log.d("TAG", "Start Selected");
            if (intervalConfig.isMoveDown(offset)) {
                Log.d("TAG", "Start Move Down()");
                intervalConfig.moveStartDown();
            } else {
                Log.d("TAG", "Start Move Up()");
                intervalConfig.moveStartUp();
            }
            updateGridDataWithConfig();
            return true;
        }
        return false;
    }

    String getScheduleCgiQuery() {
        StringBuilder sb = new StringBuilder();
        for (IntervalConfig config : configs) {
            sb.append(config.toString());
        }

        // Seven days give 21 fields, and the trailing separator after the last one is cut off.
        String skdStr = sb.toString();
        return skdStr.substring(0, skdStr.length() - O_DIV.length());
    }

    void setSchedule(String skd) {
        // The string is kept, but later moves change only configs, not this field.
        schedule = skd;
        updateGridDateWithSchedule();
    }

    void setIndefiniteSchedule() {
        setSchedule(INDEFINITE_SKD);
    }

    void setTodaySchedule() {
        setSchedule(TODAY_SKD);
    }

    public void updateGridDateWithSchedule() {
        // Null, empty or wrongly sized strings are ignored, leaving configs and grid as they were.
        // A non-numeric hour makes Integer.parseInt throw NumberFormatException after the earlier
        // days were already updated.
        if (schedule == null || schedule.length() < 1) {
            return;
        }
        String[] fields = schedule.split(I_DIV);
        if (fields.length != NUMBER_OF_DAYS * 3) {
            return;
        }
        setConfigsWithSchedule(fields);
        setGridDataWithConfigs();
    }

    private void setConfigsWithSchedule(String[] fields) {

        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            updateIntervalConfig(configs[i], fields, i);
        }
    }

    private void updateIntervalConfig(IntervalConfig intervalConfig, String[] fields, int day) {
        int base = day * 3;
        // Only the exact text 1 enables a day; any other value disables it.
        boolean enable = fields[base].equals("1");
        int sInterval = getStart(fields[base + 1]);
        int eInterval = getEnd(fields[base + 2]);

        intervalConfig.setEnable(enable);
        intervalConfig.sInterval = sInterval;
        intervalConfig.eInterval = eInterval;
    }

    private int getStart(String hourText) {
        // The start hour rounds down to its slot: 8 gives slot 4, and 9 also gives 4.
        int hour = Integer.parseInt(hourText);
        return hour / 2;
    }

    private int getEnd(String hourText) {
        // The end hour is exclusive, so an even hour ends in the slot before it: 18 gives 8 and 24
        // gives 11. An odd hour such as 19 stays in slot 9, which contains it.
        int hour = Integer.parseInt(hourText);
        if (hour % 2 == 0) {
            return hour / 2 - 1;
        }
        return hour / 2;
    }

    void clearGrid() {
        // Also disables every config and leaves no day selected.
        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            clearGridByDay(i);
        }
    }

    void clearSelectedGridPart() {
        // Does nothing when no day is selected, since clearGridByDay ignores NOT_DAY.
        clearGridByDay(daySelected);
    }

    void clearDisableGirdPart() {
        for (int i = 0; i < NUMBER_OF_DAYS; i++) {
            // Clearing any disabled day also drops the current selection.
            if (!configs[i].isEnable()) {
                clearGridByDay(i);
            }
        }
    }

    private void clearGridByDay(int day) {
        // Out-of-range days, NOT_DAY included, are ignored.
        if (day < 0 || day > 6)
            return;
        for (int j = 0; j < NUMBER_OF_INTERVAL; j++) {
            grid[day][j] = false;
        }
        configs[day].setEnable(false);
        // The reset happens on every call, even when clearing a day other than the selected one.
        daySelected = NOT_DAY;
    }
}
