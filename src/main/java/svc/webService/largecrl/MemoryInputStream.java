package svc.webService.largecrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Stream n'utilisant qu'un byte[] comme source de donnees, sans travailler sur
 * une copie et en pouvant manipuler les index de données
 * 
 */

public class MemoryInputStream extends ByteArrayInputStream {
	/**
	 * offset is the absolute index in buf where this window starts; pos and count are absolute
	 * too.
	 */
	protected int offset; 
	
	public MemoryInputStream(byte[] b, int off, int len) {
		super(b, off, len);
		offset = off;
	}

	public MemoryInputStream(byte[] b) {
		super(b);
		offset = 0;
	}

	public int getPosition() {
		return pos;
	}

	public int getLength() {
	    // Example: buf of 7 bytes, off 2, len 7 gives count 7 (capped at buf.length), so the
	    // length is 5.
	    return count - offset;
    }
	
	public int getOffset() {
	    return offset;
    }
	
	/**
	 * Définit la position courante du pointeur dans le stream.
	 * Cette position doit être comprise entre l'index de départ et la taille.
	 * Dans le cas contraire, elle est ramenée à la borne la plus proche.
	 * @param pos la position
	 */
	public synchronized void setPosition(int pos) {
		// Clamped into [offset, count]. Example with offset 2 and count 7: setPosition(9) gives 7
		// and setPosition(0) gives 2.
		if ((pos >= offset) && (pos <= count)) {
			this.pos = pos;
		} else if (pos < offset) {
			this.pos = offset;
		} else if (pos > count) {
			this.pos = count; 
		}
	}
	
	public void back() {
		setPosition(pos - 1);
	}
	/**
	 * Réinitialise le stream pour pouvoir le relire depuis son début effectif
	 */
	public synchronized void reInit() {
		// Also moves mark, so a later reset() returns to the window start and not to an older
		// mark.
		pos = offset;
		mark = offset;
	}
	
	/**
	 * @return le tableau buffer interne utilisé par la ByteArrayInputStream mère
	 */

	public byte[] getBuffer() {
		// The live array, not a copy. Writes to it change what every stream sharing it reads.
		return buf;
	}
	
	public void close() throws IOException {
		super.close();
	}

	public static void main(String[] args) {
		byte[] buf = { 0, 1, 2, 3, 4, 5, 6 };
		MemoryInputStream bais = new MemoryInputStream(buf, 2, buf.length);
		bais.setPosition(6);
		bais.reInit();
		int i = 0;
		do {
			i = bais.read();
			System.out.println(i);
		} while (i != -1);
	}
}
