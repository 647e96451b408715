/*
 * Single callback that hands a listener an integer type code and its string data.
 */
package com.hikvision.automobile.callback;

/**
 * 数据回调接口
 */
public interface DataListener
{
    void onData(int type, String data);
}
