/*
 * Declares how a protocol version checks a DLT645Frame, packs it to bytes, unpacks received bytes
 * and exposes the frame text.
 */
package com.jalrotor.dlt645;

/** 
 * @desc   DLT645协议接口
 */
public interface DLT645ProtocolInterface {
	public boolean isValidFrame(DLT645Frame frame);
	
	public byte[] packageFrame(DLT645Frame reqFrame);

	public DLT645Frame unpackageFrame(byte[] recieveData);

	public String getFrameContent();
	
	public String getFrameContentWithSpace();
	
}
