/*
 * Composes an email and hands it to whatever mail app the user picks. Builder takes the context,
 * recipients, subject and body up front and optionally a CC list and a chooser title. build()
 * copies these into the helper's final fields. send() packs them into an ACTION_SEND intent shown
 * through a chooser and reports whether any app could take it.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class SimpleEmailHelper {

    private final String[] mEmail;
    private final String[] mCcEmail;
    private final String mSubject;
    private final String mText;
    private final Context mContext;
    private final String mPromptTitle;

    public SimpleEmailHelper(Builder builder) {
        mEmail = builder.email;
        mSubject = builder.subject;
        mText = builder.text;
        mCcEmail = builder.ccEmail;
        mContext = builder.context;
        mPromptTitle = builder.promptTitle;
    }

    /** use this for response to send email */
    public boolean send(){
        try{
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The rfc822 type asks for apps that handle email messages rather than every share
            // target.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mEmail);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mText);
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, mCcEmail);
            // The chooser appears with mPromptTitle, or "Send mail ..." when the builder was not
            // given a title.
            mContext.startActivity(Intent.createChooser(emailIntent, mPromptTitle));
            return true;
        }

        catch (ActivityNotFoundException ex) {
            // Only a missing handler is turned into false; any other exception reaches the caller.
            return false;
        }
    }

    public static class Builder {

        private final Context context;
        private final String[] email;
        /**
         * Defaults to an empty array, so EXTRA_CC is not null unless a caller passes null.
         */
        private String[] ccEmail = new String[]{};
        private final String subject;
        private final String text;
        private String promptTitle = "Send mail ...";

        /**
         * Nothing is checked for null here; the values go into the intent as given.
         */
        public Builder (Context context, String[] email, String subject, String text) {

            this.context = context;
            this.email = email;
            this.subject = subject;
            this.text = text;
        }

        /** cc email **/
        public Builder ccEmail(String[] ccEmail) {
            // Returns the same builder so calls can be chained before build().
            this.ccEmail = ccEmail;
            return this;
        }

        /** Prompt Dialog title **/
        public Builder promptTitle(String promptTitle) {
            this.promptTitle = promptTitle;
            return this;
        }

        public SimpleEmailHelper build() {
            return new SimpleEmailHelper(this);
        }
    }
}
