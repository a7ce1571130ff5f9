/*
 * Builds and parses DL/T 645-2007 meter frames, with a frame object that holds each field as hex
 * text. packageFrame lays out the wake-up bytes, start code, device address, control code, length,
 * a data field chosen per control code by packageFrameDataField, the checksum and the end code. It
 * keeps the hex text in frameContent, so the two getters show the most recently packaged frame, or
 * an empty string before any. unpackageFrame pads the wake-up prefix, trims after the end code,
 * verifies the checksum, reads the fixed header positions and passes the data field to
 * configFrameDataField, which splits it by response control code. isValidFrame only checks that
 * the fields a request needs are present.
 */
package com.jalrotor.dlt645.v2007;

import com.jalrotor.dlt645.DLT645Frame;
import com.jalrotor.dlt645.DLT645ProtocolInterface;
import com.jalrotor.dlt645.exception.FrameFormatException;
import com.jalrotor.util.ConvertDataUtil;

/**
 * 
 * <b>类名称：</b>DLT645ProtocolV2007<br>
 * <b>类描述：</b>645-2007规约解析<br>
 *
 */
public class DLT645ProtocolV2007 implements DLT645ProtocolInterface{
	
	/*--------------------------各数据域字节索引配置---------------------------*/
	// 前渲字符
	private static final int FRAME_WAKEUP_CODE_START_INDEX = 0; // 帧前渲字符(FE/FEFE/FEFEFE...)起始索引
	/**
	 * Exclusive end, so the wake-up prefix is bytes 0 to 3; getDataForUnPackage ensures four are
	 * present so the start code lands at index 4.
	 */
	private static final int FRAME_WAKEUP_CODE_END_INDEX = 4; // 帧前渲字符结束索引
	// 设备地址
	private static final int DEV_ADDR_CODE_START_INDEX = 5; // 设备地址起始索引
	/**
	 * Exclusive end, so the address is the six bytes 5 to 10; index 11 holds the second start
	 * code, which unpacking does not read.
	 */
	private static final int DEV_ADDR_CODE_END_INDEX = 11; // 设备地址结束索引
    // 控制码
	private static final int CONTROL_CODE_INDEX = 12; // 控制码控制码索引
	// 数据域长度
	private static final int N_DATA_LEN_INDEX = 13; // 数据域长度条目数据索引
	// 帧起始符
	private static final int FRAME_START_CODE_INDEX = 4;
	// 数据域内容数据项DI段
	private static final int DATA_FIELD_START_INDEX = 14; // 数据域内容数据项DI段起始索引
	/**
	 * Offset inside the copied data-field array, not inside the whole frame.
	 */
	private static final int DATA_FIELD_ITEMID_START_INDEX = 0; // 数据项DI中ItemId起始索引
	
	// 数据Step
	private static final int DATA_STEP = 4;
	// 设备地址Step
	private static final int DEV_ADDR_STEP = 6;
	// ERR 占位长度
	private static final int ERR_STEP = 1;
	
	/**
	 * Hex text of the last frame built by packageFrame on this instance; each call overwrites it.
	 */
	private String frameContent = "";

