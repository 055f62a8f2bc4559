/*
 * Singleton that turns each KWP2000 call into a two-byte request of service id and local id, sent
 * over the link given to setComProtocol. setComProtocol must be called before any request, or the
 * call on the null mComProtocol throws. Every public method goes through request, which drops any
 * reply whose first byte is not the service id plus 0x40. highPresResult unpacks the 19 result
 * values into the caller's arrays and holders, and readDataByLocalId hands back the reply without
 * its first byte.
 */
package com.priralio.edc7runuptestservice;

import static com.priralio.edc7runuptestservice.KwpDiagServiceMacro.*;

import com.priralio.bluetooth.VciInterger;
import com.priralio.diagcom.management.DiagServiceComProtocol;

import java.util.Arrays;

/**
 * The KWP2000 services of the high-pressure run-up test, sent over the host's diagnostic link.
 * Each call returns 0 on the ECU's positive reply and -1 on a negative reply or none.
 */
public class KwpDiagService {
	private static final KwpDiagService sInstance = new KwpDiagService();
	private static final int RESULT_COUNT = 19;

	private DiagServiceComProtocol mComProtocol;

	public static KwpDiagService instance() {
		return sInstance;
	}

	public void setComProtocol(DiagServiceComProtocol comProtocol) {
		mComProtocol = comProtocol;
	}

	public int highPresRequest() {
		return request(SID_START_ROUTINE_BY_LOCAL_ID, ROUTINE_ID_HIGH_PRES) == null ? -1 : 0;
	}

	/**
	 * The reply holds the routine id, then 19 unsigned 16-bit big-endian values in the order of
	 * the parameters.
	 */
	public int highPresResult(int[] upTi, int[] upSt, int[] dwnTi, int[] dwnSt,
			VciInterger five1DwnTi, VciInterger five2DwnTi, VciInterger five3DwnTi) {
		byte[] reply = request(SID_REQUEST_ROUTINE_RESULTS_BY_LOCAL_ID, ROUTINE_ID_HIGH_PRES);
		// The reply byte and routine id plus two bytes per value make 2 + 2 * 19 = 40 bytes; a
		// shorter reply returns -1 and leaves the caller's arrays and holders untouched.
		if (reply == null || reply.length < 2 + 2 * RESULT_COUNT) {
			return -1;
		}
		int[] values = new int[RESULT_COUNT];
		for (int i = 0; i < RESULT_COUNT; i++) {
			// Example: bytes 0x03 and 0xE8 give 0x03 << 8 | 0xE8 = 1000; the 0xFF masks stop a
			// byte such as 0xFF from sign-extending, so the largest value is 65535, not -1.
			values[i] = (reply[2 + 2 * i] & 0xFF) << 8 | (reply[3 + 2 * i] & 0xFF);
		}
		System.arraycopy(values, 0, upTi, 0, 4);
		System.arraycopy(values, 4, upSt, 0, 4);
		System.arraycopy(values, 8, dwnTi, 0, 4);
		System.arraycopy(values, 12, dwnSt, 0, 4);
		five1DwnTi.setData(values[16]);
		five2DwnTi.setData(values[17]);
		five3DwnTi.setData(values[18]);
		return 0;
	}

	public int highPresStop() {
		return request(SID_STOP_ROUTINE_BY_LOCAL_ID, ROUTINE_ID_HIGH_PRES) == null ? -1 : 0;
	}

	public int readDataByLocalId(int lid, ParaInOutBuf para) {
		byte[] reply = request(SID_READ_DATA_BY_LOCAL_ID, lid);
		if (reply == null) {
			return -1;
		}
		para.inOutBuf = Arrays.copyOfRange(reply, 1, reply.length);
		return 0;
	}

	/**
	 * Sends the service id and local id, and gives back the positive reply, or null on a negative
	 * reply or none.
	 */
	private byte[] request(int sid, int localId) {
		byte[] reply = mComProtocol.sendRequest(new byte[] { (byte) sid, (byte) localId });
		if (reply == null || (reply[0] & 0xFF) != sid + POSITIVE_RESPONSE_OFFSET) {
			return null;
		}
		return reply;
	}
}
