/*
 * Checks DL/T 645-1997 handling: which request frames pass validation, the exact bytes packed for
 * a read of item 9010 at address 000000000001, and how replies are decoded or rejected. Each
 * rejection case changes one thing from a valid frame, with the checksum adjusted where needed so
 * only the named fault remains.
 */
package com.jalrotor.dlt645;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jalrotor.dlt645.v1997.DLT645ProtocolV1997;
import com.jalrotor.util.ConvertDataUtil;

public class DLT645ProtocolV1997Test {

	private DLT645ProtocolV1997 protocol = new DLT645ProtocolV1997();

	private DLT645Frame readRequest() {
		DLT645Frame frame = new DLT645Frame();
		frame.setDevAddr("000000000001");
		frame.setControlCode("01");
		frame.setItemId("9010");
		return frame;
	}

	private static byte[] bytes(String hex) {
		return ConvertDataUtil.hexStringToByte(hex.replace(" ", ""));
	}

	@Test
	public void checkRequestFrame() {
		assertTrue(protocol.isValidFrame(readRequest()));
	}

	@Test
	public void checkRejectsMissingParts() {
		DLT645Frame frame = readRequest();
		frame.setItemId("");
		assertFalse("0x01 needs an item id", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setControlCode("0F");
		frame.setData("12345678");
		assertFalse("0x0F needs a password", protocol.isValidFrame(frame));
		frame = readRequest();
		frame.setDevAddr("00000000000001");
		assertFalse("long address", protocol.isValidFrame(frame));
	}

	@Test
	public void packRequest() {
		DLT645Frame frame = readRequest();
		// Item 9010 is byte-reversed to 1090 and each byte gets 0x33, giving 43 C3; the checksum
		// sums 68 through the data, 474 = 0x1DA, so DA.
		assertArrayEquals(bytes("FE FE FE FE 68 01 00 00 00 00 00 68 01 02 43 C3 DA 16"), protocol.packageFrame(frame));
		// packageFrame also writes the data length back into the frame passed in.
		assertEquals("02", frame.getnDataLen());
		assertEquals("FE FE FE FE 68 01 00 00 00 00 00 68 01 02 43 C3 DA 16", protocol.getFrameContentWithSpace());
	}

	@Test
	public void unpackReply() {
		// Data 67 45 33 33 less 0x33 is 34 12 00 00, reversed to 00001234; the 00 after the end
		// code is ignored.
		DLT645Frame frame = protocol.unpackageFrame(bytes("FE FE 68 01 00 00 00 00 00 68 81 06 43 C3 67 45 33 33 70 16 00"));
		assertEquals("000000000001", frame.getDevAddr());
		assertEquals("81", frame.getControlCode());
		assertEquals("9010", frame.getItemId());
		assertEquals("00001234", frame.getData());
		assertEquals("70", frame.getEvenVerifyCode());
	}

	@Test
	public void unpackErrorAndBadStart() {
		// The single data byte 35 less 0x33 decodes to 02.
		DLT645Frame error = protocol.unpackageFrame(bytes("68 01 00 00 00 00 00 68 C1 01 35 C8 16"));
		assertEquals("C1", error.getControlCode().toUpperCase());
		assertEquals("02", error.getData());
		// Checksum 6F is the valid 70 less one, matching the start code lowered from 68 to 67, so
		// only the start code is wrong.
		assertNull(protocol.unpackageFrame(bytes("FE FE FE FE 67 01 00 00 00 00 00 68 81 06 43 C3 67 45 33 33 6F 16")));
		assertNull("bad checksum", protocol.unpackageFrame(bytes("FE FE 68 01 00 00 00 00 00 68 81 06 43 C3 67 45 33 33 71 16")));
		assertNull("no end code", protocol.unpackageFrame(bytes("FE FE 68 01 00 00 00 00 00 68 81 06 43 C3 67 45 33 33 70")));
	}
}
