// Stand-in for the maker's diagnostic link library (com.priralio.diagcom), which can't be had:
// only the one call that KwpDiagService makes. The host app hands its link in.
package com.priralio.diagcom.management;

public interface DiagServiceComProtocol {
	/** Sends one KWP2000 request and gives back the ECU's reply, or null when the link gives none. */
	byte[] sendRequest(byte[] request);
}
