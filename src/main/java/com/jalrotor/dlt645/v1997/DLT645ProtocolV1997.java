/*
 * Builds and parses DL/T 645-1997 meter frames held in DLT645Frame objects. packageFrame lays a
 * frame out as hex text: wake-up bytes, start code, address, start code again, control code,
 * length, a data field chosen by control code, checksum and end code. It keeps that text in
 * frameContent for getFrameContent and returns its bytes. unpackageFrame passes received bytes
 * through getDataForUnPackage, which pads the leading 0xFE bytes to four, and then through
 * checkEndCode, which checks the checksum and cuts off anything after the end byte. It then reads
 * fields at fixed offsets and lets configFrameDataField split the data field by control code.
 * packageFrame does not run isValidFrame.
 */
package com.jalrotor.dlt645.v1997;

import com.jalrotor.dlt645.DLT645Frame;
import com.jalrotor.dlt645.DLT645ProtocolInterface;
import com.jalrotor.dlt645.exception.FrameFormatException;
import com.jalrotor.util.ConvertDataUtil;

/** 
 * @desc   DLT645-1997协议类
 */
public class DLT645ProtocolV1997 implements DLT645ProtocolInterface{
	
	/**
	 * These offsets hold only after getDataForUnPackage has placed four bytes before the start
	 * code; byte 11 is never read.
	 */
	private static final int FRAME_WAKEUP_CODE_START_INDEX = 0;//数据帧前导字符起始位置
    private static final int FRAME_WAKEUP_CODE_END_INDEX = 4;//数据帧前导字符结束位置(不包含)
    private static final int DEV_ADDR_CODE_START_INDEX = 5;//设备地址起始位置
    private static final int DEV_ADDR_CODE_END_INDEX = 11;//设备地址结束位置(不包含)
    private static final int CONTROL_CODE_INDEX = 12;//控制码位置，1个字节
    private static final int N_DATA_LEN_INDEX = 13;//数据域长度位置，1个字节
    private static final int FRAME_START_CODE_INDEX = 4;//帧起始符位置，1个字节
    
    /**
     * The data field runs from here up to the checksum at length minus 2, so it is total length
     * minus 16 bytes.
     */
    private static final int DATA_FIELD_START_INDEX = 14;//数据域起始位置
    private static final int DATA_FIELD_ITEMID_START_INDEX = 0;//数据标识起始位置
    
    private static final int DATA_STEP = 2;//数据标识长度，2个字节
    private static final int ERR_STEP = 1;//返回错误信息步长标识
    
    /**
     * Hex text of the last frame built by packageFrame, empty until the first call.
     */
    private String frameContent = "";