	/**
	 * Reports presence only: hex format, byte order and checksum are not checked, and a missing
	 * field never throws out of this method because each FrameFormatException is caught where it
	 * is thrown.
	 */
	@Override
	public boolean isValidFrame(DLT645Frame frame) {
		// Every check below runs even after one fails, so all missing fields are printed in one
		// pass instead of stopping at the first.
		boolean isValidFlag = true;
		
		String controlCode = frame.getControlCode();
		String itemId = frame.getItemId();
		String password = frame.getPassword();
		String operateCode = frame.getOperatorCode();
		String data = frame.getData();
		String frameNo = frame.getFrameNo();
		String frameWakeUpCode =  frame.getFrameWakeUpCode();
		String frameStartCode = frame.getFrameStartCode();
		String devAddr = frame.getDevAddr();
		String frameEndCode = frame.getFrameEndCode();
		
		if(ConvertDataUtil.isEmptyString(frameWakeUpCode)) {
			try{
				throw new FrameFormatException("数据帧的前导字节为空!");
			}catch(Exception e) {
				e.printStackTrace();
				isValidFlag = false ;
			}
		}
		if(ConvertDataUtil.isEmptyString(frameStartCode)) {
			try{
				throw new FrameFormatException("数据帧的起始符为空!");
			}catch(Exception e) {
				e.printStackTrace();
				isValidFlag = false ;
			}
		}
		if(ConvertDataUtil.isEmptyString(devAddr)) {
			try{
				throw new FrameFormatException("数据帧的设备地址为空!");
			}catch(Exception e) {
				e.printStackTrace();
				isValidFlag = false ;
			}
		} else if(frame.getDevAddr().length()!=12) {
			try{
				throw new FrameFormatException("数据帧的设备地址不足6字节高位请补0!");
			}catch(Exception e) {
				e.printStackTrace();
				isValidFlag = false ;
			}
		}
		if(ConvertDataUtil.isEmptyString(controlCode)) {
			try{
				throw new FrameFormatException("数据帧的控制码为空!");
			}catch(Exception e) {
				e.printStackTrace();
				isValidFlag = false ;
			}
		}else{
			// 控制码判断
			int code = Integer.valueOf(controlCode,16);
			// Each listed request control code requires some of the fields that make up its data
			// field; a code with no case adds no requirement beyond the header checks.
			switch(code){
			    case 0x08:
			    	if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
			    	break;
				// 读数据
				case 0x11:
					if(ConvertDataUtil.isEmptyString(itemId)){
			    		try {
							throw new FrameFormatException("数据标识为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				// 读后继数据
				case 0x12:
					if(ConvertDataUtil.isEmptyString(itemId)){
			    		try {
							throw new FrameFormatException("数据标识为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					// A follow-up read also needs the sequence number, which packageFrameDataField
					// appends after the item id.
					if(ConvertDataUtil.isEmptyString(frameNo)){
			    		try {
							throw new FrameFormatException("数据帧序号为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				// 写数据
				case 0x14:
					if(ConvertDataUtil.isEmptyString(itemId)){
			    		try {
							throw new FrameFormatException("数据标识为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					if(ConvertDataUtil.isEmptyString(password)){
			    		try {
							throw new FrameFormatException("密码为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					if(ConvertDataUtil.isEmptyString(operateCode)){
		    		try {
						throw new FrameFormatException("操作者代码为空！");
					} catch (FrameFormatException e) {
						e.printStackTrace();
						isValidFlag = false;
					}
		    	}
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				// 写通讯地址
				case 0x15:
					try {
						if(ConvertDataUtil.isEmptyString(data)){
							throw new FrameFormatException("数据帧数据为空！");
						}
					} catch (FrameFormatException e) {
						e.printStackTrace();
						isValidFlag = false;
					}
			    	break;
				// 冻结命令
				case 0x16:
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				case 0x17:
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				// 修改密码
				case 0x18:
					if(ConvertDataUtil.isEmptyString(itemId)){
			    		try {
							throw new FrameFormatException("数据标识为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					if(ConvertDataUtil.isEmptyString(password)){
			    		try {
							throw new FrameFormatException("密码为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				case 0x19:
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				case 0x1A:
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
				case 0x1B:
					if(ConvertDataUtil.isEmptyString(data)){
			    		try {
							throw new FrameFormatException("数据帧数据为空！");
						} catch (FrameFormatException e) {
							e.printStackTrace();
							isValidFlag = false;
						}
			    	}
					break;
			}
		}
		
		
		// An empty end code also reports an empty item id, and the end-code check below clears the
		// flag either way.
		if(ConvertDataUtil.isEmptyString(frameEndCode)) {
			if(ConvertDataUtil.isEmptyString(itemId)){
	    		try {
					throw new FrameFormatException("数据标识为空！");
				} catch (FrameFormatException e) {
					e.printStackTrace();
					isValidFlag = false;
				}
	    	}
			try{
				throw new FrameFormatException("数据帧的结束符为空!");
			}catch(Exception e) {
				e.printStackTrace();
				isValidFlag = false ;
			}
		}
		
		return isValidFlag;
	}

	/**
	 * Builds the outgoing frame as one hex string and converts it to bytes; as a side effect it
	 * writes the computed length back into the frame.
	 */
	@Override
	public byte[] packageFrame(DLT645Frame frame) {
		String frameWakeUpCode =  frame.getFrameWakeUpCode();
		String frameStartCode = frame.getFrameStartCode();
		// The address goes through reverseData here, and unpackageFrame passes the received
		// address through reverseData again before storing it.
		String devAddr = ConvertDataUtil.reverseData(frame.getDevAddr());
		String controlCode = frame.getControlCode(); // 控制码
		String dataField =  this.packageFrameDataField(frame); // 数据域
		// The length is half the hex character count, e.g. a read request with a four-byte item id
		// gives 8 characters, 4 bytes and "4", padded to "04" since toHexString gives one digit
		// below 16.
		String nDataLen = Integer.toHexString(dataField.length()/2);
		if(nDataLen.length()==1) {
			nDataLen = "0"+nDataLen;
		}
		frame.setnDataLen(nDataLen);
		// The start code appears twice, before and after the address, so the frame's start code
		// must be the value expected in both places; the wake-up prefix is left out, so genCsCode
		// never sees those bytes.
		String needConvertData = frameStartCode+devAddr+frameStartCode+controlCode+nDataLen+dataField;
		String evenVerifyCode = ConvertDataUtil.genCsCode(needConvertData);
		// Padding keeps the checksum two hex digits, so a one-character result such as "a" becomes
		// "0a".
		if(null!=evenVerifyCode &&  evenVerifyCode.length() == 1){
			evenVerifyCode = "0" + evenVerifyCode;
		}
		String frameEndCode = frame.getFrameEndCode();
		String newFrame = frameWakeUpCode+needConvertData+evenVerifyCode+frameEndCode;
		// Stored as text before conversion, so getFrameContent and getFrameContentWithSpace show
		// this same frame.
		frameContent = newFrame;
		return ConvertDataUtil.hexStringToByte(newFrame);
	}
	
	@Override
	public String getFrameContent(){
		return frameContent;
	}
	
	/**
	 * Formats the same stored text through splitData, so it reflects only the last packageFrame
	 * call.
	 */
	@Override
	public String getFrameContentWithSpace(){
		return ConvertDataUtil.splitData(frameContent);
	}
	
	/**
	 * <p>
	 * 方法名称: packageFrameDataField|描述: 数据域解析
	 * </p>
	 * @param frame
	 * @return
	 */
	public String packageFrameDataField(DLT645Frame frame) {
		StringBuffer dataField = new StringBuffer();
		String itemId = frame.getItemId();
		String password = frame.getPassword();
		String operateCode = frame.getOperatorCode();
		String data = frame.getData();
		String frameNo = frame.getFrameNo();
		String controlCode = frame.getControlCode(); // 控制码
		// Parsed as hex, so "11" selects case 0x11; a control code with no case leaves the data
		// field empty and packageFrame then writes a length of "00".
		int code = Integer.valueOf(controlCode,16);
		switch(code){
		    case 0x08:
		    	if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
		    	break;
			// 读数据
			case 0x11:
				if(!ConvertDataUtil.isEmptyString(itemId)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
				}
				break;
			// 读后继数据
			case 0x12:
				if(!ConvertDataUtil.isEmptyString(itemId)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
				}
				if(!ConvertDataUtil.isEmptyString(frameNo)){
					// The sequence number goes through convertInData only, without reverseData;
					// configFrameDataField likewise skips reverseData when reading it back.
					dataField.append(ConvertDataUtil.convertInData(frameNo));
				}
				break;
			// 写数据
			case 0x14:
				// Appends in wire order: item id, password, operator code, then data; an empty
				// field is simply left out, which shifts the ones after it.
				if(!ConvertDataUtil.isEmptyString(itemId)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
				}
				if(!ConvertDataUtil.isEmptyString(password)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(password)));
				}
				if(!ConvertDataUtil.isEmptyString(operateCode)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(operateCode)));
				}
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				
				break;
			// 写通讯地址
			case 0x15:
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
		    	break;
			// 冻结命令
			case 0x16:
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				break;
			case 0x17:
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				break;
			// 修改密码
			case 0x18:
				if(!ConvertDataUtil.isEmptyString(itemId)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
				}

				if(!ConvertDataUtil.isEmptyString(password)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(password)));
				}

				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				break;
			case 0x19:
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				break;
			case 0x1A:
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				break;
			case 0x1B:
				if(!ConvertDataUtil.isEmptyString(data)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(data)));
				}
				// Here data is written before the item id, the opposite order to the other codes
				// that carry both.
				if(!ConvertDataUtil.isEmptyString(itemId)){
					dataField.append(ConvertDataUtil.reverseData(ConvertDataUtil.convertInData(itemId)));
				}
				break;
		}
		
		
		return dataField.toString();
	}

	@Override
	public DLT645Frame unpackageFrame(byte[] recieveData) {
		// Order matters: the wake-up bytes are padded first so the header indices hold, then bytes
		// after the last end code are cut so len-1 and len-2 point at the end code and checksum,
		// and a frame with no end code or a wrong checksum gives null.
		recieveData = getDataForUnPackage(recieveData);
		recieveData = checkEndCode(recieveData);
		// Sixteen bytes is the smallest frame: four wake-up bytes, start code, six address bytes,
		// second start code, control code, length, checksum and end code, with an empty data
		// field.
		if(null==recieveData || recieveData.length < DATA_FIELD_START_INDEX + 2){
			return null;
		}
		int len = recieveData.length;
		// 取前导字符
		String frameWakeUpCode = this.genFrameProp(recieveData, FRAME_WAKEUP_CODE_START_INDEX, FRAME_WAKEUP_CODE_END_INDEX);
		// 帧起始符68
		String frameStartCode = Integer.toHexString(recieveData[FRAME_START_CODE_INDEX]&0xFF);
		// toHexString gives lowercase digits, and "68" has no letters, so the plain string
		// comparison matches the byte 0x68.
		if(!"68".equals(frameStartCode)){
			try {
				throw new FrameFormatException("电表返回的数据格式不合法，请检查！");
			} catch (FrameFormatException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// 取设备地址
		String devAddr = this.genFrameProp(recieveData, DEV_ADDR_CODE_START_INDEX, DEV_ADDR_CODE_END_INDEX);
		// 控制码
		String controlCode = Integer.toHexString(recieveData[CONTROL_CODE_INDEX]&0xFF);
		// Padding gives the stored code the same two-digit form as request codes, e.g. 0x08 gives
		// "08" instead of "8".
		if(controlCode.length()==1) {
			controlCode = "0"+ controlCode;
		}
        // 数据域长度取低字节部分   
		String nDataLen = Integer.toHexString(recieveData[N_DATA_LEN_INDEX]&0xFF);
		if(nDataLen.length()==1) {
			nDataLen = "0"+ nDataLen;
		}
		
		// 读检验码
		String evenVerifyCode = Integer.toHexString(recieveData[len-2]&0xFF);
		if(null!=evenVerifyCode &&  evenVerifyCode.length() == 1){
			evenVerifyCode = "0" + evenVerifyCode;
		}
		// 取结束符
		String frameEndCode = Integer.toHexString(recieveData[len-1]&0xFF);
		// 封装对象
		DLT645Frame frame = new DLT645Frame();
		frame.setFrameWakeUpCode(frameWakeUpCode);
		frame.setFrameStartCode(frameStartCode);
		frame.setDevAddr(ConvertDataUtil.reverseData(devAddr));
		frame.setControlCode(controlCode);
		frame.setnDataLen(nDataLen);
		// The data field is located from the array length, not from nDataLen, so the length byte
		// is stored but never used to slice.
		this.configFrameDataField(frame, recieveData);
		frame.setEvenVerifyCode(evenVerifyCode);
		frame.setFrameEndCode(frameEndCode);
		return frame;
	}
	
	/**
	 * Normalises the wake-up prefix to four 0xFE bytes, which are -2 as signed Java bytes, so that
	 * the start code sits at index 4. Input shorter than four bytes makes the index 3 read throw
	 * inside the try, and the method returns null.
	 */
	public static byte[] getDataForUnPackage(byte[] beforeData){
		try {
			if(null==beforeData || beforeData.length==0){
	    		return null;
		    }
			int index = -1;
	    	// 总共4前导字节
	    	if(beforeData[3]==-2){
	    		return beforeData;
	    	}else{
	    		if(beforeData[2]==-2){
	    			index = 2;
	    		}else if(beforeData[1]==-2){
	    			index = 1;
	    		}else if(beforeData[0]==-2){
	    			index = 0;
	    		}
	    		// 若没有前导但是仍有数据返回
	    		if(index < 0){
	    			int len = beforeData.length;
			    	byte [] data = new byte[len+4];
			    	data[0] = -2;
			    	data[1] = -2;
			    	data[2] = -2;
			    	data[3] = -2;
			    	for(int i=0;i<beforeData.length;i++){
			    		data[i+4] = beforeData[i];
			    	}		
			    	return data;
	    		}else{
			    	// Prepends 3 minus the index of the last 0xFE found, e.g. FE FE 68 finds index
			    	// 1, adds two and gives FE FE FE FE 68.
			    	int count = 3-index;
			    	byte [] data = new byte[beforeData.length+count];
			    	for(int i=0;i<count;i++){
			    		data[i] = -2;
			    	}
			    	for(int i=0;i<beforeData.length;i++){
			    		data[i+count] = beforeData[i];
			    	}		
			    	return data;
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
	}
	
	/**
	 * Finds the last 0x16 byte (decimal 22) as the end code, checks the byte before it as the
	 * checksum and drops anything after the end code.
	 */
	public byte[] checkEndCode(byte[] beforeData){
		if(null==beforeData || beforeData.length==0){
    		return null;
	    }
		int len = beforeData.length;
		int index = -1;
		for(int i=len-1;i>=0;i--){
			if(22==beforeData[i]){
				index = i;
				break;
			}
		}
		// 校验码为帧起始符68至校验码前各字节之和的低8位，无结束符或校验码错误时返回null
		int cs = 0;
		// Sums the bytes from the start code up to two before the end code. Signed bytes are fine,
		// because casting the sum to byte keeps its low 8 bits, e.g. 0x68 plus 0xFE gives 0x166
		// unsigned and 0x66 either way.
		for(int i=FRAME_START_CODE_INDEX;i<index-1;i++){
			cs += beforeData[i];
		}
		// An index of -1 (no end code), or any index at or before the start code, fails the first
		// test, which also keeps index-1 from reaching below the header.
		if(index<=FRAME_START_CODE_INDEX || (byte)cs!=beforeData[index-1]){
			return null;
		}
		// Cutting here lets the caller read the checksum and end code at len-2 and len-1.
		if(index<len-1){
			byte[] data = new byte[index+1];
			for(int i=0;i<=index;i++){
				data[i] = beforeData[i];
			}
			return data;
		}else{
			return beforeData;
		}
	}
	
	/**
	 * <p>方法名称: configFrameDataField|描述: 设置数据域</p> 
	 * @param frame
	 * @param recieveData
	 */
	public void configFrameDataField(DLT645Frame frame,byte [] recieveData){
		// 帧总字节数
		int len = recieveData.length;
		// From unpackageFrame this is two lowercase hex digits such as "91", parsed below as hex.
		String controlCode = frame.getControlCode(); // 控制码
		// 数据域结束位结束索引
		int dataFieldEndIndex = len-2;
		// 数据标识
		String itemId="";
		// 密码
		String password="";
		// 操作者代码
		String operatorCode="";
		// 数据
		String data="";
		// 序号
		String frameNo="";
		// Only true when the data field has at least one byte. Otherwise every field stays empty.
		if(dataFieldEndIndex>DATA_FIELD_START_INDEX){
			// 除去数据域其他部分字节数
			int dataEndIndex = dataFieldEndIndex-DATA_FIELD_START_INDEX;
			// 计算数据域字节数
			byte [] dataField = new byte[dataFieldEndIndex-DATA_FIELD_START_INDEX];
			// Copies bytes 14 through len-3 so the cases can index from zero; e.g. a 22-byte frame
			// gives six data bytes taken from indices 14 to 19, and dataEndIndex is 6.
			int j = 0;
			for(int i = DATA_FIELD_START_INDEX;i<dataFieldEndIndex;i++){
				dataField[j] = recieveData[i];
				j++;
			}
			int code = Integer.valueOf(controlCode,16);
			// Each response control code selects a layout; a code with no case leaves every field
			// empty.
			switch(code){
				// 读数据应答
			    case 0x91:
			    	// The first four bytes are the item id and the rest the value; in the six-byte
			    	// example those are bytes 0 to 3 and 4 to 5.
			    	itemId = this.genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);
			    	data = this.genFrameProp(dataField, DATA_STEP, dataEndIndex);
			    	break;
				// 读后继数据应答
				case 0x92:
					itemId = this.genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);
					data =  this.genFrameProp(dataField, DATA_STEP, dataEndIndex-1);
					// The last data byte is the frame number, read as two hex digits like the
					// other fields, e.g. 0x38 gives "38", which convertOutData turns into "05".
					frameNo = this.genFrameProp(dataField, dataEndIndex-1, dataEndIndex);
					break;
				// 读通信地址应答
				case 0x93:
					// Reads six bytes, the width of a device address.
					data = this.genFrameProp(dataField, 0, DEV_ADDR_STEP);
					break;
				case 0x97:
			    	data = this.genFrameProp(dataField, 0, 1);
					break;
				case 0x98:
			    	password = this.genFrameProp(dataField, 0, 4);
					break;
				case 0xB1:
					itemId = this.genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);
			    	data = this.genFrameProp(dataField, DATA_STEP, dataEndIndex);
					break;
				case 0xB2:
					itemId = this.genFrameProp(dataField, DATA_FIELD_ITEMID_START_INDEX, DATA_STEP);
					data =  this.genFrameProp(dataField, DATA_STEP, dataEndIndex-1);
					frameNo = this.genFrameProp(dataField, dataEndIndex-1, dataEndIndex);
					break;
				case 0xD1:
					// These codes read a single byte at offset 0 as data.
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xD2:
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xD4:
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xD6:
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xD7:
			    	data = this.genFrameProp(dataField, 0, ERR_STEP);
			    	// Both fields are read from offset 0, so the password starts with the same
			    	// byte as data.
			    	password = this.genFrameProp(dataField, 0, 4);
					break;
				case 0xD8:
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xD9:
			    	data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xDA:
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
				case 0xDB:
					data = this.genFrameProp(dataField, 0, ERR_STEP);
					break;
			}
		}
		// Each field, empty or not, goes through convertOutData and then reverseData before being
		// stored; frameNo below skips reverseData.
		frame.setItemId(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(itemId)));
		frame.setPassword(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(password)));
		frame.setData(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(data)));
		frame.setOperatorCode(ConvertDataUtil.reverseData(ConvertDataUtil.convertOutData(operatorCode)));
		frame.setFrameNo(ConvertDataUtil.convertOutData(frameNo));
		
	}
	
	/**
	 * <p>方法名称: genFrameProp|描述: 生成帧数据域的属性</p> 
	 * @param recieveData
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	private String genFrameProp(byte[] recieveData,int startIndex,int endIndex){
		// Returns each byte from startIndex up to but not including endIndex as two lowercase hex
		// digits. The end is clamped to the array length and the start to zero, so a slice out of
		// range gives a shorter or empty string instead of throwing, e.g. start 4 and end 1 give
		// "".
		StringBuffer result = new StringBuffer();
		String temp = null;
		int end = Math.min(endIndex, recieveData.length);
		for(int i=Math.max(startIndex, 0);i<end;i++){
			temp = Integer.toHexString(recieveData[i]&0xFF);
			// Bytes below 0x10 format as a single digit, e.g. 0x05 as "5", so a leading zero is
			// added.
			if(1==temp.length()){
				temp = "0"+temp;
			}
			result.append(temp);
		}
		return result.toString();
	}
}
