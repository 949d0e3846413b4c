/*
 * Static helpers that read DER tag and length bytes directly from a stream, so callers can measure
 * or skip a structure without decoding it, and that pass single objects to Bouncy Castle for full
 * decoding.
 */
package svc.webService.largecrl;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREncodable;

public class ASN1utils {

	protected ASN1utils() {
		super();
	}

	/**
	 * Lit le tag du prochain element et replace le curseur du stream
	 * 
	 * C'est une lecture "speculative"
	 */
	public static int readTagAndReset(InputStream stream) throws IOException {
		// The stream must support mark; reset puts the cursor back on the tag byte, and -1 comes
		// back at end of stream.
		stream.mark(2);
		int tag = stream.read();
		stream.reset();
		return tag;
	}

	/**
	 * The tag is one byte; a length byte up to 127 is the length, otherwise its low 7 bits count
	 * the big-endian bytes that follow. Example: 30 82 01 00 gives tag 48, length 256, structure
	 * length 260.
	 */
	public static ASN1Header ReadASN1Header(InputStream stream) throws IOException {
		int tag; 
		int length;
		int sizeStructure = 0;
		tag = stream.read();
		sizeStructure++;
		if (tag < 0) {
			throw new IOException("EOF found when tag expected");
		}
		length = stream.read();
		sizeStructure++;
		if (length < 0) {
			throw new IOException("EOF found when length expected");
		}
		if (length == 128) {
			throw new IOException("indefinite-length encoding");
		}
		if (length > 127) {
			int size = length & 0x7f;
			if (size > 4) {
				throw new IOException("invalid length encoding");
			}
			length = 0;
			for (int i = 0; i < size; i++) {
				int next = stream.read();
				sizeStructure++;
				if (next < 0) {
					throw new IOException("EOF found reading length");
				}
				length = (length << 8) + next;
			}
			// Keeps length plus header size within int range for the returned structure length.
			if (length < 0 || length > Integer.MAX_VALUE - sizeStructure) {
				throw new IOException("invalid length encoding");
			}
		}
		return new ASN1Header(tag,length, length+sizeStructure);
	}
	
	public static DEREncodable readAndBuildObject(InputStream stream) throws IOException {
		
		// A new ASN1InputStream reads the next whole object from the current position.
		ASN1InputStream asn1In = new ASN1InputStream(stream);
		return asn1In.readObject();
	}

	/**
	 * Uses the same length decoding as ReadASN1Header, with no tag byte and no header-size bound.
	 */
	public static int readASN1Length(InputStream stream) throws IOException {
		int length; 
		
		length = stream.read();
		if (length < 0) {
			throw new IOException("EOF found when length expected");
		}
		if (length == 128) {
			throw new IOException("indefinite-length encoding");
		}
		if (length > 127) {
			int size = length & 0x7f;
			if (size > 4) {
				throw new IOException("invalid length encoding");
			}
			length = 0;
			for (int i = 0; i < size; i++) {
				int next = stream.read();
				if (next < 0) {
					throw new IOException("EOF found reading length");
				}
				length = (length << 8) + next;
			}
			if (length < 0) {
				throw new IOException("invalid length encoding");
			}
		}
		return length;
	}

}
