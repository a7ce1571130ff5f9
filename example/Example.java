/*
 * Builds a DL/T 645-2007 read request (control code 11) from the meter address and data identifier
 * given on the command line, and prints its packed bytes. It then decodes a reply frame given as
 * hex and prints its fields.
 */
import com.jalrotor.dlt645.DLT645Frame;
import com.jalrotor.dlt645.v2007.DLT645ProtocolV2007;
import com.jalrotor.util.ConvertDataUtil;

/**
 * @desc   示例：组V2007读数据帧(控制码11)，并解析电表应答
 *         java -cp target/classes example/Example.java 地址 数据标识 应答帧十六进制
 */
public class Example {
	public static void main(String[] args) {
		DLT645ProtocolV2007 protocol = new DLT645ProtocolV2007();
		DLT645Frame reqFrame = new DLT645Frame();
		reqFrame.setDevAddr(args[0]);
		reqFrame.setControlCode("11");
		reqFrame.setItemId(args[1]);
		if (!protocol.isValidFrame(reqFrame)) {
			System.out.println("request frame is not valid");
			return;
		}
		// The packed bytes are read back from the protocol object, which keeps the text of the
		// last frame it built.
		protocol.packageFrame(reqFrame);
		System.out.println("request:      " + protocol.getFrameContentWithSpace());

		// Spaces are stripped first because hexStringToByte takes every two characters as one
		// byte.
		DLT645Frame reply = protocol.unpackageFrame(ConvertDataUtil.hexStringToByte(args[2].replace(" ", "")));
		if (reply == null) {
			System.out.println("reply is not a valid frame");
			return;
		}
		System.out.println("address:      " + reply.getDevAddr());
		System.out.println("control code: " + reply.getControlCode());
		System.out.println("item id:      " + reply.getItemId());
		System.out.println("data:         " + reply.getData());
	}
}
