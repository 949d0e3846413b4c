package svc.webService.largecrl;

/**
 * Tag and lengths of one DER header. lengthStructure counts the header bytes plus the content.
 * Example: tag 0x30 with short length 5 gives lengthStructure 7.
 */
public class ASN1Header {

	/** Longueur des données construites par ce header */
	private int length;
	
	/** Longueur totale de la structure (header + données) */
	private int lengthStructure;

	private int tag;
	
	/**
	 * Methode de constructeur 
	 * @param tag
	 * @param length
	 * @param lengthStructure
	 */
	public ASN1Header(int tag, int length, int lengthStructure) {
		super();
		this.setLength(length);
		this.setLengthStructure(lengthStructure);
		this.setTag(tag);
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLengthStructure() {
		return lengthStructure;
	}

	public void setLengthStructure(int lengthStructure) {
		this.lengthStructure = lengthStructure;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	
	
}
