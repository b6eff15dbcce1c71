package cn.bingoogolapple.qrcode.core;

/**
 * Stand-in for BGAQRCode's BarcodeType, written for this project: which kinds of code a scan view
 * looks for.
 */
public enum BarcodeType {
    ONE_DIMENSION, TWO_DIMENSION, ALL, HIGH_FREQUENCY, ONLY_QR_CODE, CUSTOM
}
