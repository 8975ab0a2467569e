package org.urbanstew.soundcloudapi;

import java.io.IOException;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stand-in for the SoundCloud API client library, which no package registry serves. It has only
 * what this application calls: OAuth 1.0a sign-in, and signed GET, PUT, POST and DELETE requests
 * for API resources. Requests are signed with signpost and sent with httpclient to the host named
 * by the environment variable SOUNDCLOUD_API_HOST (host:port); resources are relative to that
 * host's root.
 */
public class SoundCloudAPI {

	public static final String HOST_VARIABLE = "SOUNDCLOUD_API_HOST";
	private static final String DEFAULT_HOST = "api.soundcloud.com";

	private final String mBaseUrl;
	private final CommonsHttpOAuthConsumer mConsumer;
	private final CommonsHttpOAuthProvider mProvider;

	/** An API that is not signed in yet: sign in with obtainRequestToken and obtainAccessToken. */
	public SoundCloudAPI(String consumerKey, String consumerSecret) {
		String host = System.getenv(HOST_VARIABLE);
		mBaseUrl = "http://" + (host != null && host.length() != 0 ? host : DEFAULT_HOST) + "/";
		mConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		mProvider = new CommonsHttpOAuthProvider(mBaseUrl + "oauth/request_token",
				mBaseUrl + "oauth/access_token", mBaseUrl + "oauth/authorize");
	}

	/** An API signed in with an access token kept from an earlier sign-in. */
	public SoundCloudAPI(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		this(consumerKey, consumerSecret);
		mConsumer.setTokenWithSecret(token, tokenSecret);
	}

	/** Gets a request token and returns the address where the user authorizes it. */
	public String obtainRequestToken(String callbackUrl) throws OAuthException {
		return mProvider.retrieveRequestToken(mConsumer, callbackUrl);
	}

	/** Exchanges the authorized request token and its verifier for the access token. */
	public void obtainAccessToken(String verifier) throws OAuthException {
		mProvider.retrieveAccessToken(mConsumer, verifier);
	}

	public String getToken() {
		return mConsumer.getToken();
	}

	public String getTokenSecret() {
		return mConsumer.getTokenSecret();
	}

	public HttpResponse get(String resource) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException {
		return execute(new HttpGet(mBaseUrl + resource));
	}

	public HttpResponse put(String resource) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException {
		return execute(new HttpPut(mBaseUrl + resource));
	}

	public HttpResponse post(String resource, List<NameValuePair> params) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException {
		HttpPost post = new HttpPost(mBaseUrl + resource);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	public HttpResponse delete(String resource) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException {
		return execute(new HttpDelete(mBaseUrl + resource));
	}

	/** Signs a stream address in its query string, so a player can fetch a private track. */
	public String signStreamUrl(String url) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		synchronized (mConsumer) {
			return mConsumer.sign(url);
		}
	}

	private HttpResponse execute(HttpUriRequest request) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException {
		// The consumer keeps per-request state while it signs, so one request is signed at a time.
		synchronized (mConsumer) {
			mConsumer.sign(request);
		}
		return new DefaultHttpClient().execute(request);
	}
}
