/*
 * Reply envelope; HttpUtils.parse puts an array payload in list and anything else in data.
 */
package com.dalnevo.reader.http;

import java.util.List;

public class BaseResponse<T> {

    public int code;

    public int success;

    public String msg;

    public T data;

    public List<T> list;
}
