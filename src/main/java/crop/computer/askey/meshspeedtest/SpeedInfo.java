/*
 * Holds one speed sample (its direction, progress, speed and unit) and builds it from one of two
 * sources: a tagged iperf report line, or one polled device response made of a counter and JSON.
 * toString renders the sample as JSON.
 */
package crop.computer.askey.meshspeedtest;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedInfo {

    public int progress; // 0 ~ 100
    public float speed;
    public String speedUnit;
    /**
     * For device lines, 0 is download and 1 is upload. For internet samples it holds the device's
     * status value.
     */
    public int type;

    public SpeedInfo(int type, int progress, float speed, String speedUnit) {
        this.type = type;
        this.progress = progress;
        this.speed = speed;
        this.speedUnit = speedUnit;
    }

    public static SpeedInfo parseDeviceSpeed(String raw) {
        // header type, 0:DL 1:UL
        int type = raw.contains("[DL]:") ? 0 :
                1;
        // Both tags are five characters long, so this leaves only the iperf report.
        raw = raw.substring(5); // remove header tag
        String[] speedInfos = getSpeedInfos(raw);

        int progress;

        if (type == 0)
            progress = getDeviceTestingProgress(speedInfos[1], 0);
        else
            progress = getDeviceTestingProgress(speedInfos[1], 50);

        // For a line such as "[  3]  0.0- 1.0 sec  11.2 MBytes  94.0 Mbits/sec", the collapsed
        // tokens are "[3]", "0.0-1.0", "sec", "11.2", "MBytes", "94.0" and "Mbits/sec". So index 1
        // is the interval, index 5 the speed and index 6 the unit.
        float speed = Float.parseFloat(speedInfos[5]);
        String speedUnit = speedInfos[6];

        return new SpeedInfo(type, progress, speed, speedUnit);
    }


    /**
     * Maps the interval's end time onto 50 points: "0.0-1.0" gives 5, plus 50 for upload. Times
     * past 10 s are capped, so download tops out at 50 and upload at 100.
     */
    private static int getDeviceTestingProgress(String textWithTestingTime, int offset) {
        float testingTime = Float.parseFloat(textWithTestingTime.split("-")[1]);
        int testingTimeMax = 10;
        int progressMaxForSpeedState = 50;
        int progress = (int) ((testingTime / (float) testingTimeMax) * progressMaxForSpeedState) + offset;
        if (progress > (progressMaxForSpeedState + offset)) {
            progress = progressMaxForSpeedState + offset;
        }
        return progress;
    }

    private static String[] getSpeedInfos(String raw) {

        // collapse "- " to "-" and "[  " to "[" before splitting on whitespace
        String substring = raw.replace("- ", "-");
        substring = substring.replace("[  ", "[");
        return substring.split("\\s+");
    }

    @Override
    public String toString() {
        // put rejects a NaN or infinite speed, and that case ends here as an empty string.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("progress", progress);
            jsonObject.put("speed", speed);
            jsonObject.put("unit", speedUnit);
            jsonObject.put("type", type);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static SpeedInfo parseForInternetSpeedTest(String testData) {
        // format is "[nnn] {json}", where the json holds a "speedTestData" object
        // testTime will be like "  80" for 80 time units
        String testTime = testData.substring(0, 5).replaceAll("[^\\.0123456789]", "");
        int time;
        if (testTime.length() == 0) {
            time = 0;
        } else {
            time = Integer.parseInt(testTime);
        }
        //获得JSONObject数据
        String jsonData = testData.substring(6);

        try {
            JSONObject jb = new JSONObject(jsonData);
            JSONObject inner = jb.getJSONObject("speedTestData");
            // A missing field or bad JSON falls to the catch and gives a zero download sample, as
            // does the "Can't get best server" error.
            int type = inner.getInt("status");
            float speed = (type <= 1 ? (float) inner.getDouble("downloadTemp") :
                    (float) inner.getDouble("uploadTemp"));

            String serverErrorStr = inner.getString("error");
            if (serverErrorStr.equals("Can't get best server")) {
                return new SpeedInfo(0, 0, 0, "Mbps");
            } else {
                return new SpeedInfo(type, time, speed, "Mbps");
            }
        } catch (JSONException e) {
            return new SpeedInfo(0, 0, 0, "Mbps");
        }
    }
}
