// Stand-in for the iFlytek speech SDK's ErrorCode: the code onInit reports on success.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
