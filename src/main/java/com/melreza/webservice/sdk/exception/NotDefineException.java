/*
 * Reports a missing parameter or missing configuration, with the numeric code put in front of the
 * message.
 */
package com.melreza.webservice.sdk.exception;

public class NotDefineException extends ErrorHandleException {

    public static int ERR_CODE_MISSION_PARAMS=0;
    public static int ERR_CODE_NOT_CONFIG=1;
    protected int errorCode;

    public NotDefineException(int ERR_CODE, String errMsg){
        super(ERR_CODE, "Error code: "+ERR_CODE+": "+errMsg);
        // The code is also kept here so that getErrorCode returns it.
        this.errorCode=ERR_CODE;
    }

    @Override
    public int getErrorCode(){return errorCode;}

}
