/*
 * Wraps a REST account service covering sign-up, login, reading and updating the account's
 * attribute string, email confirmation, password reset and password change. One lazily created
 * instance holds a Retrofit proxy of the service interface. Each public method builds a request
 * body object, runs the call synchronously on the calling thread, and returns the decoded body
 * only when the status is 200 and the body is non-null; otherwise it returns null or false.
 * Network failures reach the caller as IOException. The nested classes are the JSON bodies, which
 * Gson writes and reads by their field names.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class AskeySimpleService {
    public final static String LOG_TAG = "LOG_TAG_" + AskeySimpleService.class.getSimpleName();

    // A setting: the system property ASKEY_API_HOST points the app at another account service.
    private static final String ASKEY_API_HOST = System.getProperty("ASKEY_API_HOST", "https://cloud-api.example/v1/");

    private AskeyServiceApi askeyServiceApi;

    private static AskeySimpleService instance;

    /**
     * Builds the client on the first call only; later calls return the same instance.
     */
    public static AskeySimpleService getInstance() {
        if (instance == null) {
            // Retrofit requires the base URL to end in "/", so an overriding host value must as
            // well. Converter factories are tried in order: scalars handles String and primitive
            // bodies, and anything else, such as Record, falls through to Gson.
            Retrofit retrofitForTaiwan = new Retrofit.Builder()
                    .baseUrl(ASKEY_API_HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient())
                    .build();
            instance = new AskeySimpleService();
            // The proxy is attached after construction because the private constructor takes no
            // arguments.
            instance.askeyServiceApi = retrofitForTaiwan.create(AskeyServiceApi.class);
        }

        return instance;
    }

    private AskeySimpleService() {
    }

    /**
     * Blocks until the server answers, so it must run off the main thread. The new record's attr
     * starts as "default", the value AccountData treats as no stored settings. Returns null on any
     * non-200 status or empty body.
     */
    public Record createRecord(String account, String password) throws IOException {
        Call<Record> call = askeyServiceApi.addRecord(new RecordPost(account, password, "default"));
        Response<Record> response = call.execute();

        LOG.d(LOG_TAG, "sign up: " + response.toString());
        if (isBodyResponseValid(response)) {
            return response.body();
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return null;
    }

    public Record login(String account, String password) throws IOException {
        // Account and password go out as the id and pwd query parameters. The returned record
        // carries the uuid that the other calls take; the result is null on failure.
        Call<Record> call = askeyServiceApi.getUUID(account, password);
        Response<Record> response = call.execute();

        // The request URL carries the password, so only the status code is logged
        LOG.d(LOG_TAG, "log in: " + response.code());
        if (isBodyResponseValid(response)) {
            return response.body();
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return null;
    }

    /**
     * Fetches the record for a uuid; its attr holds the JSON string that the AccountData
     * constructor parses.
     */
    public Record getAttribute(String uuid) throws IOException {
        Call<Record> call = askeyServiceApi.getAttr(uuid);
        Response<Record> response = call.execute();

        LOG.d(LOG_TAG, "get attr: " + response.toString());
        if (isBodyResponseValid(response)) {
            return response.body();
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return null;
    }

    public AttributeInfo updateAttribute(String uuid, String attribute) throws IOException {
        // The attribute string is sent unchanged as attr; the reply wraps the stored value in
        // AttributeInfo.Attributes.
        Call<AttributeInfo> call = askeyServiceApi.updateAttr(new AttrPost(uuid, attribute));
        Response<AttributeInfo> response = call.execute();

        LOG.d(LOG_TAG, "update attr: " + response.toString());
        if (isBodyResponseValid(response)) {
            return response.body();
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return null;
    }

    public boolean confirmEmail(String uuid, String accountEmail) throws IOException {
        // accountEmail goes out as the id field. The reply body is ignored: true means status 200
        // with a body, false means anything else.
        Call<ResponseBody> call = askeyServiceApi.confirmEmail(new ConfirmPost(uuid, accountEmail));
        Response<ResponseBody> response = call.execute();

        LOG.d(LOG_TAG, "confirm email: " + response.toString());
        if (isBodyResponseValid(response)) {
            return true;
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return false;
    }

    public boolean forgetPassword(String emailAddress) throws IOException {
        // The address is sent as the id field of the reset request.
        Call<ResponseBody> call = askeyServiceApi.forgetPassword(new ResetPost(emailAddress));
        Response<ResponseBody> response = call.execute();

        LOG.d(LOG_TAG, "forget password: " + response.toString());
        if (isBodyResponseValid(response)) {
            return true;
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return false;
    }

    public ChangePasswordState changePassword(String accountEmail, String oldPassword, String newPassword) throws IOException {
        // Returns the parsed ChangePasswordState for the caller to interpret, or null on a non-200
        // status or empty body.
        Call<ChangePasswordState> call = askeyServiceApi.changePassword(new ChangePasswordPost(accountEmail, oldPassword, newPassword));
        Response<ChangePasswordState> response = call.execute();

        LOG.d(LOG_TAG, "change password: " + response.toString());
        if (isBodyResponseValid(response)) {
            return response.body();
        }
        LOG.d(LOG_TAG, String.format(Locale.US, "code:[%d], body:[%s]", response.code(), response.body()));

        return null;
    }

    private boolean isBodyResponseValid(Response<?> response) {
        // Any status other than exactly 200, including other 2xx codes, counts as failure.
        return response.code() == 200 && response.body() != null;
    }

    /**
     * Paths are relative to the base URL; a path starting with "/" would drop the base URL's own
     * path.
     */
    interface AskeyServiceApi {
        /**
         * Only addRecord declares the JSON content type explicitly; the other bodies get theirs
         * from the Gson converter.
         */
        @Headers({"Content-Type: application/json"})
        @POST("record")
        Call<Record> addRecord(@Body RecordPost post);

        @GET("uuid")
        Call<Record> getUUID(@Query("id") String id, @Query("pwd") String pwd);

        @GET("attr")
        Call<Record> getAttr(@Query("uuid") String uuid);

        @PUT("attr")
        Call<AttributeInfo> updateAttr(@Body AttrPost post);

        @POST("record/confirm")
        Call<ResponseBody> confirmEmail(@Body ConfirmPost post);

        @POST("record/forgotpwd")
        Call<ResponseBody> forgetPassword(@Body ResetPost post);

        @POST("record/changepwd")
        Call<ChangePasswordState> changePassword(@Body ChangePasswordPost post);
    }

    /**
     * Gson maps fields by name, so id, pwd and attr are the wire keys; renaming a field changes
     * the request.
     */
    public static class RecordPost {
        private String id;
        private String pwd;
        private String attr;

        public RecordPost(String id, String pwd, String attr) {
            this.id = id;
            this.pwd = pwd;
            this.attr = attr;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }
    }

    /**
     * Decoded by Gson from the record JSON; keys missing from the reply leave fields null, or 0
     * for confirmstatus.
     */
    public static class Record {
        private String uuid;
        private String id;
        private String pwd;
        private String attr;
        private String timestamp;
        private int confirmstatus;

        public Record(String uuid, String id, String pwd, String attr, String timestamp, int confirmstatus) {
            this.uuid = uuid;
            this.id = id;
            this.pwd = pwd;
            this.attr = attr;
            this.timestamp = timestamp;
            this.confirmstatus = confirmstatus;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public int getConfirmstatus() {
            return confirmstatus;
        }

        public void setConfirmstatus(int confirmstatus) {
            this.confirmstatus = confirmstatus;
        }
    }

    public static class AttrPost {
        private String uuid;
        private String attr;

        public AttrPost(String uuid, String attr) {
            this.uuid = uuid;
            this.attr = attr;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }
    }

    public static class AttributeInfo {
        /**
         * The capitalized field name is read from the JSON key "Attributes". It also shadows the
         * nested type name, which is why the accessors use the qualified AttributeInfo.Attributes.
         */
        private Attributes Attributes;

        public AttributeInfo(Attributes attributes) {
            Attributes = attributes;
        }

        public AttributeInfo.Attributes getAttributes() {
            return Attributes;
        }

        public void setAttributes(AttributeInfo.Attributes attributes) {
            Attributes = attributes;
        }

        public class Attributes {
            private String attr;

            public Attributes(String attr) {
                this.attr = attr;
            }

            public String getAttr() {
                return attr;
            }

            public void setAttr(String attr) {
                this.attr = attr;
            }
        }
    }

    /**
     * The uuid plus the email as id form the confirm request body.
     */
    private static class ConfirmPost {
        private String uuid;
        private String id;

        public ConfirmPost(String uuid, String id) {
            this.uuid = uuid;
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    private static class ResetPost {
        private String id;

        public ResetPost(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Serialized as id, oldpwd and newpwd.
     */
    public static class ChangePasswordPost {
        private String id;
        private String oldpwd;
        private String newpwd;

        public ChangePasswordPost(String id, String oldpwd, String newpwd) {
            this.id = id;
            this.oldpwd = oldpwd;
            this.newpwd = newpwd;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOldpwd() {
            return oldpwd;
        }

        public void setOldpwd(String oldpwd) {
            this.oldpwd = oldpwd;
        }

        public String getNewpwd() {
            return newpwd;
        }

        public void setNewpwd(String newpwd) {
            this.newpwd = newpwd;
        }
    }

    /**
     * The reply is read as state plus a message nested as message.Attributes.pwd.
     */
    public static class ChangePasswordState {
        private int state;
        private Message message;

        public ChangePasswordState(int state, Message message) {
            this.state = state;
            this.message = message;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public class Message {
            private Attributes Attributes;

            public Message(Attributes attributes) {
                Attributes = attributes;
            }

            public Attributes getAttributes() {
                return Attributes;
            }

            public void setAttributes(Attributes attributes) {
                Attributes = attributes;
            }
        }

        public class Attributes {
            private String pwd;

            public Attributes(String pwd) {
                this.pwd = pwd;
            }

            public String getPwd() {
                return pwd;
            }

            public void setPwd(String pwd) {
                this.pwd = pwd;
            }
        }
    }
}
