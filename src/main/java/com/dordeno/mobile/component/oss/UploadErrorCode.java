/*
 * Defines the integer result codes of the upload component as plain constants, with no behaviour
 * of their own. SUCCESS_CODE is the only success value: the dispatcher compares results against it
 * and passes any other code to FileUploadListener.onUploadFailure. Most codes are declared in
 * adjacent pairs, but nothing in the class links the two members of a pair, so any mapping between
 * them is up to the code that uses them.
 */
package com.dordeno.mobile.component.oss;

public class UploadErrorCode {

    /**
     * CreateResult.errorCode starts at the int default 0, which equals this value, so a result
     * counts as success until a failure code is written.
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * Codes are plain ints rather than an enum, so a listener sees only the number. A new code
     * must not reuse an existing value, or receivers cannot tell the two apart.
     */
    public static final int ERROR_CODE_7000 = 7000;
    public static final int ERROR_CODE_9025 = 9025;

    public static final int ERROR_CODE_7001 = 7001;
    public static final int ERROR_CODE_9026 = 9026;

    public static final int ERROR_CODE_7002 = 7002;
    public static final int ERROR_CODE_49 = 49;

    public static final int ERROR_CODE_7003 = 7003;
    public static final int ERROR_CODE_50 = 50;

    public static final int ERROR_CODE_7004 = 7004;
    public static final int ERROR_CODE_51 = 51;

    public static final int ERROR_CODE_7005 = 7005;
    public static final int ERROR_CODE_52 = 52;

    public static final int ERROR_CODE_7006 = 7006;
    public static final int ERROR_CODE_42 = 42;

    public static final int ERROR_CODE_7007 = 7007;
    public static final int ERROR_CODE_200 = 200;

    public static final int ERROR_CODE_7008 = 7008;
    public static final int ERROR_CODE_40 = 40;

    public static final int ERROR_CODE_7009 = 7009;
    public static final int ERROR_CODE_45 = 45;

    public static final int ERROR_CODE_7010 = 7010;
    public static final int ERROR_CODE_44 = 44;

    public static final int ERROR_CODE_7011 = 7011;
    public static final int ERROR_CODE_43 = 43;

    public static final int ERROR_CODE_7012 = 7012;
    public static final int ERROR_CODE_41 = 41;

    public static final int ERROR_CODE_7013 = 7013;
    public static final int ERROR_CODE_30 = 30;

    public static final int ERROR_CODE_7014 = 7014;
    public static final int ERROR_CODE_39 = 39;

    public static final int ERROR_CODE_7015 = 7015;
    public static final int ERROR_CODE_110 = 110;

    public static final int ERROR_CODE_7016 = 7016;
    public static final int ERROR_CODE_111 = 111;

    public static final int ERROR_CODE_7017 = 7017;
    public static final int ERROR_CODE_9017 = 9017;
    /**
     * These aliases hold the same values as ERROR_CODE_7017 and ERROR_CODE_9017, so a comparison
     * against either name matches. A switch also cannot list an alias and its original as separate
     * case labels, since duplicate labels do not compile.
     */
    public static final int ERROR_CODE_7017_ALT = ERROR_CODE_7017;
    public static final int ERROR_CODE_9017_ALT = ERROR_CODE_9017;

    public static final int ERROR_CODE_7019 = 7019;
    public static final int ERROR_CODE_7020 = 7020;
    public static final int ERROR_CODE_7021 = 7021;
    public static final int ERROR_CODE_7022 = 7022;
    public static final int ERROR_CODE_7023 = 7023;
    public static final int ERROR_CODE_7024 = 7024;
    public static final int ERROR_CODE_7025 = 7025;
    public static final int ERROR_CODE_7026 = 7026;

    /**
     * Codes 2001 to 2014 are the ones this package raises before an upload starts: checkLocalFile
     * returns 2001 for a missing file, and the dispatcher raises 2007, 2012, 2013 and 2014.
     */
    public static final int ERROR_CODE_2000 = 2000;
    public static final int ERROR_CODE_9000 = 9000;

    // file error
    public static final int ERROR_CODE_2001 = 2001;
    public static final int ERROR_CODE_9001 = 9001;

    public static final int ERROR_CODE_2002 = 2002;
    public static final int ERROR_CODE_9002 = 9002;

    public static final int ERROR_CODE_2003 = 2003;
    public static final int ERROR_CODE_9003 = 9003;

    public static final int ERROR_CODE_2004 = 2004;
    public static final int ERROR_CODE_9004 = 9004;

    public static final int ERROR_CODE_2005 = 2005;
    public static final int ERROR_CODE_9005 = 9005;

    public static final int ERROR_CODE_2006 = 2006;
    public static final int ERROR_CODE_9006 = 9006;

    /**
     * Raised by createUploader for a null or unknown ossType, and when the matching uploader class
     * cannot be loaded.
     */
    public static final int ERROR_CODE_2007 = 2007;
    public static final int ERROR_CODE_9007 = 9007;

    public static final int ERROR_CODE_2008 = 2008;
    public static final int ERROR_CODE_9008 = 9008;

    public static final int ERROR_CODE_2009 = 2009;
    public static final int ERROR_CODE_9009 = 9009;

    public static final int ERROR_CODE_2010 = 2010;
    public static final int ERROR_CODE_9010 = 9010;

    public static final int ERROR_CODE_2011 = 2011;
    public static final int ERROR_CODE_9011 = 9011;

    /**
     * Raised when the token request returns no response, or a response without data.
     */
    public static final int ERROR_CODE_2012 = 2012;
    public static final int ERROR_CODE_9012 = 9012;

    /**
     * Raised by checkNameThenUpload when the manager has not been initialized.
     */
    public static final int ERROR_CODE_2013 = 2013;
    public static final int ERROR_CODE_9013 = 9013;

    // 上传sceneType错误
    public static final int ERROR_CODE_2014 = 2014;
    public static final int ERROR_CODE_9014 = 9014;

    public static final int ERROR_CODE_5000 = 5000;
    public static final int ERROR_CODE_9015 = 9015;

    public static final int ERROR_CODE_5001 = 5001;
    public static final int ERROR_CODE_9016 = 9016;

    public static final int ERROR_CODE_5002 = 5002;

    public static final int ERROR_CODE_5003 = 5003;

    public static final int ERROR_CODE_5004 = 5004;
    public static final int ERROR_CODE_9019 = 9019;

    public static final int ERROR_CODE_5005 = 5005;
    public static final int ERROR_CODE_9020 = 9020;

    public static final int ERROR_CODE_5006 = 5006;
    public static final int ERROR_CODE_9021 = 9021;

    public static final int ERROR_CODE_5007 = 5007;
    public static final int ERROR_CODE_9022 = 9022;

    public static final int ERROR_CODE_5008 = 5008;
    public static final int ERROR_CODE_9023 = 9023;

    public static final int ERROR_CODE_5009 = 5009;
    public static final int ERROR_CODE_9024 = 9024;

    public static final int ERROR_CODE_NEGATIVE_1 = -1;

}
