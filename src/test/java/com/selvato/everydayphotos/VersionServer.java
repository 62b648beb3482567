package com.selvato.everydayphotos;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The update check's version server on this machine: port 80, where stubs/hosts points the
 * app's host name. It answers the version file of stubs/www, or the body a test sets.
 */
final class VersionServer implements AutoCloseable {
	private final HttpServer server;
	volatile String body;
	volatile int requests = 0;

	VersionServer() throws IOException {
		body = new String(Files.readAllBytes(Paths.get("stubs/www/CheckVersion/EverydayPhotos.txt")), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/CheckVersion/EverydayPhotos.txt", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			requests++;
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
