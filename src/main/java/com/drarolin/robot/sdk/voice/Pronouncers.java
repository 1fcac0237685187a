/*
 * Integer code for the speaking voice; only one is defined.
 */
package com.drarolin.robot.sdk.voice;

/**
 * 发声人的常量定义
 */
public interface Pronouncers {
    int JACK = 0;
}
