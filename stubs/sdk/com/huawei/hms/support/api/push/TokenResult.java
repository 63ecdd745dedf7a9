// Stand-in for the Huawei HMS SDK's TokenResult: the result of HuaweiPushApi.getToken. The token itself
// reaches the app through PushReceiver.onToken, so this carries nothing.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
