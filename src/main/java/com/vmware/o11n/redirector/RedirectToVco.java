package com.vmware.o11n.redirector;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Permanently redirects the current url to the same url with the prefix
 * directory added, or removes the prefix when the url already starts with it.
 */
public class RedirectToVco extends HttpServlet {
	private static final long serialVersionUID = -7357594323106147843L;
	private String prefix;

	public void init(ServletConfig config) throws ServletException {
		prefix = config.getInitParameter("prefix");
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		String to;
		// The prefix init parameter is configured without a leading slash; the slash is added here
		// and when building the prefixed URL. Only a whole first segment counts as the prefix.
		if ((req.getRequestURI() + "/").startsWith("/" + prefix + "/"))
			to = removePrefixFromOriginalUrl(req);
		else
			to = prefixOriginalUrlWith(req, prefix);

		resp.setHeader("Location", to);
		// Location must be set before this call, because sendError commits the response.
		resp.sendError(HttpServletResponse.SC_MOVED_PERMANENTLY);
	}

	private String removePrefixFromOriginalUrl(HttpServletRequest req) {
		StringBuilder sb = new StringBuilder();
		String scheme = req.getScheme();
		int port = req.getServerPort();

		sb.append(scheme).append("://").append(req.getServerName());
		// The port is always written, even a scheme's default.
		sb.append(":").append(port);
		// Drops the leading slash plus the prefix, so with prefix "vco" the URI "/vco/a/b" becomes
		// "/a/b".
		sb.append(req.getRequestURI().substring(1 + this.prefix.length()));
		if (req.getQueryString() != null) {
			sb.append('?');
			sb.append(req.getQueryString());
		}

		return sb.toString();
	}

	private String prefixOriginalUrlWith(HttpServletRequest req, String prefix) {
		StringBuilder sb = new StringBuilder();
		String scheme = req.getScheme();
		int port = req.getServerPort();

		sb.append(scheme).append("://").append(req.getServerName());
		sb.append(":").append(port);
		sb.append("/" + prefix);
		sb.append(req.getRequestURI());
		if (req.getQueryString() != null) {
			sb.append('?');
			sb.append(req.getQueryString());
		}

		return sb.toString();
	}

}
