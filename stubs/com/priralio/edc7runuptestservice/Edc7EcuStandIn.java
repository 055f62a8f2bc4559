// Stand-in for the VCI and the EDC7 ECU behind it, which are not part of this project: it answers
// the KWP2000 services of the high-pressure run-up test from the state that its creator sets.
package com.priralio.edc7runuptestservice;

import com.priralio.diagcom.management.DiagServiceComProtocol;

public class Edc7EcuStandIn implements DiagServiceComProtocol {
	private static final int ROUTINE_ID = 0x0A;

	/** Entry conditions as the status bits of local id 0x34; the routine won't start while any is set. */
	public int statusBits;
	/** The 19 values that the routine measures, in the order of its results. */
	public final int[] values = new int[19];
	/** The service to which the link gives no reply, as a broken link would; -1 for none. */
	public int silentService = -1;

	private boolean mRunning;

	@Override
	public byte[] sendRequest(byte[] request) {
		int sid = request[0] & 0xFF;
		int id = request[1] & 0xFF;
		if (sid == silentService) {
			return null;
		}
		if (sid == 0x21 && id == 0x34) {
			return new byte[] { 0x61, 0x34, (byte) statusBits };
		}
		// Any other service or local id gets requestOutOfRange here, whereas KWP2000 gives
		// serviceNotSupported (0x11) for a service the ECU does not know.
		if (sid < 0x31 || sid > 0x33 || id != ROUTINE_ID) {
			return new byte[] { 0x7F, (byte) sid, 0x31 };	// requestOutOfRange
		}
		if (sid == 0x31 && statusBits != 0) {
			return new byte[] { 0x7F, 0x31, 0x22 };	// conditionsNotCorrect
		}
		if (sid == 0x33 && !mRunning) {
			return new byte[] { 0x7F, 0x33, 0x24 };	// requestSequenceError
		}
		mRunning = sid != 0x32;
		byte[] reply = new byte[sid == 0x33 ? 2 + 2 * values.length : 2];
		reply[0] = (byte) (sid + 0x40);
		reply[1] = (byte) id;
		for (int i = 0; sid == 0x33 && i < values.length; i++) {
			reply[2 + 2 * i] = (byte) (values[i] >> 8);
			reply[3 + 2 * i] = (byte) values[i];
		}
		return reply;
	}
}
