/*
 * Holds one DL/T 645 frame as hex-text fields. DLT645ProtocolV1997 reads these fields in
 * packageFrame and fills them in unpackageFrame. The wake-up, start and end codes have defaults,
 * so a frame to send needs the address, the control code and whatever content that control code
 * calls for. packageFrame writes the length field itself.
 */
package com.jalrotor.dlt645;

/**
 * @desc DLT645帧格式实体类
 */
public class DLT645Frame {
    /**
     * unpackageFrame stores the four received wake-up bytes as lowercase hex, e.g. "fefefefe", not
     * in this uppercase form.
     */
    protected String frameWakeUpCode = "FEFEFEFE";//帧头1,数据帧前面的前导字符
    protected String frameStartCode = "68";//帧头
    /**
     * isValidFrame requires exactly 12 characters, two hex digits per byte, e.g. "000000000001".
     */
    protected String devAddr;//仪表通信地址,6字节
    protected String controlCode;//控制码,1字节
    /**
     * packageFrame sets this from the data field it builds, and unpackageFrame sets it from byte
     * 13, so any value the caller sets is overwritten when packing.
     */
    protected String nDataLen;//数据域长度,1字节
    protected String itemId;//数据项标识,2字节
    protected String password;//操作员密码
    /**
     * packageFrameDataField puts neither operatorCode nor frameNo into the data field.
     */
    protected String operatorCode;//操作员代码
    protected String data;//数据,与nDataLen有关
    protected String frameNo;//帧序号
    /**
     * packageFrame works out the checksum itself and neither reads nor updates this field; only
     * unpackageFrame sets it.
     */
    protected String evenVerifyCode;//校验码，1字节
    protected String frameEndCode = "16";//帧末结束符，1字节，数据帧结束符为[16]
    public String getFrameWakeUpCode() {
        return frameWakeUpCode;
    }
    public void setFrameWakeUpCode(String frameWakeUpCode) {
        this.frameWakeUpCode = frameWakeUpCode;
    }
    public String getFrameStartCode() {
        return frameStartCode;
    }
    public void setFrameStartCode(String frameStartCode) {
        this.frameStartCode = frameStartCode;
    }
    public String getDevAddr() {
        return devAddr;
    }
    public void setDevAddr(String devAddr) {
        this.devAddr = devAddr;
    }
    public String getControlCode() {
        return controlCode;
    }
    public void setControlCode(String controlCode) {
        this.controlCode = controlCode;
    }
    public String getnDataLen() {
        return nDataLen;
    }
    public void setnDataLen(String nDataLen) {
        this.nDataLen = nDataLen;
    }
    public String getItemId() {
        return itemId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getOperatorCode() {
        return operatorCode;
    }
    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public String getFrameNo() {
        return frameNo;
    }
    public void setFrameNo(String frameNo) {
        this.frameNo = frameNo;
    }
    public String getEvenVerifyCode() {
        return evenVerifyCode;
    }
    public void setEvenVerifyCode(String evenVerifyCode) {
        this.evenVerifyCode = evenVerifyCode;
    }
    public String getFrameEndCode() {
        return frameEndCode;
    }
    public void setFrameEndCode(String frameEndCode) {
        this.frameEndCode = frameEndCode;
    }
    
}
