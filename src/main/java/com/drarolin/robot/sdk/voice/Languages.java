/*
 * Integer codes for the recognition language that getLanguage returns.
 */
package com.drarolin.robot.sdk.voice;

/**
 * 语音识别语言的常量定义
 */
public interface Languages {
    int EN_US = 0;
    int ZH_CN = 1;
}
