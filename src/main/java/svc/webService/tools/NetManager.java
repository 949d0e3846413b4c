package svc.webService.tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.X509CRL;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

import svc.webService.largecrl.LoadX509LargeCRL;

/**
 * Static helper for downloading CRLs. Failures are reported as a plain Exception whose message is
 * ERROR_CONNECTION, ERROR_SERVER or ERROR_CRL, so callers tell them apart by message only.
 */
final public class NetManager{
	
	
	
	/**
	 * signal qu'un serveur est en erreur suite
	 * Signal that the WebService is in Error. 
	 */
	public final static String ERROR_SERVER = "ERROR SERVER";
	
	
	
	/**
	 * signal que la crl n'est pas valide
	 * Signal that the Crl could not be decode. 
	 */
	public final static String ERROR_CRL = "CRL INVALIDE";


	
	
	/**
	 * signal qu'une erreur de connection
	 * Signal that a connection problem happened. 
	 */
	public final static String ERROR_CONNECTION = "CONNECTION ERROR";
	
	
	
	private static Logger logger = Logger.getLogger(NetManager.class);
	
	
	
	/** 
	 * taille du tableau de byte dans lequel on lit les crl
	 * size of the byte array used to read incoming http stream
	 */
	private final static int BUFFSIZE = 16384; // 16Ko
		
		
	
	/**
	 * on accept des messages/codes retours de moins de 300
	 * maximum message response code that can be accepted
	 */
	private final static int MAX_ACCEPTABLE_RESPONSE_CODE = 300;
		
	/**
	 * Numéro de port de base pour une connexion au protocole LDAP
	 */
	private final static int LDAP_PORT = 389;


	
	
	/** 
	 * singleton : nous n'avons pas besoin d'instancier cette classe
	 * singleton : can't create an instance
	 */
	private NetManager(){
		
		
		

		
	}
	
	

	
	
	/** 
	 * On recupere un httpclient configuré pour utiliser un proxy
	 * This method will return an HttpClient configured to use the proxy if needed.
	 * 
	 * @param url l'url sur laquelle on veut se connecter
	 * 	
	 * @return HttpClient l'httpclient configuré
	 */
	private static HttpClient getProxyConfiguredHttpClient(String url)
	{		
		// The host configuration is attached to the client before the proxy is set on it. Because
		// it is the same object, the later setProxy call still takes effect.
		HttpClient client = null;
		HostConfiguration hostConfig = new HostConfiguration();
		client = new HttpClient();
		client.setHostConfiguration(hostConfig);
		
		try
		{		
			if (WSEnvironment.getInstance().isProxyNeededForUrl(url))
			{
				// set proxy 
				hostConfig.setProxy(WSEnvironment.getInstance().getProxyHost(), WSEnvironment.getInstance().getProxyPort());	
			
				String userName = WSEnvironment.getInstance().getProxyUserName();
				String pass = WSEnvironment.getInstance().getProxyPassword();
				
				// Credentials are set only when both the user name and the password keys exist. If
				// either is missing, the proxy is used without authentication.
				if ((userName != null) && (pass != null))
				{
					// the password is needed to acces http proxy
					HttpState state = new HttpState();
					UsernamePasswordCredentials userPassCred = new UsernamePasswordCredentials(userName, pass);
					// The null realm and null host mean the credentials are not tied to one proxy
					// realm or host.
					state.setProxyCredentials(null, null, userPassCred);
					client.setState(state);
				}
			}
		}
		catch(MalformedURLException e)
		{
			// This is raised when the url itself cannot be parsed. The client is still returned,
			// without a proxy, so the request goes direct.
			logger.error("proxy host or port is misconfigured in conf file", e);
		}
		return client;
	}


	
	
	/** 
	 * On charge la crl via HTTP
	 * According to its url, this method will get the CRL via http protocol
	 * 
	 * @param urlCrl l'url du crl
	 * @return X509CRL la crl
	 * @throws Exception si impossible de la récuperer
	 */
	public static X509CRL getCRLFromHTTP(String urlCrl) throws Exception{
		
		
		BufferedInputStream bufferedStream = null;
		HttpMethod httpMethod= null;
		X509CRL xcrl = null;
		int codeRetour;

		// The proxy decision is taken from the CRL url's host, before the request is built.
		HttpClient client = getProxyConfiguredHttpClient(urlCrl);
			

		
		// create http get method & set parameters
		httpMethod = new GetMethod(urlCrl);
		httpMethod.setRequestHeader("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-powerpoint, application/vnd.ms-excel, application/msword, */*");
		httpMethod.setRequestHeader("Accept-Language", "fr,en-us;q=0.8,en;q=0.5,en-gb;q=0.3");
		httpMethod.setRequestHeader("Connection", "Keep-Alive");
		httpMethod.setFollowRedirects(true);
		
		try{
		// execute du httpmethod
		// execute http method
		
			codeRetour = client.executeMethod(httpMethod);
		}
		catch(HttpException serverException){
			// Protocol and I/O failures both collapse to ERROR_CONNECTION, and the cause is
			// dropped.
			throw new Exception(ERROR_CONNECTION);
		}catch(IOException connectionException){
			throw new Exception(ERROR_CONNECTION);
		}
		
		
		// test on the return of the httpmethod
		try{
			// Any status of 300 or more, including an unfollowed redirect, ends as ERROR_SERVER.
			// The status text thrown here is replaced by the catch below.
			if (codeRetour >= MAX_ACCEPTABLE_RESPONSE_CODE) throw new Exception(httpMethod.getStatusText());
		}catch(Exception serverException){
			throw new Exception(ERROR_SERVER);
		}
		
	
		
		// Any exception while reading or decoding the body, including an invalid CRL, is reported
		// as ERROR_CRL.
		try {
			//create a bufferedinput on the response body
			bufferedStream = new BufferedInputStream(httpMethod.getResponseBodyAsStream(), BUFFSIZE);
			//transform data in X509Crl
			xcrl = (X509CRL)LoadX509LargeCRL.getCrl(bufferedStream);
		} catch (Exception e) {
			throw new Exception(ERROR_CRL);
		}finally{		
			
			try{
				// Close failures are only logged, so they never hide the ERROR_CRL or the decoded
				// CRL.
				if (bufferedStream != null) bufferedStream.close();
			}catch(IOException e){
				logger.warn("unable to close a BufferedInputstream");
			}
		}
			
		
		
		// Reached only after the CRL has been decoded.
		httpMethod.releaseConnection();
		
		// returns X509CRL
		return xcrl;
	}
	
	
	
	
	
}
