/*
 * Keeps one process-wide instance that remembers where the iperf binary lives. init searches PATH,
 * getTokenList swaps that location into command lines, and isSpeedInfo lets through only lines
 * shaped like speed reports. init has to run before getTokenList, or commands keep the bare name.
 */
package crop.computer.askey.iperf;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the iperf client and turns Iperf's command strings into process arguments.
 */
public class IperfHelper {

    private static final String IPERF = "iperf";

    /**
     * An interval report such as "[  1] 0.0000-1.0000 sec  2.11 GBytes  18.1 Gbits/sec", or the
     * older "[  3]  0.0- 1.0 sec  11.2 MBytes  94.0 Mbits/sec", in the token layout
     * SpeedInfo.parseDeviceSpeed reads. The closing summary has the same form and is kept too.
     */
    private static final Pattern SPEED_INFO = Pattern.compile(
            "^\\[  \\d\\]\\s+[\\d.]+- ?[\\d.]+\\s+sec\\s+\\S+\\s+\\S+\\s+[\\d.]+\\s+\\S*bits/sec.*");

    private static IperfHelper instance;

    /**
     * Left as the bare name when init finds no iperf on PATH; starting the process then fails
     * with an IOException, which Iperf reports as an error.
     */
    private String iperfPath = IPERF;

    private IperfHelper() {
    }

    /**
     * synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized IperfHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IperfHelper();
        }
        return instance;
    }

    /**
     * Looks for an executable iperf in the PATH folders, in order.
     */
    public void init() {
        String path = System.getenv("PATH");
        if (path == null) {
            return;
        }
        // Folders are tried in PATH order and the first match wins, so an iperf in an earlier
        // folder hides one in a later folder.
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, IPERF);
            // The two checks pass over a folder named iperf and over a file without execute
            // permission.
            if (file.isFile() && file.canExecute()) {
                iperfPath = file.getAbsolutePath();
                return;
            }
        }
    }

    /**
     * Splits on whitespace; a leading "iperf" becomes the path found by init. For example
     * "iperf -c 127.0.0.1 -i 1" gives [/usr/bin/iperf, -c, 127.0.0.1, -i, 1].
     */
    public List<String> getTokenList(String command) {
        // Trimming first keeps leading spaces from giving an empty first token, and runs of spaces
        // count as one separator.
        List<String> tokens = new ArrayList<>(Arrays.asList(command.trim().split("\\s+")));
        // Only the first token is swapped, and only when it is exactly iperf, so a full path given
        // by the caller stays as it is.
        if (tokens.get(0).equals(IPERF)) {
            tokens.set(0, iperfPath);
        }
        return tokens;
    }

    public static boolean isSpeedInfo(String line) {
        // matches needs the whole line; the pattern wants exactly two spaces and one digit inside
        // the brackets, so "[  3]" matches while a two-digit id such as "[ 12]" does not.
        return SPEED_INFO.matcher(line).matches();
    }
}