	/* (non-Javadoc)
	 * @see com.jalrotor.dlt645.DLT645ProtocolInterface#isValidFrame(com.jalrotor.dlt645.DLT645Frame)
	 */
	@Override
	public boolean isValidFrame(DLT645Frame frame) {
		// Each failed check throws a FrameFormatException and catches it at once to print it and
		// clear flag. Checking goes on after a failure, so one call can print several problems.
		boolean flag = true;
		if(ConvertDataUtil.isEmptyString(frame.getFrameWakeUpCode())){
			try {
				throw new FrameFormatException("数据帧的前导字节为空!");
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		if(ConvertDataUtil.isEmptyString(frame.getFrameStartCode())){
			try {
				throw new FrameFormatException("数据帧的起始符为空!");
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		if(ConvertDataUtil.isEmptyString(frame.getDevAddr())){
			try {
				throw new FrameFormatException("数据帧的设备地址为空!");
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}else{
			// Two hex characters per byte, so six bytes means exactly 12 characters; longer and
			// shorter both fail.
			if(frame.getDevAddr().length()!=12){
				try {
					throw new FrameFormatException("数据帧的设备地址不足6字节高位请补0!");
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
			}			
		}
		if(ConvertDataUtil.isEmptyString(frame.getControlCode())){
			try {
				throw new FrameFormatException("数据帧的控制码为空!");
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}else{
			String itemId = frame.getItemId();
			String password = frame.getPassword();
			String data = frame.getData();
			String controlCode = frame.getControlCode();
			// Text that is not hex throws NumberFormatException here, outside every catch in this
			// method.
			int code = Integer.valueOf(controlCode, 16);
			// Required content matches packageFrameDataField: 0x01 and 0x02 need an item id, 0x04
			// an item id and data, 0x08, 0x0A and 0x0C data, and 0x0F a password and data; other
			// codes get no content check.
			switch (code) {
			case 0x01:
				if(ConvertDataUtil.isEmptyString(itemId)){
					try {
						throw new FrameFormatException("数据标识为空！");
					} catch (FrameFormatException e) {
						e.printStackTrace();
						flag = false;
					}
				}
				break;
			case 0x02:
				if(ConvertDataUtil.isEmptyString(itemId)){
					try {
						throw new FrameFormatException("数据标识为空！");
					} catch (FrameFormatException e) {
						e.printStackTrace();
						flag = false;
					}
				}
				break;			
			case 0x04:
					if(ConvertDataUtil.isEmptyString(itemId)){
						try {
							throw new FrameFormatException("数据标识为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							flag = false;
						}
					}
					if(ConvertDataUtil.isEmptyString(data)){
						try {
							throw new FrameFormatException("数据帧的数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							flag = false;
						}
					}
				break;
			case 0x08:
                if(ConvertDataUtil.isEmptyString(data)){
                    try {
                        throw new FrameFormatException("数据帧的数据为空！");
                    } catch (FrameFormatException e) {
                        e.printStackTrace();
                        flag = false;
                    }
                }
                break;
			case 0x0A:
			    if(ConvertDataUtil.isEmptyString(data)){
                    try {
                        throw new FrameFormatException("数据帧的数据为空！");
                    } catch (FrameFormatException e) {
                        e.printStackTrace();
                        flag = false;
                    }
                }
			    break;			    
			case 0x0C:
			    if(ConvertDataUtil.isEmptyString(data)){
                    try {
                        throw new FrameFormatException("数据帧的数据为空！");
                    } catch (FrameFormatException e) {
                        e.printStackTrace();
                        flag = false;
                    }
                }
                break;			
			case 0x0F:
                if(ConvertDataUtil.isEmptyString(password)){
                    try {
                        throw new FrameFormatException("数据帧的密码为空！");
                    } catch (FrameFormatException e) {
                        e.printStackTrace();
                        flag = false;
                    }
                }
                if(ConvertDataUtil.isEmptyString(data)){
                    try {
                        throw new FrameFormatException("数据帧的数据为空！");
                    } catch (FrameFormatException e) {
                        e.printStackTrace();
                        flag = false;
                    }
                }
			    break;	
			default:
				break;
			}	
		}
		
		if(ConvertDataUtil.isEmptyString(frame.getFrameEndCode())){
			try {
				throw new FrameFormatException("数据帧的结束符为空!");
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}

	/* (non-Javadoc)
	 * @see com.jalrotor.dlt645.DLT645ProtocolInterface#packageFrame(com.jalrotor.dlt645.DLT645Frame)
	 */
	@Override
	public byte[] packageFrame(DLT645Frame reqFrame) {
		String frameWakeUpCode = reqFrame.getFrameWakeUpCode();
		String frameStartCode = reqFrame.getFrameStartCode();
		// unpackageFrame applies reverseData again to the received address bytes.
		String devAddr = ConvertDataUtil.reverseData(reqFrame.getDevAddr());
		String controlCode = reqFrame.getControlCode();
		String dataField = packageFrameDataField(reqFrame);
		// Length = hex characters / 2, written in hex; e.g. a 4-character item id plus 8
		// characters of data gives 12 characters, 6 bytes, "6", padded to "06". An empty field
		// gives "00".
		String nDataLen = Integer.toHexString(dataField.length() / 2);
		if (nDataLen.length() == 1) {
			nDataLen = "0" + nDataLen;
		}
		// Writes into the caller's frame as a side effect.
		reqFrame.setnDataLen(nDataLen);
		
		// The checksum covers this string from the first start code to the end of the data field,
		// which is the same span checkEndCode sums from byte 4 when a reply arrives.
		String needConvertData = frameStartCode + devAddr + frameStartCode + controlCode + nDataLen + dataField;
		String evenVerifyCode = ConvertDataUtil.genCsCode(needConvertData);//计算校验码
		// Padded so the checksum takes exactly one byte in the hex string.
		if(evenVerifyCode!=null && evenVerifyCode.length() == 1){
		    evenVerifyCode = "0" + evenVerifyCode;
		}
		String frameEndCode = reqFrame.getFrameEndCode();
		String newFrame = frameWakeUpCode + needConvertData + evenVerifyCode + frameEndCode;
		frameContent = newFrame;
		return ConvertDataUtil.hexStringToByte(newFrame);
	}
	
	public String getFrameContent() {
        return frameContent;
    }

    public String getFrameContentWithSpace(){
        return ConvertDataUtil.splitData(frameContent);
    }
	
	/**
	 * Builds the data field from the parts the control code calls for, item id or password first
	 * and then data, each passed through convertInData and then reverseData. Empty parts are
	 * skipped without error, and a control code outside the listed ones gives an empty field.
	 */
	public String packageFrameDataField(DLT645Frame reqFrame) {
		StringBuffer dataField = new StringBuffer();
		String itemId = reqFrame.getItemId();
		String password = reqFrame.getPassword();
		String data = reqFrame.getData();
		String controlCode = reqFrame.getControlCode();
		// A null or non-hex control code throws NumberFormatException here, because packageFrame
		// does not check it first.
		int code = Integer.valueOf(controlCode, 16);
		switch (code) {
		case 0x01:
			if (!ConvertDataUtil.isEmptyString(itemId)) {
				dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
			}
			break;
		case 0x02:
			if (!ConvertDataUtil.isEmptyString(itemId)) {
				dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
			}
			break;
		
		case 0x04:
			if (!ConvertDataUtil.isEmptyString(itemId)) {
				dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
			}
			if (!ConvertDataUtil.isEmptyString(data)) {
				dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
			}
			break;	
	    case 0x08:
            if (!ConvertDataUtil.isEmptyString(data)) {
                dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
            }
            break;
	    case 0x0A:
	        if (!ConvertDataUtil.isEmptyString(data)) {
                dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
            }
	        break;
	    case 0x0C:
	        if (!ConvertDataUtil.isEmptyString(data)) {
                dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
            }
	        break;
	    case 0x0F:
	        if (!ConvertDataUtil.isEmptyString(password)) {
                dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(password)));
            }
	        if (!ConvertDataUtil.isEmptyString(data)) {
                dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
            }
	        break;
		default:
			break;
		}
		return dataField.toString();

	}

	/* (non-Javadoc)
	 * @see com.jalrotor.dlt645.DLT645ProtocolInterface#unpackageFrame(byte[])
	 */
	@Override
    public DLT645Frame unpackageFrame(byte[] recieveData) {
        // Null, empty or under-4-byte input makes this return null; checkEndCode then returns null
        // too, so the method returns null.
        recieveData = getDataForUnPackage(recieveData);//前导字符校验
        // Drops any bytes after the last 0x16, and gives null when there is no 0x16 or the
        // checksum before it is wrong.
        recieveData = checkEndCode(recieveData); //校验码及结束符校验，
        if(recieveData != null){ //校验结束符通过
            int len = recieveData.length;
            String frameWakeUpCode= genFrameProp(recieveData, FRAME_WAKEUP_CODE_START_INDEX, FRAME_WAKEUP_CODE_END_INDEX);
            // A frame shorter than 14 bytes after these steps throws
            // ArrayIndexOutOfBoundsException at the control and length reads, and it is not
            // caught.
            String frameStartCode= Integer.toHexString((recieveData[FRAME_START_CODE_INDEX] & 0xff));
            // For byte 0x68, toHexString gives "68" with no padding needed; any other byte at
            // offset 4 makes the method return null.
            if(!"68".equals(frameStartCode)){
                try {
                    throw new FrameFormatException("电表返回的数据格式不合法，请检查！");
                } catch (FrameFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            String devAddr = genFrameProp(recieveData, DEV_ADDR_CODE_START_INDEX, DEV_ADDR_CODE_END_INDEX);
            
            String controlCode= Integer.toHexString((recieveData[CONTROL_CODE_INDEX] & 0xff));
            if(controlCode.length() == 1){
                controlCode = "0"+controlCode;
            }
            // Stored as received; configFrameDataField sizes the data field from the array length,
            // not from this byte.
            String nDataLen= Integer.toHexString((recieveData[N_DATA_LEN_INDEX] & 0xff));
            if(nDataLen.length() == 1){
                nDataLen = "0"+nDataLen;
            }
            String evenVerifyCode = Integer.toHexString((recieveData[len - 2] & 0xff));
            if(evenVerifyCode!=null && evenVerifyCode.length() == 1){
                evenVerifyCode = "0" + evenVerifyCode;
            }
            // checkEndCode leaves 0x16 as the last byte, so this is always "16".
            String frameEndCode = Integer.toHexString(recieveData[len - 1] & 0xff);
            
            DLT645Frame frame = new DLT645Frame();
            frame.setFrameWakeUpCode(frameWakeUpCode);
            frame.setFrameStartCode(frameStartCode);
            frame.setDevAddr(ConvertDataUtil.reverseData(devAddr));
            frame.setControlCode(controlCode);
            frame.setnDataLen(nDataLen);
            configFrameDataField(frame,recieveData);
            frame.setEvenVerifyCode(evenVerifyCode);
            frame.setFrameEndCode(frameEndCode);
            return frame;
        }
            
        return null;
    }
	
	/**
	 * 数据交互完整性校验，补齐缺失的前导字符FE
	 * @param beforeData
	 * @return
	 */
	public static byte[] getDataForUnPackage(byte[] beforeData){
	    // Finds the last 0xFE among bytes 0-3, checking from byte 3 down, and prepends 3 minus
	    // that position 0xFE bytes. With no 0xFE there it prepends four. When byte 3 is already
	    // 0xFE it returns the array unchanged.
	    try {
            if(beforeData != null && beforeData.length != 0 ){
                int index = -1;//开始正确的下标
                if(beforeData[3] ==(byte)0xFE){//如果正确
                    return beforeData;
                }else if(beforeData[2] ==(byte)0xFE){//获取错误数据，但是FE准确
                    index = 2;
                }else if(beforeData[1] ==(byte)0xFE){//获取错误数据，但是FE准确
                    index = 1;
                }else if(beforeData[0] ==(byte)0xFE){//获取错误数据，但是FE准确
                    index = 0;
                }
                
                if(index < 0){//全部错误
                    byte[] data = new byte[beforeData.length + 4];//长度增加4位
                    data[0] = (byte)0xFE;
                    data[1] = (byte)0xFE;
                    data[2] = (byte)0xFE;
                    data[3] = (byte)0xFE;
                    
                    for(int i = 0;i < beforeData.length;i++){//正确数据放入
                        data[i+4] = beforeData[i];
                    }
                    return data;
                }else{//部分数据错误
                    // e.g. FE FE 68 ... has its last FE at byte 1, so count is 2 and the result
                    // starts FE FE FE FE 68.
                    int count = 3 - index;
                    byte[] data = new byte[beforeData.length + count];//长度增加count位
                    for(int i = 0;i < count;i++){//补齐前导字符
                        data[i] = (byte)0xFE;
                    }
                    for(int i = 0;i < beforeData.length;i++){//正确数据放入
                        data[i+count] = beforeData[i];
                    }
                    return data;
                }
            }
        } catch (Exception e) {
            // Input of 1 to 3 bytes throws ArrayIndexOutOfBoundsException at the byte 3 read and
            // ends here, giving null.
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * 检验校验码及结束符
	 * @param beforeData
	 * @return
	 */
	public byte[] checkEndCode(byte[] beforeData){
	    // Accepts only when a 0x16 byte lies past offset 4 and the byte just before it equals the
	    // low 8 bits of the sum of bytes from offset 4 up to that checksum.
	    if(beforeData != null && beforeData.length != 0){
            int len = beforeData.length;
            // Stays -1 when no 0x16 is found, and the frame is rejected below.
            int index = -1;
            for(int i = len - 1;i >= 0;i--){
                if(22 == beforeData[i]){
                    index = i;
                    break;
                }
            }
            
            // 校验码为帧起始符68至校验码前各字节之和的低8位
            int cs = 0;
            // Bytes add as signed values, but the low 8 bits still match an unsigned sum: 0x68
            // plus 0xA0 gives 104 + (-96) = 8, and 0x108 also ends in 0x08.
            for(int i = FRAME_START_CODE_INDEX;i < index - 1;i++){
                cs += beforeData[i];
            }
            // index <= 4 is tested first, so beforeData[index - 1] is never read when no 0x16 was
            // found.
            if(index <= FRAME_START_CODE_INDEX || (byte)cs != beforeData[index - 1]){//无结束符或校验码错误
                return null;
            }
            
            // e.g. a 20-byte array with its last 0x16 at index 17 is cut to 18 bytes.
            if(index < len - 1){//去掉结束符之后的数据
                byte[] data = new byte[index + 1];
                for(int i = 0;i <= index;i++){
                    data[i] = beforeData[i];
                }
                
                return data;
            }
            
            return beforeData;
        }
	    
	    return null;
	}
	
	/**
	 * 依据控制码解析16进制数据域，并写入数据帧实体对象
	 * @param frame
	 * @param recieveData
	 */
	public void configFrameDataField(DLT645Frame frame, byte[] recieveData)
	{
	    
	    // Takes the data field from the array length and ignores the length byte.
	    int len = recieveData.length;//总数据的长度
	    
	    String controlCode = frame.getControlCode();
	    
	    int dataFieldEndIndex = len - 2;//数据域的结束下标(不包含)
	    String itemId = "";//数据项标识,2字节
	    
	    String password = "";//操作员密码
	    
	    String operatorCode = "";//操作员代码
	    
	    String data = "";//数据,与nDataLen有关
	    
	    String frameNo = "";//帧序号
	    
	    if(dataFieldEndIndex > DATA_FIELD_START_INDEX)
	    {//数据帧的数据域非空 ，根据不同情况进行截取数据域进行解析
	        // dataEndIndex equals dataField.length; e.g. a 20-byte frame gives a 4-byte field
	        // copied from bytes 14-17.
	        int dataEndIndex = dataFieldEndIndex - DATA_FIELD_START_INDEX;
	        byte[] dataField = new byte[dataFieldEndIndex - DATA_FIELD_START_INDEX];
	        int j = 0;
	        for(int i = DATA_FIELD_START_INDEX;i < dataFieldEndIndex;i++)
	        {
	            dataField[j] = recieveData[i];
	            j = j + 1;
	        }
	        
	        int code = Integer.valueOf(controlCode, 16);
	        // 0x81, 0x82, 0xA1 and 0xA2 split the field into a 2-byte item id followed by data.
	        // 0x83 and 0xA3 skip 2 bytes and keep the rest as data. 0x8C and 0xC1-0xC4 keep only
	        // the first byte, 0x8F keeps 4 bytes, and other codes leave everything empty.
	        switch (code) {
	            case 0x81:
	                // A field shorter than the span read, e.g. 1 byte for 0x81 or under 4 for
	                // 0x8F, throws ArrayIndexOutOfBoundsException in genFrameProp, uncaught.
	                itemId = genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);//数据项标识
	                data = genFrameProp(dataField, DATA_STEP, dataEndIndex);
	                break;
	            
	            case 0x82:
	                itemId = genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);//数据项标识
	                data = genFrameProp(dataField, DATA_STEP, dataEndIndex);
	                break;
	                
	            case 0x83:
	                data = genFrameProp(dataField, DATA_STEP, dataEndIndex);
	                break;
	                
	            case 0x8C:
	                data = genFrameProp(dataField, 0, ERR_STEP);//1个字节
	                break;
	                
	            case 0x8F:
	                data = genFrameProp(dataField, 0, 4);//4个字节
	                break;
	                
	            case 0xA1:
                    itemId = genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);//数据项标识
                    data = genFrameProp(dataField, DATA_STEP, dataEndIndex);
                    break;
	                
	            case 0xA2:
	                itemId = genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);//数据项标识
                    data = genFrameProp(dataField, DATA_STEP, dataEndIndex);
                    break;
                    
	            case 0xA3:
	                data = genFrameProp(dataField, DATA_STEP, dataEndIndex);
	                break;
	                
	            case 0xC1:
	                data = genFrameProp(dataField, 0, ERR_STEP);//错误信息,1个字节
	                break;
	                
	            case 0xC2:
	                data = genFrameProp(dataField, 0, ERR_STEP);//错误信息，1个字节
	                break;
	            
	            case 0xC3:
	                data = genFrameProp(dataField, 0, ERR_STEP);//错误信息，1个字节
	                break;
	                
	            case 0xC4:
	                data = genFrameProp(dataField, 0, ERR_STEP);//错误信息，1个字节
	                break;  
	            default:
	                break;
	        } 
	    }
	    
	    // The switch never fills password, operatorCode or frameNo, so they are converted from
	    // empty strings; frameNo alone skips reverseData.
	    frame.setItemId(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(itemId)));
	    frame.setPassword(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(password)));
        frame.setData(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(data)));
        frame.setOperatorCode(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(operatorCode)));
        frame.setFrameNo(ConvertDataUtil.convertOutData(frameNo));
	    
	}
	
	/**
     * 将字节数组指定区间转换为十六进制字符串
     * @param recieveData   整张数据（部分）
     * @param startIndex    数组起始位置索引（包含）       
     * @param endIndex      数组结束位置索引（不包含）
     * @return              解析后的字节码
     */
	private String genFrameProp(byte[] recieveData, int startIndex, int endIndex){
	    // Each byte in [startIndex, endIndex) becomes two zero-padded lowercase hex digits; e.g.
	    // bytes 0x05 and 0xAB give "05ab".
	    StringBuffer result = new StringBuffer();
	    for(int i = startIndex; i < endIndex; i++){ 
            String temp = Integer.toHexString((recieveData[i] & 0xff));
            if(temp.length() == 1){
                temp = "0"+temp;
            }           
            result.append(temp);
        }
        return result.toString();
	} 

}
