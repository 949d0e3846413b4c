/*
 * Turns a CRL stream into a CRL object. A MemoryInputStream goes straight to X509LargeCRLObject.
 * Any other stream is checked for DER or PEM, copied into a byte array and then parsed. Loading
 * the class registers the Bouncy Castle provider.
 */
package svc.webService.largecrl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CRL;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public final class LoadX509LargeCRL {

	static {
		installBCProvider();
	}
	private LoadX509LargeCRL() {
	}

	public static CRL getCrl(final InputStream stream) throws IOException {
		InputStream in; 
		
		// Streams without mark support are buffered, because the format check and the header reads
		// rely on mark and reset.
		if (! stream.markSupported()) {
			in = new BufferedInputStream(stream);
		}else {
			in = stream;
		}

		CRL crl ;
		// The check uses the original stream; a MemoryInputStream supports mark, so in is that
		// same object here.
		if (stream instanceof MemoryInputStream) {
			crl = new X509LargeCRLObject((MemoryInputStream)in);
		} else {
			crl = generateCRL(in);
		}
		return crl;
	}

	private static CRL generateCRL(final InputStream stream) throws IOException {
		InputStream in; 		
		if (!stream.markSupported()) {
			in = new BufferedInputStream(stream);
		}else {
			in = stream;
		}
		try {
			in.mark(10);
			// 0x30 is the DER SEQUENCE tag that opens a CRL; any other first byte is treated as
			// PEM text.
			if (in.read() != 0x30) {
				in.reset();
				return readPEMCRL(in);
			} else {
				in.reset();
				return readDERCRL(in);
			}
		} catch (IOException ex) {
			throw ex;
		}
	}

	private static CRL readDERCRL(final InputStream stream)
			throws IOException {
		// A header is at most six bytes (tag, length byte, four length bytes), so mark(10) covers
		// it; reset makes the copy include the header.
		stream.mark(10);
		ASN1Header header = ASN1utils.ReadASN1Header(stream); 
		stream.reset();
		byte[] derBytes = readBytes(header.getLengthStructure(), stream);
		return new X509LargeCRLObject(derBytes);
	}

	private static byte[] readBytes(final int length, final InputStream stream) throws IOException {
		// Allocation starts at no more than 65536 bytes and doubles up to the declared length.
		// Example: for 200000 the buffer grows 65536, 131072, 200000.
		byte[] bytes = new byte[Math.min(length, 65536)];
		int read = 0;
		while (read < length) {
			if (read == bytes.length) {
				byte[] grown = new byte[(int) Math.min((long) bytes.length * 2, length)];
				System.arraycopy(bytes, 0, grown, 0, read);
				bytes = grown;
			}
			int n = stream.read(bytes, read, bytes.length - read);
			if (n < 0) {
				throw new EOFException("unexpected end of stream");
			}
			read += n;
		}
		return bytes;
	}

	private static CRL readPEMCRL(final InputStream stream)
			throws IOException {

		StringBuffer buffer = new StringBuffer();
		String line;

		// Skip the first lines until the begin crl is found
		while ((line = readLine(stream)) != null) {
			if (line.equals("-----BEGIN CRL-----")
					|| line.equals("-----BEGIN X509 CRL-----")) {
				break;
			}
		}

		while ((line = readLine(stream)) != null) {
			if (line.equals("-----END CRL-----")
					|| line.equals("-----END X509 CRL-----")) {
				break;
			}
			// PEM needs to have the EOL signs removed, all data is base64 here
			buffer.append(line);
		}

		// If there is no BEGIN marker, or nothing lies between the markers, the buffer stays empty
		// and null is returned.
		if (buffer.length() != 0) {
			return readDERCRL(new ByteArrayInputStream(Base64.decode(buffer
					.toString())));
		}

		return null;
	}

	private static void readFully(final byte[] bytes, final InputStream stream) throws IOException {
		int leftToRead = bytes.length;
		if (leftToRead == 0) {
			return;
		}
		int bytesRead;
		while (leftToRead > 0) {
			bytesRead = stream.read(bytes, bytes.length - leftToRead,
					leftToRead);
			if (bytesRead < 0) {
				throw new EOFException("unexpected end of stream");
			}
			leftToRead -= bytesRead;
		}
	}

	private static String readLine(final InputStream stream)
			throws IOException {
		StringBuffer b = new StringBuffer();
		int ch;
		// Carriage returns are dropped, so CRLF and LF lines read alike; null is returned when the
		// stream ends before a newline.
		while ((ch = stream.read()) != '\n' && ch >= 0) {
			if (ch == '\r') {
				continue;
			}
			b.append((char) ch);
		}

		return ch < 0 ? null : b.toString();
	} 
	
	/**
	 * Installe le Bouncy Castle Provider comme provider JCE.
	 */

	private static void installBCProvider()
	{
		// Checking by name stops repeated calls from adding a second provider.
		if (Security.getProvider("BC") == null)
		{
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	

}
