/*
 * Constants for the KWP2000 service ids and the high-pressure routine id, which KwpDiagService
 * uses through a static import, plus the holder that a data read fills.
 */
package com.priralio.edc7runuptestservice;

/**
 * KWP2000 service ids and the routine id of the high-pressure run-up test.
 */
public class KwpDiagServiceMacro {
	public static final int SID_READ_DATA_BY_LOCAL_ID				= 0x21;
	public static final int SID_START_ROUTINE_BY_LOCAL_ID			= 0x31;
	public static final int SID_STOP_ROUTINE_BY_LOCAL_ID			= 0x32;
	public static final int SID_REQUEST_ROUTINE_RESULTS_BY_LOCAL_ID	= 0x33;
	/**
	 * Example: a positive reply to service 0x31 starts with 0x71.
	 */
	public static final int POSITIVE_RESPONSE_OFFSET				= 0x40;	// 肯定应答 = 服务ID + 0x40
	public static final int ROUTINE_ID_HIGH_PRES					= 0x0A;	// 高压建立测试

	/**
	 * Filled by a read: the reply from the local id on, so inOutBuf[0] is the local id and
	 * inOutBuf[1] the first data byte.
	 */
	public static class ParaInOutBuf {
		public byte[] inOutBuf;
	}
}
