// Part of the backend stand-in (stands in for the app's backend servers): one HTTP request as an
// Api sees it. It is the server's HttpExchange with the request body already read, plus the
// request's parsed form and query fields.
package com.dorritor.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;

public class Exchange extends HttpExchange {

    private final HttpExchange exchange_;

    private final byte[] body_;

    private final Map<String, String> fields_;

    Exchange(HttpExchange exchange, byte[] body, Map<String, String> fields) {
        exchange_ = exchange;
        body_ = body;
        fields_ = fields;
    }

    /** @return the first value of a request header, null when absent. */
    public String header(String name) {
        return exchange_.getRequestHeaders().getFirst(name);
    }

    /** @return a field of the query string or of the url-encoded form body, null when absent. */
    public String field(String name) {
        return fields_.get(name);
    }

    /** @return the request body as sent. */
    public byte[] body() {
        return body_;
    }

    /** @return "http://host:port" of this server, as the client addressed it. */
    public String baseUrl() {
        String host = header("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange_.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    @Override
    public Headers getRequestHeaders() {
        return exchange_.getRequestHeaders();
    }

    @Override
    public Headers getResponseHeaders() {
        return exchange_.getResponseHeaders();
    }

    @Override
    public URI getRequestURI() {
        return exchange_.getRequestURI();
    }

    @Override
    public String getRequestMethod() {
        return exchange_.getRequestMethod();
    }

    @Override
    public HttpContext getHttpContext() {
        return exchange_.getHttpContext();
    }

    @Override
    public void close() {
        exchange_.close();
    }

    @Override
    public InputStream getRequestBody() {
        // Each call gives a new stream over the body that dispatch has already read, so the body
        // can be read again from the start. The JDK's HttpExchange differs: its request body is
        // the connection's one stream, which can be read only once.
        return new ByteArrayInputStream(body_);
    }

    @Override
    public OutputStream getResponseBody() {
        return exchange_.getResponseBody();
    }

    @Override
    public void sendResponseHeaders(int rCode, long responseLength) throws java.io.IOException {
        exchange_.sendResponseHeaders(rCode, responseLength);
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return exchange_.getRemoteAddress();
    }

    @Override
    public int getResponseCode() {
        return exchange_.getResponseCode();
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return exchange_.getLocalAddress();
    }

    @Override
    public String getProtocol() {
        return exchange_.getProtocol();
    }

    @Override
    public Object getAttribute(String name) {
        return exchange_.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        exchange_.setAttribute(name, value);
    }

    @Override
    public void setStreams(InputStream i, OutputStream o) {
        exchange_.setStreams(i, o);
    }

    @Override
    public HttpPrincipal getPrincipal() {
        return exchange_.getPrincipal();
    }
}
