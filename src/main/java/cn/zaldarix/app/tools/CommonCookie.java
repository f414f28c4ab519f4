/*
 * Implements the Apache HttpClient Cookie interface as a fixed session cookie named JSESSIONID,
 * with only the value supplied by a subclass. Every other attribute is constant: the domain is the
 * host of a hard-coded URL, the path is /app/, there are no ports, the version is 0 and it is not
 * secure. With no expiry date and isExpired always false, it is never treated as expired.
 */
package cn.zaldarix.app.tools;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * @Description 固定名称为 JSESSIONID 的 Cookie, 值由子类提供
 */
public abstract class CommonCookie implements Cookie{
	
	public abstract String getValue();
	
	@Override
	public String getName() {
		return "JSESSIONID";
	}

	@Override
	public String getComment() {
		return null;
	}

	@Override
	public String getCommentURL() {
		return null;
	}

	@Override
	public Date getExpiryDate() {
		return null;
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public String getDomain() {
		URI uri = null;
		try {
			uri = new URI("http://demo.carshare.example/app");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri.getHost();
	}

	@Override
	public String getPath() {
		return "/app/";
	}

	@Override
	public int[] getPorts() {
		return new int[]{};
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public boolean isExpired(Date date) {
		return false;
	};
}
