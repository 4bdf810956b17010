/*
 * Maps the encryption codes defined here to display names: 0 means open security and shows as
 * Disabled, and codes 3 to 6 give WPA2 or mixed WPA/WPA2 names, with and without Radius.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

public class WifiEncryptionHelper {

    public static final int OPEN_SECURITY = 0;
    public static final int WPA2_AES_PASSPHRASE = 3;
    public static final int WPA_WPA2_TKIP_AES = 4;
    public static final int WPA2_AES_RADIUS = 5;
    public static final int WPA_WPA2_TKIP_AES_RADIUS = 6;

    public static final String getEncryptName(int encryption) {
        String encryptName = "";

        // Codes without a case, such as 1 or 2, leave the name empty.
        switch (encryption) {
            case OPEN_SECURITY:
                encryptName = "Disabled";
                break;
            case WPA2_AES_PASSPHRASE:
                encryptName = "WPA2(AES)";
                break;
            case WPA_WPA2_TKIP_AES:
                encryptName = "WPA2+WPA(Mixed)";
                break;
            case WPA2_AES_RADIUS:
                encryptName = "WPA2 AES Radius";
                break;
            case WPA_WPA2_TKIP_AES_RADIUS:
                encryptName = "WPA+WPA2 (TKIP+AES) Radius";
                break;
        }

        return encryptName;
    }
}
