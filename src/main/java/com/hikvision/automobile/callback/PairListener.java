package com.hikvision.automobile.callback;

public interface PairListener
{
    /**
     * Reports the pairing outcome together with the raw pairing info text.
     */
    void onPair(String pairInfo, int pairResult);
}
