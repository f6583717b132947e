/*
 * A result starts as kError with an empty message, so it reads as failed until setError records
 * kOK. setError sets code and message together, so a later call replaces both.
 */
package com.privotix.unityplugin;

/**
 * The outcome of DynamicSOLoader.copyOrMove: a code and the message of the step that decided it.
 */
public class CopySOResult {
    /**
     * Besides kOK and kError, each code names the step that failed.
     */
    public enum eErrorCode {
        kOK,
        kError,
        kError_Files_Empty,
        kError_Logic_Copy,
        kError_Logic_Move,
        kError_Logic_MD5,
        kError_Logic_XXHash,
        kError_Metadata_Copy,
        kError_Metadata_Move,
        kError_Metadata_MD5,
        kError_Metadata_XXHash,
        kError_File_Copy,
        kError_File_Move,
    }

    private eErrorCode mErrorCode = eErrorCode.kError;
    private String mErrorMsg = "";

    public void setError(eErrorCode errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public eErrorCode getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
