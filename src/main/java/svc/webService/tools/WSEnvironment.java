package svc.webService.tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Une petite classe utilitaire qui définit les variables d'environnement
 * On centralise toute l'accession aux params dans une seule classe
 * 
 * This class is used to choose to use a proxy and to use JDBC ...
 * All the parameters are located in the svc-webservice resource bundle
 * 
 */

final public class WSEnvironment {
	
	/**
	 * Created lazily under the class lock. The bundle "svc-webservice" is loaded once and kept for
	 * the life of the class.
	 */
	private static WSEnvironment env = null;

	private ResourceBundle res;
	
	/**
	 * /!\ utiliser getInstance() pour obtenir une instance de cette classe
	 * /!\ Do not use this constructor
	 * Use getInstance() instead
	 * 
	 * @param bundleName Le nom du ressource bundle
	 */
	private WSEnvironment (String bundleName){
		
		res = ResourceBundle.getBundle(bundleName);
	}

	/**
	 *  Getter for singleton
	 * 
	 * @param return l'instance de cette classe
	 */
	public static synchronized WSEnvironment getInstance(){
		
		// A missing bundle makes getBundle throw, and env then stays null until the next call.
		if(env==null){
			env = new WSEnvironment("svc-webservice");
		}
		return env;
	}
	
	
	/**
	 * Obtenir l'url de jdbc
	 * Get jdbc url
	 * 
	 * @param return l'url de jdbc  
	 */
	public String getJdbcURL(){
		// Every getter using getString throws MissingResourceException when its key is absent. The
		// only exceptions are the proxy user name and password, which return null instead.
		return res.getString("jdbc.url");
	}
	
	/**
	 * Obtenir le login de l'utilisateur permettant la connection à jdbc
	 * Get login used to connect to jdbc
	 * 
	 * @param return le login
	 */
	public String getJdbcUser(){
		return res.getString("jdbc.user");
	}
	
	/**
	 * Obtenir le mot de passe de l'utilisateur permettant la connection à jdbc
	 * Get the Jdbc password
	 * 
	 * @param return le mot de passe 
	 */
	public String getJdbcPassword(){
		return res.getString("jdbc.password");
	}
	
	/**
	 * Obtenir le driver Jdbc
	 * Get jdbc driver
	 * 
	 * @param return le driver
	 */
	public String getJdbcDriver(){
		return res.getString("jdbc.driver");
	}
	
	
	/**
	 * Obtenir l'url du clientwebservice
	 * 
	 * @param return la chaine de connection au soapclient
	 */
	public String getClientSVCUrl(){
		return res.getString("clientsvc.url");
	}
	
	
	
	/**
	 * Look at the svc-webservice resource bundle to get the download.proxy
	 * information. If set false, no proxy is used for downloading a CRL, if
	 * set to true and if the given url is external to the domain specified
	 * with the propertie proxy.exclude, then a proxy server is used...
	 * 
	 * This method is used to choose if a proxy must be used or not.
	 * 
	 * @param url L'url de la crl
	 * @return boolean si on doit utliiser un proxy
	 * @throws MalformedURLException si l'url est mauvaise
	 */
	public boolean isProxyNeededForUrl(String url) throws MalformedURLException {

		boolean result = true;

		// Only "false" in any case disables the proxy. Any other value applies the exclusion list,
		// and proxy.exclude must then exist.
		if (res.getString("download.proxy").equalsIgnoreCase("false"))
			result = false;
		else
			result = isProxyNeededForUrl(url, res.getString("proxy.exclude"));

		return result;
	}

	/**
	 * accessible par le package
	 * 
	 * @param url l'url a tester
	 * @param excludeString liste des serveurs ou masques exclus, separes par des virgules
	 * @return true si aucun serveur exclu ne correspond a l'hote de l'url
	 * @throws MalformedURLException si l'url est mauvaise
	 */
	protected boolean isProxyNeededForUrl(String url, String excludeString)
		throws MalformedURLException {

		boolean result = true;
		StringTokenizer st = new StringTokenizer(excludeString, "," );
		String urlServer = new URL(url).getHost();

		while( result && st.hasMoreTokens() ) {
			
			if ( isServerInClass(urlServer, st.nextToken()) )
				result = false;
		}

		return result;
	}

	private boolean isServerInClass(String server, String serverOrClassMask) {

		boolean result = false;

		// check if fully qualified server name
		if (server.equals(serverOrClassMask)) {
			result = true;
		} else if ((serverOrClassMask.charAt(0) == '.') || (serverOrClassMask.charAt(serverOrClassMask.length() - 1) == '.') ) {
			// add class to the mask from the begining of the string
			// if the mask has just one "." then it is classmask of the level N
			// for example server www.nowhere.net is in class .net
			if ( server.indexOf(serverOrClassMask) != -1)
				result = true;
		}
		return result;
	}

	public String getProxyHost() {

		return res.getString("proxy.host");
	}

	public int getProxyPort() {

		// A port value that is not a number throws NumberFormatException.
		return Integer.parseInt(res.getString("proxy.port"));
	}

	public String getProxyUserName() {

		String result = null;

		try {
			// A missing key gives null, which makes the proxy run without credentials.
			result = res.getString("proxy.username");

		} catch (MissingResourceException mre) {}
		return result;
	}

	public String getProxyPassword() {

		String result = null;

		try {
			result = res.getString("proxy.password");

		} catch (MissingResourceException mre) {}
		return result;
	}
	
	
	/**
	 * Obtenir le chemin pour les CRL Webarchive
	 * 
	 * @param return Le chemin vers les CRL archivés
	 */
	public String getHTTPPathCRLWebArchive(){
		return res.getString("crl.httppath.web.archive");
	}
	
	
	
}
