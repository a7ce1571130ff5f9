/*
 * Checks DL/T 645-2007 validation, packing and unpacking against hand-built frames. READ_REPLY
 * holds a reply without wake-up bytes, so tests can prepend any number of FE, append trailing
 * bytes or alter single bytes to probe each rejection. The protocol object also keeps the text of
 * the last frame it packed, which frameText reads back.
 */
package com.jalrotor.dlt645;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jalrotor.dlt645.v2007.DLT645ProtocolV2007;
import com.jalrotor.util.ConvertDataUtil;

public class DLT645ProtocolV2007Test {

	// 读数据应答：数据标识00010000，数据00120156，校验码手算
	private static final String READ_REPLY = "68 01 00 00 00 00 00 68 91 08 33 33 34 33 89 34 45 33 6C 16";

	private DLT645ProtocolV2007 protocol = new DLT645ProtocolV2007();

	private DLT645Frame readRequest() {
		DLT645Frame frame = new DLT645Frame();
		frame.setDevAddr("000000000001");
		frame.setControlCode("11");
		frame.setItemId("00010000");
		return frame;
	}

	private static byte[] bytes(String hex) {
		return ConvertDataUtil.hexStringToByte(hex.replace(" ", ""));
	}

	private DLT645Frame unpack(String hex) {
		return protocol.unpackageFrame(bytes(hex));
	}

	@Test
	public void checkRequestFrame() {
		assertTrue(protocol.isValidFrame(readRequest()));
	}

	@Test
	public void checkRejectsMissingParts() {
		DLT645Frame frame = readRequest();
		frame.setItemId(null);
		assertFalse("0x11 needs an item id", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setControlCode("12");
		assertFalse("0x12 needs a frame number", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setControlCode("14");
		frame.setPassword("02000000");
		frame.setOperatorCode("00000001");
		frame.setData("");
		assertFalse("0x14 needs data", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setDevAddr("0001");
		assertFalse("short address", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setFrameWakeUpCode("");
		assertFalse("empty wake-up", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setFrameEndCode(null);
		assertFalse("empty end code", protocol.isValidFrame(frame));
	}

	@Test
	public void packRequest() {
		DLT645Frame frame = readRequest();
		// Item 00010000 reversed is 00 00 01 00; adding 0x33 gives 33 33 34 33, and the checksum
		// sum is 0x1B3, so B3.
		assertArrayEquals(bytes("FE FE FE FE 68 01 00 00 00 00 00 68 11 04 33 33 34 33 B3 16"), protocol.packageFrame(frame));
		assertEquals("04", frame.getnDataLen());
	}

	@Test
	public void packFrameNumberNotReversed() {
		DLT645Frame frame = readRequest();
		frame.setControlCode("12");
		frame.setFrameNo("05");
		// Frame number 05 follows the item as 38, and the length rises to 05.
		assertArrayEquals(bytes("FE FE FE FE 68 01 00 00 00 00 00 68 12 05 33 33 34 33 38 ED 16"), protocol.packageFrame(frame));
	}

	@Test
	public void frameText() {
		// Before any packing the stored frame text is empty.
		assertEquals("", protocol.getFrameContent());
		protocol.packageFrame(readRequest());
		assertEquals("FEFEFEFE6801000000000068110433333433B316", protocol.getFrameContent());
		assertEquals("FE FE FE FE 68 01 00 00 00 00 00 68 11 04 33 33 34 33 B3 16", protocol.getFrameContentWithSpace());
	}

	@Test
	public void unpackReply() {
		DLT645Frame frame = unpack("FE FE FE FE " + READ_REPLY);
		assertEquals("000000000001", frame.getDevAddr());
		assertEquals("91", frame.getControlCode());
		assertEquals("08", frame.getnDataLen());
		assertEquals("00010000", frame.getItemId());
		assertEquals("00120156", frame.getData());
		assertEquals("6C", frame.getEvenVerifyCode().toUpperCase());
		assertEquals("16", frame.getFrameEndCode());
	}

	@Test
	public void unpackWakeUpAndTrailingBytes() {
		assertEquals("00120156", unpack(READ_REPLY).getData());
		assertEquals("00120156", unpack("FE FE " + READ_REPLY).getData());
		// One leading FE still yields a four-FE wake-up code, so this field is not a count of the
		// bytes received.
		assertEquals("FEFEFEFE", unpack("FE " + READ_REPLY).getFrameWakeUpCode().toUpperCase());
		DLT645Frame frame = unpack("FE FE FE FE " + READ_REPLY + " 00 00");
		assertEquals("00120156", frame.getData());
		assertEquals("6C", frame.getEvenVerifyCode().toUpperCase());
	}

	@Test
	public void unpackRejectsBadFrames() {
		// replaceFirst alters the start code only, and the checksum is raised by one to match.
		assertNull("bad start code", unpack(READ_REPLY.replaceFirst("68", "69").replace("6C 16", "6D 16")));
		// This input is fifteen bytes in all, wake-up included.
		assertNull("under 16 bytes", unpack("FE FE FE FE 68 01 00 00 00 00 00 68 91 62 16"));
		assertNull("bad checksum", unpack(READ_REPLY.replace("6C 16", "6D 16")));
		assertNull(protocol.unpackageFrame(new byte[0]));
	}

	@Test
	public void unpackReplyCodes() {
		// The single data byte 35 less 0x33 decodes to 02.
		DLT645Frame error = unpack("68 01 00 00 00 00 00 68 D1 01 35 D8 16");
		assertEquals("D1", error.getControlCode().toUpperCase());
		assertEquals("02", error.getData());
		// With control 92 the ninth data byte, 38, decodes to frame number 05, after the item and
		// the four data bytes.
		DLT645Frame next = unpack("68 01 00 00 00 00 00 68 92 09 33 33 34 33 89 34 45 33 38 A6 16");
		assertEquals("00010000", next.getItemId());
		assertEquals("00120156", next.getData());
		assertEquals("05", next.getFrameNo());
	}
}
