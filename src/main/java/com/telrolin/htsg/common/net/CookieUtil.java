/*
 * Carries two session cookies from HTTP responses into later requests, with CookieKeeper as the
 * store between calls. SaveCookies reads the Set-Cookie headers and keeps the values of
 * IMZHITU_REMEMBER_ME_COOKIE and JSESSIONID; AddCookies reads them back into one cookie header, so
 * a request carries only what an earlier SaveCookies stored.
 */
package com.telrolin.htsg.common.net;

import android.content.Context;

import com.telrolin.htsg.common.keeper.CookieKeeper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class CookieUtil {

	public static void SaveCookies(HttpResponse response,Context context) {

		Header[] headers = response.getHeaders("Set-Cookie");

		headers.toString();

		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				// Each header value is split on ";" into name=value parts, and trim drops the
				// spaces. Example: "JSESSIONID=ab12; Path=/" gives the keys "JSESSIONID" and
				// "Path". Path matches neither name, so it is ignored.
				String[] cookievalues = headers[i].getValue().split(";");
				for (int j = 0; j < cookievalues.length; j++) {
					// Limit 2 keeps any "=" inside the value. A part with no "=" gives an empty
					// value.
					String[] keyPair = cookievalues[j].split("=", 2);
					String key = keyPair[0].trim();
					String value=keyPair.length>1?keyPair[1].trim():"";

					
					// Names are matched case-sensitively with equals.
					if (key.equals("IMZHITU_REMEMBER_ME_COOKIE")) {
						CookieKeeper.keepCookie(context,value);
					}else if (key.equals("JSESSIONID")){
						CookieKeeper.keepJsessionId(context,value);
					}

				}
			}
		}

	}

	public static void AddCookies(HttpUriRequest request,Context context) {

		StringBuilder sb = new StringBuilder();
		if(CookieKeeper.readCookie(context)!=null){
			sb.append("IMZHITU_REMEMBER_ME_COOKIE").append("=").append(CookieKeeper.readCookie(context)).append(";");
		}
		if(CookieKeeper.readJsessionId(context)!=null){
			sb.append("JSESSIONID").append("=").append(CookieKeeper.readJsessionId(context)).append(";");
		}
		
		
		// With nothing stored, the header is still added, with an empty string. Each pair ends in
		// ";", as in "JSESSIONID=ab12;".
		request.addHeader("cookie", sb.toString());

	}

}
